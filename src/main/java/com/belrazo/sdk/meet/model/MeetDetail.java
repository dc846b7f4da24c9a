/*
 * Declares two asynchronous edits, of the agenda and of the topic, each answering through the
 * ApiCallback passed with it rather than by a return value.
 */
package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;

/**
 * Edits the details of a meet. Each update returns the meet as it is after the change.
 */
public interface MeetDetail extends BaseController {

    void updateMeetAgenda(String agenda, ApiCallback<Meet> apiCallback);

    void updateMeetTopic(String name, ApiCallback<Meet> apiCallback);
}
