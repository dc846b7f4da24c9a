/*
 * Immutable bit-mask reader: each can method tests one fixed bit of the value passed to the
 * constructor.
 */
package com.belrazo.binder.model.vo;

/**
 * What members of one binder role (owner, editor or viewer) may do, decoded from the org's
 * board_*_privileges value: each set bit grants one privilege.
 */
public class BinderMemberPrivileges {
    // As PagerPresenterImpl's masks for an org whose caps cannot be read imply: owners (16380) and editors (16364)
    // annotate, viewers (12288) do not; all three sign the files they are asked to sign.
    public static final long PRIVILEGE_ANNOTATE = 1L << 2;
    /**
     * Bit 12, value 4096.
     */
    public static final long PRIVILEGE_SIGN_FILE = 1L << 12;

    private final long privileges;

    public BinderMemberPrivileges(long privileges) {
        this.privileges = privileges;
    }

    /**
     * Example: 4 allows annotating but not signing; 4100, which is 4 plus 4096, allows both.
     */
    public boolean canAnnotate() {
        return (privileges & PRIVILEGE_ANNOTATE) != 0;
    }

    public boolean canSignFile() {
        return (privileges & PRIVILEGE_SIGN_FILE) != 0;
    }
}
