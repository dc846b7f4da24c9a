/*
 * Shows one text comment on its own details screen, with its replies in the list below and a
 * toolbar whose title and subtitle carry the commenter's name and the comment's time. The comment
 * header is a TextMessageViewHolder, and this fragment is its button and checkbox listener. The
 * feed for the comment is read in onCreate and handed to the presenter, and the presenter can
 * replace it later through setFeed. The options menu is rebuilt from the comment's type, its
 * ownership, the edit and delete time windows and feature flags, and each chosen item is delegated
 * to the presenter, a dialog or another screen.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.util.Log;

/**
 * The generic arguments bind the base class to this presenter, to BinderComment as the base object
 * and to TextMessageViewHolder as the header holder.
 */
public class TextMessageFlowDetailsFragment
		extends
		AbsFlowDetailsFragment<TextMessageFlowDetailsPresenterImpl, BinderComment, TextMessageViewHolder>
		implements TextMessageFlowDetailsView, TextMessageViewHolder.OnMxButtonListener,
		TextMessageViewHolder.OnCheckedChangeListener {
	public static final String TAG = "TextMessageFlowDetailsFragment";

	/**
	 * Set only when the host is an AppCompatActivity; it stays null otherwise, and then
	 * updateHeaderView leaves the toolbar untouched.
	 */
	private ActionBar actionBar;
	/**
	 * Needed by the bot button actions and by saving an edited comment; onMxButtonClick returns
	 * early while it is null, but updateBaseObjectComment reads it without a check.
	 */
	private BinderFeed feed;

	@Override
	protected TextMessageViewHolder createHeaderViewHolder() {
		// Inflated with no parent and not attached; mRootView is also the anchor for the snackbars
		// shown by this fragment.
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_text_message_details, null, false);

		TextMessageViewHolder holder = new TextMessageViewHolder(getContext(), mRootView, this,
				this, null, null);
		// The checked-change listener is set separately from the constructor, so the header
		// checkbox toggles the to-do state through onCheckedChange.
		holder.setOnCheckedChangeListener(this);
		return holder;
	}

	/**
	 * Left empty, so the base object contributes no context menu items on this screen.
	 */
	@Override
	protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	protected TextMessageFlowDetailsPresenterImpl getPresenter() {
		// A new presenter is built on every call.
		return new TextMessageFlowDetailsPresenterImpl();
	}

	@Override
	protected void deleteBaseObjQuietly() {
		// Deletes with no confirmation; it does nothing if the presenter has not been created.
		if (mPresenter != null) {
			mPresenter.deleteComment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate, and passed to the presenter only when both exist.
		feed = getOriginalFeed();
		if (mPresenter != null && feed != null) {
			mPresenter.setFeed(feed);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Audio comments get neither Copy nor Copy to, and they cannot be edited, but they can
		// still be pinned or deleted.
		boolean isAudioComment = BinderCommentUtil.isAudioComment(mBaseObject);
		
		if (!isAudioComment) {
			if (canForwardMessage()){
				menu.add(20, 1004, Menu.NONE,
						getString(R.string.Copy_to));
			}
			if (canCopyMessage()) {
				menu.add(20, 1003, Menu.NONE,
						getString(R.string.Copy));
			}
		}
		
		// The edit and delete windows come from separate config values, so a comment can still
		// offer Delete after its Edit window has closed.
		boolean isEditValid = BinderCommentUtil.isEditOrDeleteTimeValid(mBaseObject,
				BinderUtil.getCommentEditExpireTime(mChatConfig));
		
		boolean isDeleteValid = BinderCommentUtil.isEditOrDeleteTimeValid(mBaseObject,
				BinderUtil.getCommentDeleteExpireTime(mChatConfig));
		
		// Edit needs write access, a comment posted by the current user, non-audio content and an
		// open edit window.
		if (canWrite() && isMyComment(mBaseObject) && !isAudioComment && isEditValid) {
			menu.add(20, 1001, Menu.NONE,
					getString(R.string.Edit));
		}
		if (BinderCommentUtil.canPin(mBinderObject)) {
			menu.add(20, 1026, Menu.NONE,
					TextUtils.isEmpty(mBaseObject.getPinId()) ? getString(R.string.Pin) : getString(R.string.Unpin));
		}
		if (BinderCommentUtil.canRemoveLinkPreview(mBaseObject)) {
			menu.add(20, 1025, Menu.NONE,
					getString(R.string.Remove_Link_Preview));

		}
		if (canWrite() && isMyComment(mBaseObject) && isDeleteValid) {
			menu.add(20, 1002, Menu.NONE,
					getString(R.string.Delete));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only items in group 20 are handled here, yet every item still reaches the superclass,
		// and its return value is passed on.
		if (item.getGroupId() == 20) {
			handleOptionsMenuItem(item);
		}
		return super.onOptionsItemSelected(item);
	}

	private void handleOptionsMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case 1003: {
			BinderComment originalComment = mBaseObject;
			if (originalComment == null) {
				break;
			}
			// Copy uses the normalized comment text, while Copy to sends the raw rich or plain
			// text.
			String text = BinderCommentUtil.getNormalComment(originalComment);
			ClipboardUtil.copyToClipboard(getActivity(), text);
			break;
		}
		case 1004: {
			BinderComment originalComment = mBaseObject;
			if (originalComment == null) {
				break;
			}
            // Rich text wins when it is present; a comment with empty rich text and the text
            // "hello" sends "hello".
            String text = !TextUtils.isEmpty(originalComment.getRichText())
                    ? originalComment.getRichText() : originalComment.getText();
			Bundle forwardBinderFragmentArgs = new Bundle();
			forwardBinderFragmentArgs.putBoolean("show_create_binder",
					Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
			forwardBinderFragmentArgs.putBoolean("show_current_binder",
					false);
            forwardBinderFragmentArgs.putString("data", text);
            // The link preview JSON is added only when the group allows link previews; otherwise
            // the url_preview key is absent.
            if (MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                    .enableShowPreviewsForLinks()) {
                String urlPreviewData = originalComment.getURLPreview();
                forwardBinderFragmentArgs.putString("url_preview", urlPreviewData);
            }
			forwardBinderFragmentArgs.putInt("action_id",
					179);
			UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
					ForwardBinderFragment.class.getName(), forwardBinderFragmentArgs,
					"forward_binder_fragment");
			break;
		}
		case 1001: { // edit
			BinderComment originalComment = mBaseObject;
			if (originalComment != null) {
				Fragment fragment = new TextMessageFlowEditFragment();
				// This fragment is the editor's target, and the editor receives the comment body
				// under flow_text_message.
				fragment.setTargetFragment(this, 0);
				Bundle args = new Bundle();
				args.putString("flow_text_message",
						BinderCommentUtil.getComment(originalComment));
				args.putInt("flow_edit_type",
						2);
				UIDevice.pushFragment(getActivity(), fragment, args, true,
						TextMessageFlowEditFragment.TAG);
			}
			break;
		}
		case 1002: // delete
				   // Flaggr: show delete message dialogs
			if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
				showDeleteMessageDialog();
			} else {
				deleteBaseObjQuietly();
			}
			break;
		case 1025: // delete preview
			mPresenter.deleteURLPreview();
			break;
        case 1026: //pin or unpin
            // The last argument is true when the comment is not yet pinned, so the request pins
            // it; otherwise it unpins it.
            mPresenter.updatePinStatus("comment", mBaseObject.getId(), TextUtils.isEmpty(mBaseObject.getPinId()));
            break;
		default:
			break;
		}
	}

	/**
	 * Both dialog buttons report to this fragment, and the extras carry the object and item ids so
	 * the click handler can tell which comment to delete.
	 */
	private void showDeleteMessageDialog() {
		if (mBaseObject == null) {
			return;
		}
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		String title = ApplicationDelegate.getString(R.string.Delete_Message);
		String msg = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.Delete, this);
		builder.setNegativeButton(R.string.Cancel, this);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", mBaseObject.getObjectId());
		bundle.putString("itemId", mBaseObject.getId());
		builder.setExtras(bundle);
		super.showDialog(builder.create(), "delete_base_obj_dlg");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onFlowDataReady(BinderFlow flow) {
		super.onFlowDataReady(flow);
		if (mPresenter != null) {
			// Feed subscription starts only after the flow data has arrived.
			mPresenter.subscribeFeeds();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// update input box hint
		if (mInputBoxHelper != null) {
			mInputBoxHelper.setHint(R.string.Write_a_reply);
		}

		// The layout must contain this toolbar; a missing view would throw here.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_flow_detail);
		toolbar.setVisibility(View.VISIBLE);
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity actionBarAct = (AppCompatActivity) activity;
			actionBarAct.setSupportActionBar(toolbar);
			actionBar = actionBarAct.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(" ");
				actionBar.setSubtitle(" ");
			}
			// The options menu is enabled only under an AppCompatActivity, since it relies on the
			// support action bar.
			setHasOptionsMenu(true);
		}
		toolbar.setNavigationIcon(R.drawable.mep_btn_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});

		// tapping the toolbar's header views opens the commenter's profile
		toolbar.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaseObject != null) {
					openMemberProfile(mBaseObject.getCommenter());
				}
			}
		});

		toolbar.getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mBaseObject != null) {
					openMemberProfile(mBaseObject.getCommenter());
				}
			}
		});

		// Called here because actionBar has only just been set; earlier calls had no effect.
		updateHeaderView();
	}

	@Override
	public void updateHeaderView() {
		// Runs from onViewCreated and from the presenter; it is skipped until both the comment and
		// the action bar exist.
		if (mBaseObject != null && actionBar != null) {
			String name = UserNameUtil.getActorFullName(mBaseObject.getCommenter(), mBinderObject);
			actionBar.setTitle(name);
			// update time
			actionBar.setSubtitle(DateFormatNewUtil.formatTime(
					mBaseObject.getCreatedTime()));
		}

	}

	@Override
	protected void updateInputBox() {
		// The reply box is shown only when the work flow flag is on; otherwise it is hidden.
		if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
			super.updateInputBox();
		} else {
			if (mInputLayout != null) {
				mInputLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDiscardRecording() {
		Log.i(TAG, "onDiscardRecording");
		if(mPresenter!=null){
			mPresenter.resetAudioFeed();
		}
	}

	@Override
	public void onMxButtonClick(View v) {
		if (feed == null) {
			return;
		}
		Log.e(TAG, "MxButton:" + v.getTag(R.id.tag_key_1) + " -- " + v.getTag(R.id.tag_key_2));
		// The button's view tags carry the action, label text, zid and payload; actions other than
		// the two below are ignored.
		String action = (String) v.getTag(R.id.tag_key_1);
		String text = (String) v.getTag(R.id.tag_key_2);
		String zid = (String) v.getTag(R.id.tag_key_3);
		String payload = (String) v.getTag(R.id.tag_key_4);
		if ("bot_account_link".equals(action)) {
			if (mPresenter != null) {
				mPresenter.createWebAppToken(feed);
			}
		} else if ("bot_postback".equals(action)) {
			if (mPresenter != null) {
				mPresenter.botPostBack(feed, zid, text, payload, ApplicationDelegate.getInstance().getDomainUrl());
			}
		}
	}

	public void updateBaseObjectComment(String text) {
		// Saves the edited text offline, together with its link preview JSON and the ids of users
		// mentioned in it.
		String urlPreview = getUrlPreview(text, feed.getBinderComment());
		if (mPresenter != null) {
			mPresenter.updateCommentOffline(feed, text, urlPreview, getMentionedUserIds(text));
		}
	}

    /**
     * Returns an empty string when previews are off or the text has no URL. If the old preview's
     * url equals the https form of the new URL, the old JSON is kept. Otherwise a new object
     * holding only the url and the current time is built, so a parse failure also falls through to
     * a new preview.
     */
    private String getUrlPreview(String text, BinderComment originalComment) {
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                .enableShowPreviewsForLinks()) {
            String url = URLPreviewUtil.getUrl(text);
            if (!TextUtils.isEmpty(url)) {
                if (originalComment != null && !TextUtils.isEmpty(originalComment.getURLPreview())) {
                    try {
                        Gson gson = new Gson();
                        if (TextUtils.equals(gson.fromJson(originalComment.getURLPreview(), URLPreviewUtil.URLPreviewData.class).getUrl(), URLPreviewUtil.getUrlForHttps(url))) {
                            return originalComment.getURLPreview();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "to json error");
                    }
                }
                return "{ \"url\": \"" + url + "\", \"timestamp\": " + System.currentTimeMillis() + "}";
            }
        }
        return "";
    }

	@Override
	public void onCheckedChange(CompoundButton buttonView, boolean isChecked) {
		// The header checkbox marks the comment as a to-do or clears that mark.
		makeTodo(isChecked);
	}

	@Override
	public void setFeed(BinderFeed feed) {
		this.feed = feed;
	}

	@Override
	public void showPinMessage(boolean addToPinned) {
		SnackbarUtil.show(mRootView, addToPinned ? R.string.Pinned_item_added : R.string.Pinned_item_removed, 0);
	}

	@Override
	public void tryToStopMediaPlayer() {
		super.tryToStopMediaPlayer();
		// The header holder sits at adapter position 0; its playback is stopped as well as
		// whatever the base class stops.
		RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(0);
		if (holder != null && holder instanceof TextMessageViewHolder) {
			((TextMessageViewHolder) holder).stop();
		}
	}

	@Override
	public void updateMenu() {
		// Rebuilds the menu so labels such as Pin and Unpin match the comment's current state.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void showRemoveURLPreviewFailed() {
		AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Unable_to_remove_link_preview)
				.setMessage(R.string.We_couldnt_remove_the_link_preview_but_retrying_may_solve_the_issue);
		builder.setNegativeButton(R.string.Dismiss, null);
		// Retry sends the same removal request again and can be repeated after each failure.
		builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPresenter.deleteURLPreview();
			}
		}).show();
	}

	@Override
	public void showRemoveURLPreviewSuccess() {
		// The menu is rebuilt so the Remove Link Preview item is checked again against the updated
		// comment.
		getActivity().invalidateOptionsMenu();
		SnackbarUtil.show(mRootView, R.string.Link_preview_removed_successfully, 0);
	}

	private boolean isMyComment(BinderComment comment) {
		// True only for a non-null comment whose commenter is the current user; a null commenter
		// would throw.
		return !(comment == null || !comment.getCommenter().isMyself());
	}

	private void openMemberProfile(BinderMember member) {
		// Disabled or deleted members, a disabled profile flag or a detached fragment all leave
		// the tap with no effect.
		if (member.isDisabled()) {
			return;
		}
		if (member.isDeleted()) {
			return;
		}

		if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
			return;
		}

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		Intent intent = ProfileDetailsActivity.getStartIntent(activity, member, true, true);
		startActivity(intent);
	}

}
