/*
 * Hosts TeamProfileDetailsFragment, passing it the intent extras as arguments. getStartIntent
 * packs the team as a Parceler-wrapped UserTeamVO under the "UserTeamVO" key. Back presses pop
 * nested fragments and finish the activity once only the first remains.
 */
package com.belrazo.mepsdk.contact;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class TeamProfileDetailsActivity extends MXActivity {

  private static final String FRAGMENT_TAG = "TeamProfileDetailsFragment";

  @Override
  public void onBackPressed() {
    FragmentManager fm = getSupportFragmentManager();

    // The first fragment is itself on the back stack, so popping it would leave an empty
    // container. At one entry or fewer, the activity finishes instead.
    if (fm.getBackStackEntryCount() <= 1) {
      finish();
    } else {
      fm.popBackStack();
    }
  }


  public static Intent getStartIntent(Context context, UserTeam team) {
    Intent intent = new Intent(context, TeamProfileDetailsActivity.class);
    // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    Bundle bundle = new Bundle();
    UserTeamVO vo = new UserTeamVO();
    vo.copyFrom(team);
    bundle.putParcelable("UserTeamVO", Parcels.wrap(vo));

    intent.putExtras(bundle);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.setContentView(R.layout.mep_activity_team_profile_detail);

    FragmentManager fm = getSupportFragmentManager();
    Fragment fragment = fm.findFragmentById(R.id.layout_fragment);
    // After recreation, the fragment manager restores the existing fragment, so a new one is added
    // only on first creation. This avoids stacking duplicates.
    if (fragment == null) {
      fragment = new TeamProfileDetailsFragment();
      fragment.setArguments(getIntent().getExtras());
      fm.beginTransaction()
          .add(R.id.layout_fragment, fragment, FRAGMENT_TAG)
          .addToBackStack(null)
          .commit();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
