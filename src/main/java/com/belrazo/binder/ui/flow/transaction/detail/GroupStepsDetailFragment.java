/*
 * Shows one step group of a transaction: a badge with its number, a name and a count subtitle, a
 * progress or status area, and the list of its steps. onCreate reads the arguments built by from
 * to load the transaction and create the presenter. onViewCreated binds the views and styles the
 * "your step" label, then hands the fragment to the presenter, which drives it through the View
 * methods; onDestroyView tells the presenter the view is gone. The show methods switch between the
 * started progress bar and the status group, which holds either the empty progress bar or a
 * declined or canceled label.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.widget.MXGroupStepsProgressView;
import com.belrazo.mepsdk.R;

import java.util.Collection;

public class GroupStepsDetailFragment extends MXFragment implements GroupStepsDetailContract.View {

    private TextView badge;
    private TextView title;
    private TextView subtitle;
    private MXGroupStepsProgressView progressView;
    private View statusGroup;
    private MXGroupStepsProgressView emptyProgressView;
    private TextView statusLabel;
    private TextView yoursLabel;
    private StepsAdapter stepsAdapter;

    private GroupStepsDetailContract.Presenter presenter;

    private int animationDuration = 300;

    /**
     * Takes a color resource id and resolves it to a color value before tinting both the text and
     * the background; the label's background must be a GradientDrawable or the cast fails.
     */
    private void showStatusLabel(int resId, int color) {
        statusLabel.setVisibility(View.VISIBLE);
        statusLabel.setText(resId);

        color = ApplicationDelegate.getColor(color);
        statusLabel.setTextColor(color);
        GradientDrawable background = (GradientDrawable) statusLabel.getBackground();
        background.setColor(color);
        background.setAlpha(0x19); // about 10%
    }

    /**
     * The keys must match the ones onCreate reads, and index is stored under the order number key.
     */
    public static Bundle from(BinderTransaction transaction, int index, int currentOrderNumber) {
        Bundle args = new Bundle();
        args.putString("object_id", transaction.getObjectId());
        args.putString("item_id", transaction.getId());
        args.putInt("order_number", index);
        args.putInt("current_order_number", currentOrderNumber);
        return args;
    }

    @Override
    public void close() {
        // Does nothing when the fragment is detached or the activity is already finishing, so a
        // repeated close is harmless.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getArguments();
        if (extras != null) {
            // Missing ids default to empty strings and missing numbers to -1 before they are
            // passed to the presenter.
            BinderTransaction signTransaction = BinderTransaction.fromBinder(extras.getString("object_id", ""),
                    extras.getString("item_id", ""));
            int orderNumber = extras.getInt("order_number", -1);
            int currentOrderNumber = extras.getInt("current_order_number", -1);

            // The presenter exists only when arguments were set, but onViewCreated and
            // onDestroyView call it unconditionally, so the fragment must be created with
            // arguments.
            presenter = new GroupStepsDetailPresenter(signTransaction, orderNumber, currentOrderNumber);
        }
        // Created before any view exists, so the adapter is ready to be attached to the list in
        // onViewCreated.
        stepsAdapter = new StepsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_transaction_group_steps, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.onViewDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The up button acts as a back press; any other item, or a missing activity, is passed to
        // the superclass.
        if (android.R.id.home == item.getItemId()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                ret = true;
            }
        }
        if (!ret) {
            return super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.trans_group_step_toolbar);
            // The toolbar becomes the support action bar with an up arrow and no title, and
            // setHasOptionsMenu lets onOptionsItemSelected receive the up press.
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                this.setHasOptionsMenu(true);
            }
        }

        badge = (TextView) view.findViewById(R.id.trans_group_step_badge);
        title = (TextView) view.findViewById(R.id.trans_group_step_title);
        subtitle = (TextView) view.findViewById(R.id.trans_group_step_subtitle);

        progressView = (MXGroupStepsProgressView) view.findViewById(R.id.trans_group_step_progress);

        // initialize the status group views
        statusGroup = view.findViewById(R.id.trans_group_step_status_group);
        emptyProgressView = (MXGroupStepsProgressView) view.findViewById(R.id.trans_group_step_progress_empty);
        statusLabel = (TextView) view.findViewById(R.id.trans_group_step_status);
        yoursLabel = (TextView) view.findViewById(R.id.trans_group_step_yours);

        // Only styles the label; each show method decides whether it is visible.
        showYoursLabel();

        RecyclerView stepsView = (RecyclerView) view.findViewById(R.id.trans_group_step_list);
        stepsView.setLayoutManager(new LinearLayoutManager(getContext()));
        stepsView.setAdapter(stepsAdapter);

        // Called last, so every view field and the adapter are set before the presenter can call
        // back into the show methods.
        presenter.onViewCreate(this);
    }

    @Override
    public void showCanceledLabel(boolean isYoursStep) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);

        // Canceled and declined hide the empty progress bar and show only the colored status label
        // inside the status group.
        emptyProgressView.setVisibility(View.GONE);
        showStatusLabel(R.string.CANCELED, R.color.mxGrey40);
        yoursLabel.setVisibility(isYoursStep ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDeclinedLabel(boolean isYoursStep) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);

        emptyProgressView.setVisibility(View.GONE);
        showStatusLabel(R.string.DECLINED, R.color.mxRed);
        yoursLabel.setVisibility(isYoursStep ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFinishedProgress(int assigneeCount, boolean isYoursStep) {
        // completed
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);

        // The bar is filled to assigneeCount of assigneeCount; the status label's visibility is
        // left as it was.
        emptyProgressView.setVisibility(View.VISIBLE);
        emptyProgressView.setProgress(assigneeCount, assigneeCount);
        emptyProgressView.setState(100);

        yoursLabel.setVisibility(isYoursStep ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showIndexAndName(int indexOfStep, String name, int required, int assigneeCount) {
        badge.setText(ApplicationDelegate.getString(R.string.STEP_X, indexOfStep));
        title.setText(name);
        // assigneeCount fills the first placeholder and required the second, so 5 and 3 put the
        // total of 5 before the required 3.
        subtitle.setText(ApplicationDelegate.getString(R.string.x_Total_x_Required, assigneeCount, required));
    }

    @Override
    public void showNotStartedProgress(int assigneeCount, boolean isYoursStep) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);

        emptyProgressView.setVisibility(View.VISIBLE);
        // Starts at zero of assigneeCount, and the status label is hidden so a label from an
        // earlier call does not remain.
        emptyProgressView.setProgress(0, assigneeCount);
        emptyProgressView.setState(300);

        statusLabel.setVisibility(View.GONE);
        yoursLabel.setVisibility(isYoursStep ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showStartedProgress(int finishedCount, int assigneeCount) {
        // The started state uses the separate progress bar and hides the whole status group along
        // with the your-step label, so that label never shows while a step is in progress.
        statusGroup.setVisibility(View.GONE);
        yoursLabel.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(finishedCount, assigneeCount);
        progressView.setState(200);
    }

    @Override
    public void showSteps(Collection<BinderTransaction.Step> steps) {
        stepsAdapter.replaceSteps(steps);
    }

    /**
     * Styles the "your step" label:
     * color = mxDarkYellow
     * background alpha about 10%
     */
    private void showYoursLabel() {
        int color = ApplicationDelegate.getColor(R.color.mxDarkYellow);

        yoursLabel.setText(R.string.YOUR_STEP);
        yoursLabel.setTextColor(color);

        // Needs a GradientDrawable background; the text and the background share the dark yellow,
        // with the background made translucent.
        GradientDrawable background = (GradientDrawable) yoursLabel.getBackground();
        background.setColor(color);
        background.setAlpha(0x19); // about 10%
    }
}
