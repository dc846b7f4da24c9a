/*
 * Holds a client pending banner's state, an info LiveData and a suspended flag, for one binder in
 * a single process-wide instance. getInstance creates the instance, or rebinds it when another
 * binder id is requested, which resets info to 0 but keeps suspended and the subscriber count.
 * Each user calls subscribe, and each onCleared decrements the count. At zero the binder and the
 * static instance are dropped, so the next getInstance builds a new one. Channel status and invite
 * time are read from the bound binder through BinderUtil and ConversationManager.
 */
package com.belrazo.binder.ui.chat;

import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ConversationManager;

public class ChatClientPendingViewModel extends ViewModel {
    private static ChatClientPendingViewModel instance = null;

    private MutableLiveData<Integer> info;
    private ObservableBoolean suspended;
    private int subscriberCount = 0;        // number of subscribers keeping the instance alive
    private BinderObject binderObject = null;

    private ChatClientPendingViewModel(BinderObject binder) {
        suspended = new ObservableBoolean();
        bind(binder);
    }

    /**
     * Rebinding resets info to 0. The subscriber count is kept, since earlier subscribers still
     * hold the instance and each of them is cleared later.
     */
    private void bind(BinderObject binder) {
        this.binderObject = binder;
        if (info == null) {
            info = new MutableLiveData<>();
        }
        info.setValue(0);
    }

    /**
     * A null on either side counts as different, so getInstance rebinds and resets info.
     */
    private boolean isSameBinder(BinderObject binder) {
        if(binder == null || binderObject == null){
            return false;
        }
        return TextUtils.equals(binder.getBinderId(), binderObject.getBinderId());
    }

    /**
     * Synchronized so that concurrent callers share one instance.
     */
    public synchronized static ChatClientPendingViewModel getInstance(BinderObject binderObject) {
        if (instance == null) {
            instance = new ChatClientPendingViewModel(binderObject);
        } else if (!instance.isSameBinder(binderObject)) {
            instance.bind(binderObject);
        }
        return instance;
    }

    /**
     * Returns -1 with no binder, or with no client member in a collaborator conversation. A
     * collaborator conversation returns 10 when the client's status is 10 and 0 otherwise. Other
     * conversations use BinderUtil's status.
     */
    public int getChannelStatus() {
        if(binderObject == null)
            return -1;

        if(BinderUtil.isCollaboratorConversation(binderObject)){
            BinderMember client = ConversationManager.findClientMember(binderObject);
            if(client == null){
                return -1;
            }
            if(client.getStatus() == 10)
                return 10;
            else
                return 0;
        } else {
            return BinderUtil.getChannelStatus(binderObject);
        }
    }

    /**
     * 0 when no binder is bound.
     */
    public long getClientInvitedTime(){
        long invitedTime = 0;
        if(binderObject != null){
            invitedTime = BinderUtil.getClientInvitedTime(binderObject);
        }
        return invitedTime;
    }

    public MutableLiveData<Integer> getInfo() {
        if (info == null) {
            info = new MutableLiveData<>();
        }
        return info;
    }

    public boolean isSuspended() {
        return this.suspended.get();
    }

    public void subscribe() {
        this.subscriberCount++;
    }

    public void setSuspended(boolean suspended) {
        this.suspended.set(suspended);
    }

    /**
     * The count is clamped at 0, so extra clears don't go negative.
     */
    @Override
    public void onCleared() {
        this.subscriberCount--;
        if (this.subscriberCount <= 0) {
            this.subscriberCount = 0;
            this.binderObject = null;
            instance = null;
        }
    }

}
