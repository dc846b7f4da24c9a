/*
 * Shows a service request's attachments in a list under a toolbar whose close button finishes the
 * activity. onCreate unwraps the UserBinder passed as "UserBinderVO" and hands it to a new
 * presenter. onViewCreated builds the adapter and then attaches this fragment to the presenter.
 * The presenter loads the binder and calls back with the full list and with later additions and
 * deletions.
 */
package com.belrazo.mepsdk.sr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SRAttachmentListFragment extends MvpFragment<SRAttachmentListContract.SRAttachmentPresenter> implements SRAttachmentListContract.View {
    public static final String TAG = "SRAttachmentListFragment";
    private UserBinder binder;

    private RecyclerView recyclerView;
    private SRListAttachmentAdapter attachmentAdapter;

    /**
     * Each callback checks the adapter because the presenter may call before onViewCreated has
     * built it.
     */
    @Override
    public void onAttachmentAdded(List<BinderFile> binderFiles) {
        if (attachmentAdapter != null) {
            attachmentAdapter.addBinderFiles(binderFiles);
        }
    }

    @Override
    public void onAttachmentDelete(List<BinderFile> binderFiles) {
        if (attachmentAdapter != null) {
            attachmentAdapter.deleteBinderFiles(binderFiles);
        }
    }

    @Override
    public void onAttachmentUpdate(List<BinderFile> binderFiles) {
        // Only redraws the existing rows; the updated list is not passed to the adapter.
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects arguments holding a Parceler-wrapped UserBinderVO under this key; if unwrapping
        // gives null, binder stays null.
        UserBinderVO vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        if (vo != null) {
            binder = vo.toUserBinder();
        }
        // The presenter is built and initialised here, before any view exists, so its interactors
        // are ready when onViewCreated attaches the view.
        mPresenter = new SRAttachmentPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sr_attachment_list, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The home button carries the close icon set in onViewCreated; finishing the activity
        // closes the screen.
        if (i == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                // The options menu is enabled only once the action bar exists, so
                // onOptionsItemSelected receives the home button.
                setHasOptionsMenu(true);
            }
        }

        recyclerView = view.findViewById(R.id.sr_attachment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        attachmentAdapter = new SRListAttachmentAdapter(getContext());
        recyclerView.setAdapter(attachmentAdapter);

        // Called last so the adapter is in place before the presenter can deliver attachments.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setAttachments(List<BinderFile> binderFiles) {
        if (attachmentAdapter != null) {
            attachmentAdapter.setBinderFiles(binderFiles);
        }
    }
}
