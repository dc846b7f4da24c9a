/*
 * Wraps the process-wide default greenrobot EventBus in static methods and defines the meeting
 * event types posted on it. register and unregister keep their own list of subscribers. This
 * avoids registering an object twice, and it means only objects registered through this class are
 * unregistered here. Each event carries an integer ID fixed at construction, plus an optional tag
 * and public untyped param fields whose meaning depends on that ID. Each event class uses its own
 * ID range (self 257–267, share 513–531, board 769–787, roster 1025–1036, record 1281, session
 * 1537–1539, audio 1793–1802, chat 2058–2060, annotation 2305–2306, participants 4097–4098), so no
 * two classes share an ID value.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class MxMeetBusProvider {
    /**
     * The default bus is shared with any other code that uses EventBus.getDefault(), so events
     * posted here reach every subscriber on it.
     */
    private static final EventBus eventBus = EventBus.getDefault();
    /**
     * Holds the objects registered through register(). Lookups use equals() and scan the plain,
     * unsynchronised list.
     */
    private static ArrayList<Object> registeredObjects = new ArrayList<>();

    private MxMeetBusProvider() {
    }

    private static EventBus getEventBus() {
        return eventBus;
    }

    public static void post(final Object event) {
        getEventBus().post(event);
    }

    /**
     * EventBus rejects registering the same subscriber twice, so both checks are made. An object
     * already registered directly on the bus is not added to the list, and unregister() here then
     * ignores it.
     */
    public static void register(Object obj) {
        if (!registeredObjects.contains(obj) && !getEventBus().isRegistered(obj)) {
            getEventBus().register(obj);
            registeredObjects.add(obj);
        }
    }

    /**
     * Objects not in the list are ignored, including ones registered on the bus by other code.
     */
    public static void unregister(Object obj) {
        if (registeredObjects.contains(obj)) {
            getEventBus().unregister(obj);
            registeredObjects.remove(obj);
        }
    }

    /**
     * Base for every event; the class is private, but its public getters are reached through the
     * public subclasses. The tag stays null until setTag is called.
     */
    private static class BaseEvent {

        private int id;
        private Object tag;

        protected BaseEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    //self
    public static class MeetSelfEvent extends BaseEvent {
        /**
         * Meeting lifecycle IDs 257–267; what param1 and param2 carry depends on the ID.
         */
        public static final int Callback_onMeetEnded = 257;
        public static final int Callback_onMeetJoined = 258;
        public static final int Callback_onMeetStarted = 259;
        public static final int Callback_onSetMeetInfo = 260;
        public static final int Callback_onSaveMeetBinder = 261;
        public static final int Callback_onMeetStartedFailed = 262;
        public static final int Callback_onMeetReconnectFailed = 263;
        public static final int Callback_onMeetReconnected = 264;
        public static final int Callback_onMeetReconnecting = 265;
        public static final int Callback_onMeetReconnectTimeout = 266;
        public static final int Callback_onLockeStateChanged = 267;

        public Object param1;
        public Object param2;

        public MeetSelfEvent(int id) {
            super(id);
        }

    }

    //roster
    public static class MeetRosterEvent extends BaseEvent {
        /**
         * IDs 1025–1036; roster holds the session roster entry the event concerns.
         */
        public static final int Callback_onUserRosterEnter = 1025;
        public static final int Callback_onUserRosterUpdated = 1026;
        public static final int Callback_onUserRosterLeft = 1027;
        public static final int Callback_onPresenterChanged = 1028;
        public static final int Callback_onSetMyAudioIcon = 1029;
        public static final int Callback_onRequireToJoinVideo = 1030;
        public static final int Callback_onRequireToLeaveVideo = 1031;
        public static final int Callback_onMyVideoStatus = 1032;
        public static final int Callback_onVideoJoinStatus = 1033;
        public static final int Callback_onHostChanged = 1034;
        public static final int Callback_onReclaimHostSuccess = 1035;
        public static final int Callback_onReclaimHostFailed = 1036;

        public SessionRoster roster;
        public Object param1;

        public MeetRosterEvent(int id) {
            super(id);
        }

    }

    //Share

    public static class MeetShareEvent extends BaseEvent {

        /**
         * IDs 513–531, with four untyped param slots for the share callbacks.
         */
        public static final int Callback_onAutoStartDesktopShare = 513;
        public static final int Callback_onPageSwitched = 514;
        public static final int Callback_onLaserPointerMoved = 515;
        public static final int Callback_onLaserPointerCleared = 516;
        public static final int Callback_onFileShareStarted = 517;
        public static final int Callback_onFileShareStopped = 518;
        public static final int Callback_onScreenShareStarted = 519;
        public static final int Callback_onScreenShareStopped = 520;
        public static final int Callback_onFileSharePickImage = 521;
        public static final int Callback_onFileShareEditSignature = 522;
        public static final int Callback_onFileShareShowContextMenu = 523;
        public static final int Callback_onFileShareHideContextMenu = 524;
        public static final int Callback_onCreateBubble = 525;
        public static final int Callback_onEditBubble = 526;
        public static final int Callback_onShowBubbleIndicator = 527;
        public static final int Callback_onCoBrowseStarted = 528;
        public static final int Callback_onCoBrowseStopped = 529;
        public static final int Callback_onUploadingFileCanceled = 530;
        public static final int Callback_onComponentShareStarted = 531;

        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;

        public MeetShareEvent(int id) {
            super(id);
        }
    }

    //MeetBoardEvent
    public static class MeetBoardEvent extends BaseEvent {

        /**
         * Values are 768 plus an offset, so the first is 769. The declaration order is not numeric
         * (the success entry 782 comes before 781's neighbour 783, and progress 784 before 785),
         * so match on the value, not the position.
         */
        public static final int Callback_boardPageCreated = 768 + 1;
        public static final int Callback_boardPageUpdated = 768 + 2;
        public static final int Callback_boardPageDeleted = 768 + 3;
        public static final int Callback_boardPageOrderUpdated = 768 + 4;
        public static final int Callback_onBoardRequestSuccess = 768 + 5;
        public static final int Callback_onBoardRequestFailed = 768 + 6;
        public static final int Callback_onBoardPageCopyRequestSuccess = 768 + 7;
        public static final int Callback_onBoardPageCopyRequestFailed = 768 + 8;
        public static final int Callback_onResourceUploadExceedMonthlyLimitation = 768 + 9;
        public static final int Callback_onBoardCommentCreate = 768 + 10;
        public static final int Callback_onBoardCommentUpdate = 768 + 11;
        public static final int Callback_onBoardCommentDelete = 768 + 12;
        public static final int Callback_onConvertUploadFailed = 768 + 13;
        public static final int Callback_onConvertFailed = 768 + 15;
        public static final int Callback_onConvertSuccess = 768 + 14;
        public static final int Callback_onConvertUploadCompleted = 768 + 17;
        public static final int Callback_onConvertUploadProgress = 768 + 16;
        public static final int Callback_onConvertProgress = 768 + 18;
        public static final int Callback_boardPageUpdatedWithPageGroup = 768 + 19;

        public Object param1;
        public Object param2;

        public MeetBoardEvent(int id) {
            super(id);
        }
    }

    //MeetChatEvent
    public static class MeetChatEvent extends BaseEvent {

        /**
         * Chat message IDs 2058–2060.
         */
        public static final int Callback_onMessagesCreated = 2058;
        public static final int Callback_onMessagesUpdated = 2059;
        public static final int Callback_onMessagesDeleted = 2060;

        public Object param1;
        public Object param2;

        public MeetChatEvent(int id) {
            super(id);
        }
    }

    //MeetRecordEvent
    public static class MeetRecordEvent extends BaseEvent {

        /**
         * 1280 + 1 = 1281 is the only record ID. This class has no param fields, so any payload
         * must go through the tag.
         */
        public static final int Callback_onRecordingStatusUpdated = 1280 + 1;

        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    public static class SDKSessionEvent extends BaseEvent {

        /**
         * Session IDs 1537–1539 carry no params.
         */
        public static final int onLiveShareLeft = 1537;
        public static final int onSessionEnded = 1538;
        public static final int onLiveShareLeaveFailed = 1539;

        public SDKSessionEvent(int id) {
            super(id);
        }

    }

    //MeetAnnotationEvent
    public static class MeetAnnotationEvent extends BaseEvent {

        /**
         * 2304 + 1 and 2304 + 2 give 2305 and 2306.
         */
        public static final int Callback_onToolChanged = 2304 + 1;
        public static final int Callback_onUndoRedoChanged = 2304 + 2;

        public Object param1;
        public Object param2;

        /**
         * Protected, so only code in this package or subclasses can create annotation events.
         */
        protected MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    // ---------------- Begin Audio Event --------------------//
    public static class AudioEvent extends BaseEvent {
        //audio events
        public static final int onAudioJoined = 1794;
        public static final int onAudioLeft = 1795;
        public static final int onTelephonyConfStatusOnlined = 1796;
        public static final int onAudioQualityUpdated = 1797;
        public static final int onAudioEnabled = 1798;
        public static final int onAudioDisabled = 1799;
        public static final int onAudioReconnecting = 1800;
        public static final int onAudioError = 1801;
        public static final int onActiveSpeakers = 1802;
        /**
         * Declared last but the lowest audio ID, so the range is 1793–1802.
         */
        public static final int onAudioRouteChanged = 1793;
        public Object param1;

        public AudioEvent(int id) {
            super(id);
        }
    }
    // ---------------- End Audio Event --------------------//

    // ---------------- Begin Participants Event --------------------//
    public static class ParticipantEvent extends BaseEvent {
        //participants events
        public static final int onCallUsingVoIP = 4097;
        /**
         * Participant IDs 4097 and 4098 carry no params.
         */
        public static final int onDialIn = 4098;

        public ParticipantEvent(int id) {
            super(id);
        }
    }
    // ---------------- End Participants Event --------------------//
}
