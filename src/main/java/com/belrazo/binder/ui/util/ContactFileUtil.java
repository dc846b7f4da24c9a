/*
 * Exports a device contact as a `.vcf` file in the app's temp folder, and opens a given vCard in
 * an external viewer. The main path reads the contact's own vCard from the contacts provider and
 * parses it with ez-vcard. It shrinks the first photo if either side exceeds 360 px and writes the
 * result. If anything in that path throws, `writeContactToFile` rebuilds a vCard from the
 * provider's photo, organization, phone, email and address rows. The file name comes from the
 * contact's name, so exporting a contact with the same name again overwrites the earlier file.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.Address;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactFileUtil {

    private static String logTag = ContactFileUtil.class.getName();

    /**
     * Replaces path separators with '_' so a name cannot point into a subfolder. For example "A/B"
     * becomes "A_B.vcf". `String.valueOf` turns a null name into "null".
     */
    private static String getContactFilePath(String name) {
        String fileName = String.valueOf(name).replace(File.separatorChar, '_').replace('/', '_') + ".vcf";
        return ApplicationDelegate.getTempFolder() + File.separator + fileName;
    }

    /**
     * Returns the written file's path, or null when the query yields no cursor or no rows. Only
     * the first row of `contactUri` is used.
     */
    public static String getContactFilePath(Context context, Uri contactUri) {
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        Cursor c = resolver.query(contactUri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            Uri vcardUri = null;
            // the vCard is read through the contact's lookup key
            String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            vcardUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_VCARD_URI,
                    lookupKey);
            AssetFileDescriptor fd = null;
            FileInputStream fis = null;
            FileOutputStream fop = null;
            try {
                fd = resolver.openAssetFileDescriptor(vcardUri, "r");
                fis = fd.createInputStream();
                // The buffer is sized from the descriptor's declared length and filled with a
                // single read.
                byte[] buf = new byte[(int) fd.getDeclaredLength()];
                fis.read(buf);
                fis.close();
                fis = null;
                // The bytes are decoded with the platform default charset.
                String VCard = new String(buf);

                // Only the first vCard in the parsed text is used.
                VCard vCard = Ezvcard.parse(VCard).first();

                path = getContactFilePath(vCard.getFormattedName().getValue());
                List<Photo> photos = vCard.getPhotos();
                if (photos != null && !photos.isEmpty()) {
                    Photo p = photos.get(0);
                    ImageType type = p.getContentType();
                    byte[] dt = p.getData();
                    Bitmap bm = BitmapFactory.decodeByteArray(dt, 0, dt.length);
                    // scale it
                    if (bm.getWidth() > 360 || bm.getHeight() > 360) {
                        Bitmap zoomBM = ImageUtil.zoomImage(bm, 360, 360);
                        p.setData(ImageUtil.bitmap2Bytes(zoomBM), type);
                        if (zoomBM != null) {
                            zoomBM.recycle();
                        }
                    }
                    // The decoded original is recycled whether or not a scaled copy was made.
                    bm.recycle();
                }
                // `false` truncates any existing file with the same name.
                fop = new FileOutputStream(path, false);
                vCard.write(fop);
                fop.close();
                fop = null;
                Log.d(logTag, VCard);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Upload contact error:", e);
                path = writeContactToFile(context, c);
            } finally {
                IOUtilsCompat.closeQuietly(fd);
                IOUtilsCompat.closeQuietly(fis);
                IOUtilsCompat.closeQuietly(fop);
            }
        }
        // The cursor is closed on every path, including when it had no rows.
        if (c != null) {
            c.close();
        }
        return path;
    }

    /**
     * Writes the vCard to the temp file and starts an `ACTION_VIEW` intent for it as
     * "text/x-vcard". A write error is only printed, and the intent is still started.
     */
    public static void saveContact(Activity activity, VCard vCard) {
        if (vCard == null) {
            return;
        }
        String path = getContactFilePath(vCard.getFormattedName().getValue());
        File file = new File(path);
        try {
            vCard.write(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent vlocIntent = new Intent(Intent.ACTION_VIEW);
        vlocIntent.setDataAndType(FileUriParser.fileToUri(activity, file), "text/x-vcard");
        // On Android N and above the intent also grants the receiving app read and write access to
        // the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            vlocIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivity(vlocIntent);
    }

    /**
     * Builds a vCard from the row `cur` is currently on, so the cursor must already be positioned.
     * The display name becomes the given name, the formatted name and the file name. The contact
     * ID selects rows in each later query.
     */
    public static String writeContactToFile(Context context, Cursor cur) {
        ContentResolver cr = context.getContentResolver();
        int idx_id = 0;
        int idx_name = 0;
        // With an empty cursor both indexes stay 0.
        if (cur.getCount() > 0) {
            idx_id = cur.getColumnIndex(ContactsContract.Contacts._ID);
            idx_name = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        }
        VCard vCard = new VCard();
        String oid = cur.getString(idx_id);
        String pid = cur.getString(idx_name);
        StructuredName sn = new StructuredName();
        sn.setGiven(pid);
        vCard.setStructuredName(sn);
        vCard.addFormattedName(new FormattedName(pid));

        String path = getContactFilePath(pid);
        //get photo of contact
        Cursor c_photo = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(oid)}, null);
        if (c_photo != null) {
            // Only the first photo row is used, and its bytes are tagged as JPEG.
            if (c_photo.getCount() > 0) {
                c_photo.moveToFirst();
                byte[] imgByte = c_photo.getBlob(c_photo.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                vCard.addPhoto(new Photo(imgByte, ImageType.JPEG));
            }
            c_photo.close();
        }
        //get organization
        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{oid,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
        // Only the first organization row is read. The company becomes an ORG value and the title
        // becomes a separate ROLE property.
        if (cursor.moveToFirst()) {
            String company = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
            String title = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            Organization organization = new Organization();
            organization.getValues().add(company);
            vCard.addOrganization(organization);

            Role role = new Role(title);
            vCard.addRole(role);
        }
        cursor.close();
        //get phone
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + oid, null, null);
        int idx_ph = 0;
        int idx_phT = 0;
        if (pCur.getCount() > 0) {
            idx_ph = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            idx_phT = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        }
        while (pCur.moveToNext()) {
            String phone = pCur.getString(idx_ph);
            int phType = pCur.getInt(idx_phT);
            // Home, mobile and work map directly. Any other phone type stays CELL, so
            // `TYPE_FAX_WORK` is written as CELL.
            TelephoneType ty = TelephoneType.CELL;
            switch (phType) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    ty = TelephoneType.HOME;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    ty = TelephoneType.CELL;
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    ty = TelephoneType.WORK;
                    break;
            }
            VCardParameters vCardParameters = new VCardParameters();
            vCardParameters.setType(ty.getValue());
            Telephone telephone = new Telephone(phone);
            telephone.setParameters(vCardParameters);
            vCard.addTelephoneNumber(telephone);
        }
        pCur.close();

        //get emails
        Cursor emCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + oid, null, null);
        int idx_em = 0;
        int idx_emT = 0;
        if (emCur.getCount() > 0) {
            idx_em = emCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            idx_emT = emCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
        }
        while (emCur.moveToNext()) {
            String email = emCur.getString(idx_em);
            int emType = emCur.getInt(idx_emT);
            // Home and work map directly. Any other email type is written as WORK.
            EmailType ty = EmailType.WORK;
            switch (emType) {
                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                    ty = EmailType.HOME;
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                    ty = EmailType.WORK;
                    break;
            }
            vCard.addEmail(email, ty);
        }
        emCur.close();
        //get addresses
        Cursor addrCur = cr.query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + oid, null, null);

        int idx_ad = 0;
        int idx_adT = 0;
        if (addrCur.getCount() > 0) {
            idx_ad = addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
            idx_adT = addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
        }


        while (addrCur.moveToNext()) {
            // The whole formatted address goes into the street-address field rather than being
            // split into parts.
            String address = addrCur.getString(idx_ad);
            int adType = addrCur.getInt(idx_adT);
            // Home and work map directly. Any other address type is written as WORK.
            AddressType ty = AddressType.WORK;
            switch (adType) {
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                    ty = AddressType.HOME;
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                    ty = AddressType.WORK;
                    break;
            }
            VCardParameters vCardParameters = new VCardParameters();
            vCardParameters.setType(ty.getValue());
            Address addr = new Address();
            addr.setParameters(vCardParameters);
            addr.setStreetAddress(address);
            vCard.addAddress(addr);
        }
        addrCur.close();

        // Write errors are only printed, and the path is returned either way.
        try {
            FileOutputStream fop = new FileOutputStream(path, false);
            vCard.write(fop);
            fop.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }
}
