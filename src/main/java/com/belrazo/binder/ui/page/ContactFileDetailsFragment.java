/*
 * Shows a vCard contact file from a binder. onCreate rebuilds the BinderFile from the
 * Parceler-wrapped BinderFileVO argument. onViewCreated sets up the toolbar, looks up the views,
 * then starts a ContactFileLoadTask on the original resource's path. On success, showContact fills
 * the avatar, name, organization and one inflated row per phone, email and address, and keeps the
 * VCard so the toolbar's Save contact action can pass it to ContactFileUtil. The views must be
 * looked up before the load starts because the callback writes to them, and onDestroy cancels a
 * task that is still running.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.List;

import org.parceler.Parcels;

public class ContactFileDetailsFragment extends MXFragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private MXAvatarImageView avatarView;
    private ImageView bigAvatarView;
    private TextView nameView;
    private TextView statusView;
    private LinearLayout phonesLayout;
    private LinearLayout emailsLayout;
    private LinearLayout addressLayout;

    /**
     * Set only in onCreate when arguments exist; while it is null, startContactFileLoad starts no
     * load.
     */
    private BinderFile binderFile;
    /**
     * Stays null until showContact receives a parsed card, so saveContact does nothing before
     * loading finishes.
     */
    private VCard vCard;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ContactFileLoadTask loadTask;

    /**
     * If the file, its original resource or its path is missing, the method returns without
     * loading, and the progress bar is never hidden.
     */
    private void startContactFileLoad() {
        if (binderFile == null) {
            return;
        }
        BinderResource res = binderFile.getOriginalResource();
        if (res == null) {
            return;
        }
        String path = res.getPath();
        if (path == null) {
            return;
        }
        // The first argument is true only when the declared content length exceeds 64000: 70000
        // gives true, 64000 gives false. The callback passes the parsed card to showContact.
        loadTask = new ContactFileLoadTask(res.getContentLength() > 64000, new ContactFileLoadTask.CallBack() {
            @Override
            public void onLoadSuccess(VCard vCard) {
                showContact(vCard);
            }
        });
        // With THREAD_POOL_EXECUTOR this load can run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unwraps the "BinderFileVO" argument with Parceler and converts it to the entity that
            // startContactFileLoad reads.
            Parcelable parcelable = getArguments().getParcelable("BinderFileVO");
            BinderFileVO vo = (BinderFileVO) Parcels.unwrap(parcelable);
            binderFile = vo.toBinderFile();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);

        // The item's action view is a plain text view relabelled Save contact with its background
        // removed. Its clicks go straight to saveContact and not through onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.menu_item_text);
        View view = item.getActionView();
        TextView tvSave = (TextView) view.findViewById(R.id.tv_menu_branding_text);

        tvSave.setText(R.string.Save_contact);
        tvSave.setBackground(null);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in mRootView, which onViewCreated then uses to look up every content view.
        mRootView = inflater.inflate(R.layout.fragment_contact_file_details, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when startContactFileLoad returned early. cancel(true) allows the worker thread to
        // be interrupted.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_contact_file_detail);
            // The fragment's own toolbar becomes the activity's action bar. The options menu, and
            // with it Save contact, is enabled only when an action bar results.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity is checked again because the fragment may be detached by the
                    // time the icon is clicked.
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }
            });
        }

        progressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) mRootView.findViewById(R.id.iv_big_avatar);
        nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        statusView = (TextView) mRootView.findViewById(R.id.tv_status);
        phonesLayout = (LinearLayout) mRootView.findViewById(R.id.layout_phones);
        emailsLayout = (LinearLayout) mRootView.findViewById(R.id.layout_emails);
        addressLayout = (LinearLayout) mRootView.findViewById(R.id.layout_address);

        // Called last so the success callback finds every view field already assigned.
        startContactFileLoad();
    }

    /**
     * A null card from the task is ignored, and the progress bar stays visible.
     */
    private void showContact(VCard vCard) {
        if (vCard == null)
            return;

        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices skip
        // this check. On newer ones it stops a late callback from filling a destroyed activity's
        // views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }

        this.vCard = vCard;
        String name = "";
        FormattedName formattedName = vCard.getFormattedName();
        if (formattedName != null) {
            name = formattedName.getValue();
        }

        // Given and family names only feed the initials shown on the avatar, while the displayed
        // name comes from the formatted name, empty if absent.
        String firstName = "";
        String lastName = "";
        StructuredName structuredName = vCard.getStructuredName();
        if (structuredName != null) {
            firstName = structuredName.getGiven();
            lastName = structuredName.getFamily();
        }
        List<Photo> photos = vCard.getPhotos();
        // Only the first photo is used, and only when it carries inline bytes. Otherwise the
        // avatar shows initials alone.
        if (photos != null && !photos.isEmpty() && photos.get(0).getData() != null) {
            Photo photo = photos.get(0);
            byte[] data = photo.getData();
            // big photo
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (avatarView != null) {
                // The small avatar gets the raw bytes plus initials, while the large image view
                // gets the decoded Bitmap.
                avatarView.setImageByte(data, UserNameUtil.getInitials(firstName, lastName));
            }

            if (bigAvatarView != null) {
                bigAvatarView.setImageBitmap(bmp);
            }
        } else {

            if (avatarView != null) {
                avatarView.setAvatarPicture(null, UserNameUtil.getInitials(firstName, lastName));
            }
        }

        if (nameView != null) {
            nameView.setText(name);
        }

        Organization organization = vCard.getOrganization();
        if (organization != null) {
            List<String> values = organization.getValues();
            // Only the first organization value is shown, in the status line.
            if (values != null && !values.isEmpty() && statusView != null) {
                statusView.setText(values.get(0).toString());
            }
        }

        List<Telephone> telephones = vCard.getTelephoneNumbers();
        if (telephones != null) {
            for (Telephone number : telephones) {

                String title;
                // A phone with no type falls back to Other, like emails and addresses. Only the
                // first type picks the title.
                if (number.getTypes() == null || number.getTypes().size() <= 0) {
                    title = getString(R.string.Other);
                } else if (number.getTypes().get(0) == TelephoneType.CELL) {
                    title = getString(R.string.Phone);
                } else if (number.getTypes().get(0) == TelephoneType.WORK) {
                    title = getString(R.string.Work_phone);
                } else if (number.getTypes().get(0) == TelephoneType.HOME) {
                    title = getString(R.string.Home_);
                } else {
                    title = getString(R.string.Other);
                }


                addContactItem(phonesLayout, title, number.getText());

            }
        }

        List<Email> emails = vCard.getEmails();
        if (emails != null) {
            for (Email email : emails) {
                List<EmailType> emailTypes = email.getTypes();

                // Other is the default when the type list is null or empty. Otherwise only the
                // first type decides between HOME and WORK.
                String title = getString(R.string.Other);
                if (emailTypes != null && emailTypes.size() > 0) {
                    EmailType type = emailTypes.get(0);
                    if (type == EmailType.HOME) {
                        title = getString(R.string.Home_);
                    } else if (type == EmailType.WORK) {
                        title = getString(R.string.Work);
                    } else {
                        title = getString(R.string.Other);
                    }
                }

                addContactItem(emailsLayout, title, email.getValue());
            }
        }

        List<Address> addresses = vCard.getAddresses();
        if (addresses != null) {
            for (Address address : addresses) {
                String title;
                List<AddressType> addressTypes = address.getTypes();
                // A null or empty type list yields a null type, which falls through to Other.
                AddressType type = addressTypes != null && !addressTypes.isEmpty() ? addressTypes.get(0) : null;

                if (type == AddressType.HOME) {
                    title = getString(R.string.Home_);
                } else if (type == AddressType.WORK) {
                    title = getString(R.string.Work);
                } else {
                    title = getString(R.string.Other);
                }

                // Only the street part of each address is shown.
                addContactItem(addressLayout, title, address.getStreetAddress());
            }
        }

        // Hidden only after every row is added, so any early return above leaves the spinner
        // showing.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one title/value row and appends it to parent. Rows are only ever appended here,
     * never cleared.
     */
    private void addContactItem(ViewGroup parent, String title, String value) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with a null parent, so the row's root layout parameters from XML are dropped
        // and addView supplies defaults.
        View itemView = inflater.inflate(R.layout.layout_contact_item, null, false);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tvValue = (TextView) itemView.findViewById(R.id.tv_value);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        if (tvValue != null) {
            tvValue.setText(value);
        }

        parent.addView(itemView);
    }

    /**
     * Does nothing until a card has loaded; then hands the activity and the parsed card to
     * ContactFileUtil.
     */
    private void saveContact() {
        if (vCard == null)
            return;

        ContactFileUtil.saveContact(getActivity(), vCard);
    }
}
