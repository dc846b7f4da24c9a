/*
 * Describes a file taken from a local path, a content URI or a web link, built only through the
 * static factories. Each instance gets a random UUID and a creation time when constructed, and
 * equality and hashing use the UUID alone, so two objects made for the same file are still
 * unequal. The factories fill name and size from the file system or the content resolver, and
 * isValid reports whether a path or URI was set.
 */
package com.belrazo.binder.model.vo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belrazo.binder.model.util.FileUriUtil;
import com.belrazo.util.FileUtilsCompat;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class FileInfo {
    private Uri uri;
    private String path;
    private String name;
    private String uuid;
    private long size;
    private long createdTime;
    private boolean webLink=false;


    /**
     * Has neither path nor URI, so isValid returns false.
     */
    public static FileInfo createEmptyPath() {
        return new FileInfo();
    }

    public static FileInfo fromPath(String path) {
        FileInfo fileInfo = new FileInfo();
        // A null or empty path leaves path, name and size unset; a path such as
        // "/sdcard/docs/b.pdf" gives the name "b.pdf".
        if(!TextUtils.isEmpty(path)) {
            fileInfo.path=path;
            fileInfo.setName( FilenameUtils.getName(path));
            fileInfo.setSize( FileUtilsCompat.sizeOf(new File(path)));
        }
        return fileInfo;
    }

    public static FileInfo fromUri(Context mContext, Uri uri) {
        FileInfo fileInfo = new FileInfo();
        // A missing context or URI returns an object with no URI and no path, which isValid treats
        // as invalid.
        if(mContext == null || uri == null) {
            return fileInfo;
        }
        else {
            fileInfo.uri=uri;
        }

        Cursor cursor = null;
        long fileSize = 0;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The size column is read as text and parsed to a long; any exception from the
                    // query or parse is printed and skipped, leaving size at 0.
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    if (!cursor.isNull(index)) {
                        String size = cursor.getString(index);
                        fileSize = Long.valueOf(size);
                        fileInfo.setSize(fileSize);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // The name is looked up after the cursor is closed, even when the size lookup failed.
        fileInfo.setName(FileUriUtil.getFileName(mContext, uri));

        return fileInfo;
    }

    /**
     * The name is only the URI's host, not the full link, and no path or size is set.
     */
    public static FileInfo fromHttps(String uriString) {
        Uri uri = Uri.parse(uriString);
        FileInfo fileInfo = new FileInfo();
        fileInfo.uri=uri;
        fileInfo.name =uri.getHost();
        fileInfo.webLink=true;
        return fileInfo;
    }


    /**
     * Private so instances come only from the factories; each one gets a fresh random UUID and the
     * current time.
     */
    private FileInfo() {
        webLink = false;
        uuid = UUID.randomUUID().toString();
        createdTime = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileInfo fileInfo = (FileInfo) o;
        // The constructor always sets uuid, so this never dereferences null.
        return uuid.equals(fileInfo.uuid);
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {

        return Objects.hash(uuid);
    }

    public boolean isValid() {
        // Either source is enough; a web link counts as valid because it has a URI.
        if(!TextUtils.isEmpty(path)||uri!=null)
            return true;

        return false;
    }

    public boolean isWebLink() {
        return webLink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWebLink(boolean webLink) {
        this.webLink = webLink;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "uri=" + uri +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", size=" + size +
                '}';
    }
}
