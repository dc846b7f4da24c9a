/*
 * Screen for duplicating a conversation under a new name with an editable set of invitees. The
 * activity reads the source binder from the "user_binder" extra, hosts a
 * DuplicateConversationFragment that owns the topic field and member list, and enables its Create
 * item only while the fragment reports a non-blank name. Create shows a progress view, locks the
 * topic field, checks the board user cap against a MembersCountViewModel it shares with the
 * fragment, then hands off to the presenter. The presenter answers through duplicateSuccess or
 * duplicateConversationFailed, and each failure path restores the Create item and unlocks the
 * field.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.ICreateProjectController;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.util.MembersCountViewModel;

import org.parceler.Parcels;

public class DuplicateConversationActivity extends MXActivity
		implements ICreateProjectController.OnCreateProjectListener, DuplicateConversationContract.View {

	private Toolbar toolbar;
	private ICreateProjectController projectController;
	/**
	 * Starts empty, so Create stays disabled until the fragment reports a name through
	 * onDataChanged.
	 */
	private String projectName = "";
	private MenuItem nextMenuItem;
	private Drawable navigationIcon;
	private TextView titleView;

	private DuplicateConversationContract.Presenter presenter;
	private UserBinder binder;
	private MembersCountViewModel membersCountViewModel;

	/**
	 * Name changes reported before onCreateOptionsMenu has run are only stored here and applied
	 * once the item exists. The colour (disabled grey or branding colour) and the enabled state
	 * use the same blank check, so they always agree.
	 */
	private void updateMenu() {
		if (nextMenuItem != null) {
			SpannableString next = new SpannableString(ApplicationDelegate.getString(R.string.Create));
			next.setSpan(new ForegroundColorSpan(TextUtils.isEmpty(projectName.trim()) ? ApplicationDelegate.getColor(R.color.card_text_disable_color) : OrgBranding.getInstance().getBrandingColor()),
					0, next.length(), 0);
			nextMenuItem.setTitle(next);
			nextMenuItem.setEnabled(!TextUtils.isEmpty(projectName.trim()));
		}
	}

	@Override
	public void duplicateConversationFailed(int errorCode, String errorMessage) {
		switch (errorCode) {
			case 120:
				UserCapUtil.showUsersNumLimitationDialog(this);
				// Code 120 resets the progress view and topic lock right away. The other cases
				// wait for the dialog button in showErrorDialog.
				nextMenuItem.setActionView(null);
				projectController.setEnableInputTopic(true);
				break;
			case 408:
			case 3000:
				showErrorDialog(R.string.No_Internet_Connection, R.string.Please_try_again_once_you_have_a_network_connection,R.string.OK);
				break;
			default:
				showErrorDialog(R.string.Something_went_wrong, R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,R.string.OK);
				break;
		}
	}

	private void showErrorDialog(int titleTextId,int messageTextId,int buttonTextId) {
		BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(this);
		builder.setTitle(titleTextId)
				.setMessage(messageTextId)
				.setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
					// The progress view and topic lock are restored only when the positive button
					// is pressed.
					public void onClick(DialogInterface dialog, int id) {
						nextMenuItem.setActionView(null);
						projectController.setEnableInputTopic(true);
					}
				});
		builder.show();
	}

	@Override
	public void duplicateSuccess(UserBinder userBinder) {
		UIDevice.showBlackBgToast(this,getString(R.string.Conversation_duplicated_successfully));
		// The activity finishes first, and OpenChat then opens the new conversation from this
		// activity as its context.
		finish();
		new OpenChat(this, null).execute(userBinder);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duplicate_conversation);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
		titleView.setText(ApplicationDelegate.getString(R.string.Duplicate_Conversation));
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The first navigation icon is kept before onCreateOptionsMenu replaces it with the close
		// icon.
		if (this.navigationIcon == null) {
			this.navigationIcon = toolbar.getNavigationIcon();
		}

		// If no UserBinderVO arrives, binder stays null and the presenter's duplicateConversation
		// does nothing on Create.
		if (getIntent().getExtras() != null) {
			Object obj = Parcels.unwrap(getIntent()
					.getExtras()
					.getParcelable("user_binder"));
			if (obj instanceof UserBinderVO) {
				binder = ((UserBinderVO) obj).toUserBinder();
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is added only on first creation. projectController and the listener are
		// wired to the new or existing fragment.
		DuplicateConversationFragment fragment = (DuplicateConversationFragment) fragmentManager.findFragmentById(R.id.layout_fragment);
		if (fragment == null) {
			fragment = new DuplicateConversationFragment();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.layout_fragment, fragment);
			transaction.commit();
		}
		this.projectController = fragment;
		fragment.setOnCreateProjectListener(this);

		// initialize must come before any duplicateConversation call, because it creates the
		// interactor. Without it that call is silently skipped.
		presenter = new DuplicateConversationContract.Presenter();
		presenter.initialize(null);
		presenter.onViewCreate(this);
		// Both the activity and the fragment get this ViewModel from the activity's provider, so
		// they read the same member totals.
		membersCountViewModel =  ViewModelProviders.of(this, MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(MembersCountViewModel.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		toolbar.setNavigationIcon(R.drawable.ic_close);
		getMenuInflater().inflate(R.menu.menu_duplicate_conversation, menu);
		nextMenuItem = menu.findItem(R.id.tv_next);
		updateMenu();
		return true;
	}

	@Override
	public void onDataChanged(boolean checkChanged) {
		// The name is stored already trimmed, so the blank check in onOptionsItemSelected needs no
		// second trim.
		projectName = projectController.getProjectName().trim();
		updateMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.tv_next) {
			if (projectController != null && !TextUtils.isEmpty(projectName)) {
				nextMenuItem.setActionView(R.layout.toolbar_item_progress);
				projectController.setEnableInputTopic(false);
				// Example: with a cap of 50, 51 users show the limit dialog and stop here, while
				// 50 users go on to the presenter.
				long numLimit = UserCapUtil.getBoardUsersMax();
				int numTotal = membersCountViewModel.getTotalUsersNum();
				// 0 means no limit
				if (numLimit != 0L) {
					if (numTotal > numLimit) {
						UserCapUtil.showBoardUsersMaxDialog(this, numTotal, numLimit);
						nextMenuItem.setActionView(null);
						projectController.setEnableInputTopic(true);
						return super.onOptionsItemSelected(item);
					}
				}
				if (presenter != null) {
					// The invitees are read from the fragment now, at the moment Create is
					// pressed, not earlier.
					presenter.duplicateConversation(binder, projectName.trim(), projectController.getInvitedContacts());
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
