/*
 * Shows a conversation's members as RecyclerView rows, each with avatar, name, subtitle, external
 * badge and owner label. setMembers copies a new list into the adapter's own list and refreshes
 * every row, and onBindViewHolder picks one of two layouts of the same row: teams get a member
 * count and team cover, individual users get name, status and dimming rules. Taps and long presses
 * on a row go to the OnItemClickListener, when one is set, with the bound BinderMember.
 */
package com.belrazo.mepsdk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

class ConversationSettingsMemberAdapter extends RecyclerView.Adapter<ConversationSettingsMemberAdapter.MemberViewHolder> {

	/**
	 * Stays null until setOnItemClickListener is called, and onBindViewHolder attaches click
	 * handlers only to rows bound while it is non-null.
	 */
	private OnItemClickListener itemClickListener;
	private final Context context;

	public int getItemCount() {
		return members.size();
	}

	private List<BinderMember> members = new ArrayList(0);
	/**
	 * Null when the one-argument constructor is used, which turns off every inbox-specific rule in
	 * onBindViewHolder: system-user naming and org cover, and hiding the owner label from an
	 * external viewer.
	 */
	private final UserBinder binder;


	ConversationSettingsMemberAdapter(Context context) {
		this(context, null);
	}

	ConversationSettingsMemberAdapter(Context context, UserBinder binder) {
		this.context = context;
		this.binder = binder;
	}

	void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View convertView =
				LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mep_conversation_member_info, viewGroup, false);
		MemberViewHolder holder = new MemberViewHolder(convertView);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MemberViewHolder holder, int position) {
		final BinderMember member = members.get(position);
		if (!member.isTeam()) {
			holder.badge.setVisibility(MEPUIUtil.canShowExternalBadge(member) ? View.VISIBLE : View.GONE);
			// A system user in an inbox binder is shown as the organization: the group's name, a
			// "system user" subtitle and the org cover instead of a personal avatar.
			boolean isInboxSystemUser = binder!=null && binder.isInbox()&&member.isSystemUser();
			if (isInboxSystemUser){
				holder.name.setText(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName());
			}else {
				holder.name.setText(UserNameUtil.getMemberFullName(member));
			}
			// Subtitle priority is the viewer's own row first, then the inbox system user, then
			// MEPUIUtil's subtitle. The disabled and deleted checks below may overwrite it.
			String subtitle = member.isMyself() ? ApplicationDelegate.getString(R.string.You) :
					isInboxSystemUser ? ApplicationDelegate.getString(R.string.system_user) :
							MEPUIUtil.getSubtitle(member);
			holder.title.setText(subtitle);
			boolean showStatus;
			// A member that is both disabled and deleted gets the "deleted" text, because only a
			// non-deleted member reaches the "deactivated" branch.
			if (member.isDisabled() || member.isDeleted()) {
				if (!member.isDeleted()) {
					holder.title.setText(R.string.User_Deactivated);
				} else {
					holder.title.setText(R.string.User_Deleted);
				}
				// Alpha is set in every branch, including the team branch, because holders are
				// recycled. A row that once showed a deactivated user would otherwise stay faded.
				holder.itemView.setAlpha(0.5f);
				showStatus = false;
			} else {
				holder.itemView.setAlpha(1.0f);
				showStatus = FeatureConfig.isUserPresenceEnabled();
			}
			final boolean isCurUserExternal = binder != null && binder.isInbox()
					&& MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
			// The owner label shows for owners unless the current user is external in an inbox
			// binder, or the member is deleted and not also disabled.
			holder.owner.setVisibility((!member.isDeleted()||member.isDisabled()) && member.isOwner() && !isCurUserExternal ? View.VISIBLE : View.GONE);
			if (isInboxSystemUser){
				MXCoverViewHelper.loadOrgCover(holder.avatar,true);
			}else {
				boolean isOOOOnly = FeatureConfig.isShowOOOOnly();
				// The avatar's status flag is false when only out-of-office is shown or status is
				// hidden for this row. Otherwise it is true for people and false for bots.
				MXCoverViewHelper.loadAvatar(holder.avatar, member,isOOOOnly||!showStatus?false:!member.isBot());
			}
		} else {
			holder.badge.setVisibility(View.GONE);
			holder.name.setText(member.getTeamName());
			// The member count picks the plural form and also fills the placeholder, so a team of
			// 1 gets the singular string and a team of 5 gets the plural one with "5".
			holder.title.setText(context.getResources().getQuantityString
					(R.plurals.x_Members, member.getTeamMembersCount(), member.getTeamMembersCount()));
			MXCoverViewHelper.loadTeamCover(holder.avatar, member);
			holder.itemView.setAlpha(1.0f);
			holder.owner.setVisibility(View.GONE);
		}
		if (itemClickListener != null) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemClickListener.onItemLongClick(v, member);
					return true;
				}
			});
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(member);
				}
			});
		}
	}


	/**
	 * The adapter keeps its own list. A null argument just empties it, and the full refresh
	 * redraws all rows whatever changed.
	 */
	void setMembers(List<BinderMember> newMembers) {
		members.clear();
		if (newMembers != null) {
			members.addAll(newMembers);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself, so changes made through it reach the RecyclerView only on a
	 * later notify call.
	 */
	public List<BinderMember> getMembers() {
		return this.members;
	}

	class MemberViewHolder extends RecyclerView.ViewHolder {

		private MXCoverView avatar;
		private ImageView badge;
		private TextView name;
		private TextView title;
		private TextView status;
		private TextView owner;

		public MemberViewHolder(View itemView) {
			super(itemView);
			avatar = (MXCoverView) itemView.findViewById(R.id.conversation_member_avatar);
			badge = (ImageView) itemView.findViewById(R.id.conversation_member_badge);
			name = (TextView) itemView.findViewById(R.id.conversation_member_name);
			title = (TextView) itemView.findViewById(R.id.conversation_member_title);
			status = (TextView) itemView.findViewById(R.id.conversation_member_status);
			owner = (TextView) itemView.findViewById(R.id.conversation_member_owner);
		}
	}

	public interface OnItemClickListener {

		void onItemLongClick(View view, BinderMember member);

		void onItemClick(BinderMember member);
	}

}
