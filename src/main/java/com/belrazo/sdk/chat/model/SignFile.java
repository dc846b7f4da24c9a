/*
 * Defines a signable file with two state enums, one for the file as a whole and one per signee,
 * each turning a raw int into a constant. The per-signee getters take a User from getAllSignees to
 * give that person's state and update time.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

import java.util.List;

public interface SignFile extends File {
    enum FileSigneeState {
        INVALID,
        PENDING,
        SIGNING,
        DECLINED,
        SIGNED,
        CANCELED;

        /**
         * Matches by declaration position, so INVALID is 0 and CANCELED is 5; reordering or
         * inserting constants changes which int maps to which state, and any unmatched int such as
         * 6 or -1 yields INVALID.
         */
        public static FileSigneeState valueOf(int ordinal) {
            for (FileSigneeState state : FileSigneeState.values()) {
                if (state.ordinal() == ordinal) {
                    return state;
                }
            }
            return INVALID;
        }
    }

    enum SignFileState {
        INVALID(0),
        PREPARING(10),
        IN_PROGRESS(20),
        FINISHED(30),
        FAILED(40);

        private final int value;

        private SignFileState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Matches on the explicit value field rather than position, so 20 yields IN_PROGRESS while
         * an unlisted number such as 25 falls back to INVALID.
         */
        public static SignFileState valueOf(int value) {
            for (SignFileState state : SignFileState.values()) {
                if (state.value() == value) {
                    return state;
                }
            }
            return INVALID;
        }
    }

    public SignFileState getState();

    public String getDeclineReason();

    public long getDeclineTime();

    public User getCurrentSignee();

    public List<User> getAllSignees();

    public FileSigneeState getStateForSignee(User signee);

    public long getUpdatedTimeForSignee(User signee);

    public User getOwner();
}
