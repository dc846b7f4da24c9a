/*
 * Keeps a list of signature files in step with the binder and shows their names. The initial
 * subscription replaces the list, and the interactor's created, updated and deleted callbacks then
 * add, re-check or drop entries; each entry passes isWaitingForMe and appears once. The adapter is
 * built over the same list, so every change ends in notifyChanged, which refreshes the rows and
 * reports the count. The interactor lives from onViewCreated to onDestroyView, and a tap passes
 * the file to Navigator.navigateToSignAtFile.
 */
package com.belrazo.binder.ui.files.sign;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the binder's signature files that wait for the current user's signature. After each change
 * the count goes to the host activity, if it implements ItemsListContract.IView.
 */
public class SignDocListFragment extends MXListFragment implements BinderFileFolderInteractor.OnSignatureFileCallback {
    private static final String TAG = "SignDocListFragment";
    private static final String ARG_BINDER_ID = "binder_id";

    private BinderObject binderObject;
    private BinderFileFolderInteractor interactor;
    private ArrayAdapter<SignatureFile> adapter;
    /**
     * Backs the adapter directly, so every change to it must be followed by a notifyChanged call.
     */
    private final List<SignatureFile> files = new ArrayList<>();

    public static SignDocListFragment newInstance(UserBinder userBinder) {
        SignDocListFragment fragment = new SignDocListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BINDER_ID, userBinder.getBinderId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In progress (status 20) with the current user holding the signing turn.
     */
    private static boolean isWaitingForMe(SignatureFile file) {
        // A deleted file is left out even when its status and signee would match.
        if (file == null || file.isDeleted() || file.getSignStatus() != 20) {
            return false;
        }
        BinderSignee signee = file.getCurrentSignee();
        // Each link may be null, and any missing one means the file is not waiting.
        return signee != null && signee.getActor() != null && signee.getActor().isMyself();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String binderId = getArguments() == null ? null : getArguments().getString(ARG_BINDER_ID);
        Log.i(TAG, "onCreate: binderId={}", binderId);
        // Only the id is set; this object is the binder handle given to the interactor and to
        // navigation. A missing argument gives a null id.
        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default row would show toString, so the text is replaced with the file's name.
        adapter = new ArrayAdapter<SignatureFile>(getContext(), android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                return row;
            }
        };
        setListAdapter(adapter);

        interactor = new BinderFileFolderInteractorImpl();
        // Passing this registers the fragment for the created, updated and deleted callbacks.
        interactor.init(binderObject, null, this);
        interactor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> result) {
                // The full result replaces the list, dropping anything gathered from earlier
                // callbacks.
                files.clear();
                addWaiting(result);
                notifyChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSignatureFiles: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (interactor != null) {
            // Released together with the view it was set up with; nulling it lets the next
            // onViewCreated start a new one.
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SignatureFile file = adapter.getItem(position);
        Navigator.navigateToSignAtFile(getContext(), binderObject, file, false, 0);
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
        addWaiting(signatureFiles);
        // notifyChanged runs even for a null list, so the count is sent again.
        notifyChanged();
    }

    /**
     * A file whose turn moved on, or that finished, leaves the list.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
        if (signatureFiles == null) {
            return;
        }
        for (SignatureFile file : signatureFiles) {
            // Removal goes by equals, then addWaiting puts back the ones still waiting at the end
            // of the list, so a file at the top that still waits for the current user moves to the
            // bottom.
            files.remove(file);
        }
        addWaiting(signatureFiles);
        notifyChanged();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        if (signatureFiles != null) {
            files.removeAll(signatureFiles);
        }
        notifyChanged();
    }

    private void addWaiting(List<SignatureFile> signatureFiles) {
        if (signatureFiles == null) {
            return;
        }
        for (SignatureFile file : signatureFiles) {
            // contains also uses equals, so a file already listed is not added twice.
            if (isWaitingForMe(file) && !files.contains(file)) {
                files.add(file);
            }
        }
    }

    private void notifyChanged() {
        // With no activity or no adapter yet, the refresh and the count report are skipped, though
        // the list itself has already changed.
        if (getActivity() == null || adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof ItemsListContract.IView) {
            ((ItemsListContract.IView) getActivity()).onSignatureFilesUpdate(files.size());
        }
    }
}
