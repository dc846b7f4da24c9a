/*
 * Drives a chat's status banner from a BinderObject's routing status. updateACDStatus picks one
 * transit method, which sets the icon, its tinted background, the message text and which buttons
 * show. A posted layout check then moves the primary button's label to the secondary button when
 * the message is ellipsized. init must run first: it binds the views and click listeners and
 * starts a main-thread poll of office hour status that repeats every five seconds until cleanup.
 * Button clicks never change the views directly; they hand a target routing status to the
 * StatusListener, and the views change only when updateACDStatus or refreshACDStatus runs again.
 */
package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.leavemessage.LeaveMessageFragment;
import com.belrazo.util.Log;

public class ACDStatusViewHolder {
    private static final String TAG = ACDStatusViewHolder.class.getSimpleName();
    /**
     * Alpha on the 0–255 scale of Drawable.setAlpha, applied to the icon background at the end of
     * every updateACDStatus call.
     */
    public static final int ACD_STATUS_BACKGROUND_ALPHA = 0x29;

    private ImageView statusIcon;
    private TextView statusMessage;
    private TextView statusContent;
    private BrandingMaterialButton primaryButton;
    private BrandingMaterialButton secondaryButton;
    private BrandingMaterialButton waitForAgentButton;
    private MaterialButton viewOfficeHoursButton;
    private MaterialButton cancelButton;
    private StatusListener statusListener;
    private Activity activity;

    /**
     * Each message with what 100 fires one readOfficeHourStatus request and queues the next
     * message five seconds later, so once init posts the first message the loop keeps running
     * until cleanup. Results are stored in the ApplicationDelegate office status, and errors are
     * ignored.
     */
    private Handler officeStatusPoller = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                MEPCoreManager.getInstance().getGroupManager().readOfficeHourStatus(new Interactor.Callback<Integer>() {
                    @Override
                    public void onCompleted(Integer integer) {
                        ApplicationDelegate.getInstance().getOfficeStatus().set(integer);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });


                // Rescheduled outside the callback, so the next poll is queued even while the
                // previous request is still outstanding; 1000 * 5 gives 5000 ms.
                super.sendEmptyMessageDelayed(100, 1000 * 5);
            }
        }
    };

    /**
     * Routing status seen by the previous updateACDStatus call; here it is only written to the
     * log.
     */
    private long lastRoutingStatus = 0;
    private BinderObject binderObject;
    /**
     * Construction time in ms; transitToCloseTimeout shows the plain closed look for a close
     * timeout that arrives within 1000 ms of this.
     */
    private long createdTime = System.currentTimeMillis();
    /**
     * Set through setFromOpen; when true, the next close timeout shows the closed look instead of
     * the no-agents prompt. The open, open-timeout, connected and close-timeout transits reset it
     * to false.
     */
    private boolean fromOpen;

    /**
     * A null token removes every pending poll message, which ends the five-second loop; only
     * another init call starts it again.
     */
    public void cleanup() {
        officeStatusPoller.removeCallbacksAndMessages(null);
    }

    /**
     * Must run before updateACDStatus or refreshACDStatus, which use the views found here. The
     * wait-for-agent and office-hours clicks read binderObject, which is only set by
     * updateACDStatus.
     */
    public void init(Activity activity, View acdStatusView, final StatusListener listener) {
        this.activity = activity;
        statusListener = listener;
        acdStatusView.setVisibility(View.VISIBLE);
        statusIcon = (ImageView) acdStatusView.findViewById(R.id.acd_status_icon);
        statusMessage = (TextView) acdStatusView.findViewById(R.id.acd_status_msg);
        primaryButton = (BrandingMaterialButton) acdStatusView.findViewById(R.id.acd_status_button);
        secondaryButton = (BrandingMaterialButton) acdStatusView.findViewById(R.id.acd_status_button_2);
        statusContent = (TextView) acdStatusView.findViewById(R.id.acd_status_content);
        waitForAgentButton = (BrandingMaterialButton) acdStatusView.findViewById(R.id.button_wait_for_agent);
        waitForAgentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the channel sequence of the last object given to updateACDStatus.
                bundle.putLong("channelId", binderObject.getACDChannelSequence());
                UIDevice.showAdaptiveUI(ACDStatusViewHolder.this.activity,
                        Navigator.getActivity(8), LeaveMessageFragment.class.getName(), bundle, "LeaveMessageFragment");
            }
        });
        cancelButton = (MaterialButton) acdStatusView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests routing status 40, which updateACDStatus renders through
                // transitToClosed.
                if (listener != null)
                    listener.updateACDStatus(40L);
            }
        });
        // Both buttons start with the toggle. transitToError later gives primaryButton its own
        // retry listener, which is why the opened and connected transits attach the toggle again.
        primaryButton.setOnClickListener(routingToggleListener);
        secondaryButton.setOnClickListener(routingToggleListener);
        viewOfficeHoursButton = (MaterialButton) acdStatusView.findViewById(R.id.btn_view_office_hours);
        viewOfficeHoursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ACDStatusViewHolder.this.activity != null) {
                    Intent intent = OfficeHoursActivity.getStartIntent(ACDStatusViewHolder.this.activity);
                    intent.putExtra("channelId", binderObject.getACDChannelSequence());
                    ACDStatusViewHolder.this.activity.startActivity(intent);
                }
            }
        });

        // The first office status read happens five seconds after init.
        officeStatusPoller.sendEmptyMessageDelayed(100, 1000 * 5);

    }

    /**
     * Re-renders the stored object, but only when it is ACD and MEPClientInternal does not skip
     * the office check for its routing status; before the first updateACDStatus call it does
     * nothing.
     */
    public void refreshACDStatus() {
        if (binderObject != null && binderObject.isACD() && !MEPClientInternal.ignoreToCheckOfficeStatus((int) binderObject.getRoutingStatus()))
            updateACDStatus(binderObject, false);
    }

    public void setFromOpen(boolean fromOpen) {
        this.fromOpen = fromOpen;
    }

    /**
     * Chooses one view state in this order: office closed first, then isError, then routing
     * status. A status other than 0, 10, 12, 20, 40 or 50 matches no case and leaves the earlier
     * views in place, except that the office hours button is hidden. The object is stored first,
     * so later clicks and refreshACDStatus see it.
     */
    public void updateACDStatus(BinderObject binderObject, boolean isError) {
        Log.d(TAG, "routing status == " + binderObject.getRoutingStatus() + "  tmpStatus==" + lastRoutingStatus);
        this.binderObject = binderObject;
        // Hidden on every call; transitToOfficeClosed is the only path that shows it again.
        viewOfficeHoursButton.setVisibility(View.GONE);
        if (ChatPresenterImpl.isOfficeClosed(this.binderObject)) {
            // And office is closed.
            Log.d(TAG, "updateACDStatus: office closed");
            transitToOfficeClosed();
        } else {
            if (isError) {
                transitToError();
            } else if (this.binderObject != null) {
                // The long status is narrowed to int for the switch; for example, 20 leads to
                // transitToConnected.
                int routingStatus = (int) this.binderObject.getRoutingStatus();
                switch (routingStatus) {
                    case 0:
                        transitToClosed();
                        break;
                    case 10:
                        // open
                        transitToOpened();
                        break;
                    case 12:
                        // open timeout
                        transitToOpenTimeout();
                        break;
                    case 20:
                        // connected
                        transitToConnected();
                        break;
                    case 40:
                        transitToClosed();
                        break;
                    case 50:
                        // close timeout
                        transitToCloseTimeout();
                        break;
                }
            }
        }

        // Posted so it runs after the new text has been laid out. If the primary button is showing
        // and the message's last line is ellipsized, its label moves to the secondary button and
        // the primary hides. If the secondary is showing and the text now fits, the primary comes
        // back.
        statusMessage.post(new Runnable() {
            @Override
            public void run() {
                if (primaryButton.getVisibility() == View.VISIBLE) {
                    if (!isTextFullyShown(statusMessage)) {
                        primaryButton.setVisibility(View.GONE);
                        secondaryButton.setText(primaryButton.getText());
                        secondaryButton.setVisibility(View.VISIBLE);
                    }
                } else if (secondaryButton.getVisibility() == View.VISIBLE) {
                    if (isTextFullyShown(statusMessage)) {
                        primaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        if (this.binderObject != null) {
            lastRoutingStatus = this.binderObject.getRoutingStatus();
        }
        // Reapplied after whichever transit ran; the transit methods only change the background's
        // color filter.
        Drawable iconBg = statusIcon.getBackground();
        iconBg.setAlpha(ACD_STATUS_BACKGROUND_ALPHA);
        statusIcon.setBackground(iconBg);
    }


    /**
     * Used for routing statuses 0 and 40: normal icon on a blue background, a prompt to send a
     * message, and no buttons.
     */
    private void transitToClosed() {
        Log.d(TAG, "transitToClosed: ");
        Drawable iconBg = statusIcon.getBackground();

        statusContent.setVisibility(View.GONE);
        waitForAgentButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.ic_acd_status_normal);
        // LightingColorFilter multiplies each channel by the first color and adds the second, so a
        // black multiplier turns every RGB pixel into mxBlue while the drawable's alpha stays as
        // it was.
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxBlue)));

        statusMessage.setText(R.string.Send_a_message_to_get_connected_with_an_agent);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * Still waiting for an agent: shows the extra-details hint and the cancel button, with neither
     * routing button.
     */
    private void transitToOpenTimeout() {
        Log.d(TAG, "transitToOpenTimeout: ");
        Drawable iconBg = statusIcon.getBackground();
        // Cleared so that a close timeout arriving later, past the first second, shows the
        // no-agents prompt.
        fromOpen = false;

        statusContent.setVisibility(View.VISIBLE);
        waitForAgentButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        statusIcon.setImageResource(R.drawable.ic_acd_status_open);
        statusIcon.clearColorFilter();
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxDarkYellow)));
        statusMessage.setText(R.string.An_agent_will_respond_when_one_is_available);
        statusContent.setText(R.string.Please_send_any_additional_details_you_think_will_help_the_agent_in_completing_your_request);
    }

    /**
     * Its Cancel label works through routingToggleListener, which maps the current status 10 to a
     * request for 40.
     */
    private void transitToOpened() {
        Log.d(TAG, "transitToOpened: ");
        Drawable iconBg = statusIcon.getBackground();
        fromOpen = false;

        statusContent.setVisibility(View.GONE);
        waitForAgentButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.ic_acd_status_open);
        statusIcon.clearColorFilter();
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxDarkYellow)));
        statusMessage.setText(R.string.Connecting_you_with_our_live_support);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(R.string.Cancel);
        // Attached again because transitToError may have replaced primaryButton's listener with
        // its retry handler.
        primaryButton.setOnClickListener(routingToggleListener);
    }

    /**
     * END_CHAT goes through the toggle, which maps status 20 to a request for 40.
     */
    private void transitToConnected() {
        Log.d(TAG, "transitToConnected: ");
        Drawable iconBg = statusIcon.getBackground();
        fromOpen = false;
        statusContent.setVisibility(View.GONE);
        waitForAgentButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        statusIcon.setImageResource(R.drawable.ic_acd_status_connectes);
        statusIcon.clearColorFilter();
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxGreen)));
        statusMessage.setText(R.string.You_are_connected_with_our_live_support);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(R.string.END_CHAT);
        primaryButton.setOnClickListener(routingToggleListener);
    }

    /**
     * Two looks for a close timeout. If fromOpen is set or the holder is under one second old, it
     * copies the closed look and clears fromOpen. Otherwise it shows the no-agents message with
     * wait-for-agent and cancel. For example, 600 ms after creation time is 600 and the closed
     * look shows; at 1500 ms with fromOpen false, the no-agents prompt shows.
     */
    private void transitToCloseTimeout() {
        Log.d(TAG, "transitToCloseTimeout: ");
        long time = System.currentTimeMillis() - createdTime;
        Drawable iconBg = statusIcon.getBackground();

        if (fromOpen || (time < 1000)) {
            statusContent.setVisibility(View.GONE);
            waitForAgentButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_acd_status_normal);
            iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxBlue)));
            statusMessage.setText(R.string.Send_a_message_to_get_connected_with_an_agent);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            fromOpen = false;
            return;
        }
        statusContent.setVisibility(View.VISIBLE);
        waitForAgentButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_acd_status_error);
        statusIcon.clearColorFilter();
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxRed)));

        statusMessage.setText(R.string.No_agents_currently_available);
        statusContent.setText(R.string.You_can_wait_for_an_agent_to_become_available_or_cancel_your_reques_and_try_again_later);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        primaryButton.setText(R.string.Try_again);

    }

    /**
     * Shown only when isError is true and the office is open. Its Try again handler requests 12
     * when the current status is 50 and 10 otherwise, and it stays on primaryButton until the
     * opened or connected transit brings back the toggle.
     */
    private void transitToError() {
        Drawable iconBg = statusIcon.getBackground();
        statusContent.setVisibility(View.GONE);
        waitForAgentButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.ic_acd_status_error);
        statusIcon.clearColorFilter();
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxRed)));

        statusMessage.setText(R.string.Unable_to_establish_a_connection);

        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(R.string.Try_again);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null && binderObject != null) {
                    if (binderObject.getRoutingStatus() == 50L) {
                        statusListener.updateACDStatus(12L);
                    } else {
                        statusListener.updateACDStatus(10L);
                    }
                }
            }
        });
    }

    /**
     * Takes priority over every routing status; shows a clock icon with the wait-for-agent and
     * office hours buttons. Unlike the routing transits it leaves fromOpen untouched.
     */
    private void transitToOfficeClosed() {
        Log.d(TAG, "transitToOfficeClosed: ");
        Drawable iconBg = statusIcon.getBackground();
        statusContent.setVisibility(View.GONE);
        waitForAgentButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        viewOfficeHoursButton.setText(R.string.View_Office_Hours);
        viewOfficeHoursButton.setVisibility(View.VISIBLE);

        statusMessage.setText(R.string.currently_closed_try_again);

        statusIcon.setImageResource(R.drawable.ic_office_hour_clock);
        statusIcon.clearColorFilter();
        iconBg.setColorFilter(new LightingColorFilter(Color.BLACK, Color.parseColor("#1f767680")));

        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * Maps the current status to a target: 10 or 20 give 40, and 40 or 50 give 10. Nothing is sent
     * until both a listener and a binderObject exist.
     */
    private View.OnClickListener routingToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (statusListener != null && binderObject != null) {
                // Stays 0 for any other status, so a click while the status is 12 requests 0.
                long targetRoutingStatus = 0;
                if (binderObject.getRoutingStatus() == 10L
                        || binderObject.getRoutingStatus() == 20L) {
                    targetRoutingStatus = 40L;
                } else if (binderObject.getRoutingStatus() == 40L
                        || binderObject.getRoutingStatus() == 50L) {
                    targetRoutingStatus = 10L;
                }
                statusListener.updateACDStatus(targetRoutingStatus);
            }

        }
    };

    /**
     * The owner receives requested routing statuses here; the banner reflects a change only after
     * the owner calls updateACDStatus with the updated object.
     */
    interface StatusListener {
        void updateACDStatus(long routingStatus);
    }

    /**
     * Treats the text as fully shown unless its last laid-out line has ellipsized characters. With
     * no layout yet or zero lines it returns true. For example, a message laid out on two lines
     * whose second line ends in an ellipsis gives getEllipsisCount(1) > 0, so the result is false.
     */
    private boolean isTextFullyShown(TextView tv) {
        Layout layout = tv.getLayout();
        if (null != layout) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCnt = layout.getEllipsisCount(lines - 1);
                if (ellipsisCnt > 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
