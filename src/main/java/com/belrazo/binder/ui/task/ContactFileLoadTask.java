/*
 * Loads a vCard file off the main thread and hands the first parsed card to a callback, shrinking
 * any embedded photo so that neither side exceeds 360 pixels. In the line-by-line mode,
 * getNonEmptyLine unfolds continuation lines through the shared reader and pendingLine fields.
 * doInBackground then keeps the photo property out of the parsed text, decodes its Base64 data
 * itself and adds it back as a JPEG photo. In the other mode the whole file is read at once and
 * the photo the library parsed is resized in place. Failures yield null, which onPostExecute still
 * passes to the callback.
 */
package com.belrazo.binder.ui.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {
    private static String logTag = ContactFileLoadTask.class.getName();
    private CallBack callBack;
    /**
     * When true, the file is read here line by line and the photo is handled separately; when
     * false, the whole content comes from MXFileUtil and the parser handles the photo.
     */
    private boolean readFromFile;

    public ContactFileLoadTask(boolean readFromFile, CallBack callBack) {
        this.callBack = callBack;
        this.readFromFile = readFromFile;
    }


    /**
     * Set by doInBackground before getNonEmptyLine is called; only the line-by-line path uses it.
     */
    private BufferedReader reader = null;
    /**
     * One-line lookahead: the last physical line read, held until the next line shows whether
     * continuation lines follow it.
     */
    private String pendingLine;

    /**
     * Returns the next logical line with folded continuation lines joined, or null at end of
     * input. A line starting with a space or tab is a continuation: its first character is dropped
     * and the rest is appended to the held line. Example: for "A", " b", "C" the first call holds
     * "A", joins " b" into "Ab", then reads "C", holds it and returns "Ab"; the next call reaches
     * end of input and returns "C". Blank lines end the current logical line and are otherwise
     * skipped.
     */
    protected String getNonEmptyLine() throws IOException {
        StringBuilder line = null;
        while (true) {
            String l = reader.readLine();
            if (l == null) {
                if (line != null) {
                    return line.toString();
                } else if (pendingLine != null) {
                    String heldLine = pendingLine;
                    pendingLine = null;
                    return heldLine;
                } else {
                    return null;
                }
            }

            if (l.length() == 0) {
                if (line != null) {
                    return line.toString();
                } else if (pendingLine != null) {
                    String heldLine = pendingLine;
                    pendingLine = null;
                    return heldLine;
                } else {
                    continue;
                }
            }

            // The first continuation starts the builder from the held line, so the held text and
            // every continuation end up in one string.
            if (l.charAt(0) == ' ' || l.charAt(0) == '\t') {
                if (line != null) {
                    line.append(l.substring(1));
                } else {
                    line = new StringBuilder();
                    line.append(pendingLine);
                    pendingLine = null;
                    line.append(l.substring(1));
                }
            } else if (pendingLine != null) {
                String heldLine = pendingLine;
                pendingLine = l;
                return heldLine;
            } else {
                // The new line is held; if a joined line was being built, that line is complete
                // and is returned.
                pendingLine = l;

                if (line != null) {
                    return line.toString();
                }
            }
        }
    }

    @Override
    protected VCard doInBackground(String... filePaths) {
        String filePath = filePaths[0];
        if (filePath == null || filePath.isEmpty()) {
            Log.e(logTag, "Contact file path is empty.");
            return null;
        }

        String vcfContent;
        StringBuilder photoStringBuilder = null;
        if (readFromFile) {
            try {
                reader = new BufferedReader(new FileReader(filePath));
                StringBuilder contentStringBuilder = new StringBuilder();
                String line;
                boolean isPhotoSeg = false;
                // The PHOTO property and any following lines without a colon go to
                // photoStringBuilder instead of the parsed content, so the parser never sees the
                // photo; the next line with a colon ends the photo segment.
                while ((line = getNonEmptyLine()) != null) {
                    if (line.contains("PHOTO;")) {
                        isPhotoSeg = true;
                    } else if (line.contains(":")) {
                        isPhotoSeg = false;
                    }
                    if (isPhotoSeg) {
                        if (photoStringBuilder == null) {
                            photoStringBuilder = new StringBuilder();
                        }
                        photoStringBuilder.append(line);
                    } else {
                        contentStringBuilder.append(line + "\n");
                    }
                    // Reading stops after the first card's END line, since only one card is used.
                    if (line.contains("END:VCARD")) {
                        break;
                    }
                }
                reader.close();
                vcfContent = contentStringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            vcfContent = MXFileUtil.readFileFromPath(filePath);
        }
        if (vcfContent == null) {
            Log.e(logTag, "Can not get VCF file content.");
            return null;
        }

        // first() gives the first card the library parsed, or null when the content holds none.
        VCard vCard = Ezvcard.parse(vcfContent).first();
        if (vCard == null) {
            Log.e(logTag, "VCard is null, can not parse VCF file content.");
            return null;
        }

        // The photo is decoded here only when its parameters declare Base64 encoding; otherwise
        // the card is returned without a photo.
        if (readFromFile && photoStringBuilder != null) {
            if (!(photoStringBuilder.toString().contains("ENCODING=BASE64")
                    || photoStringBuilder.toString().contains("ENCODING=B")
                    || photoStringBuilder.toString().contains("ENCODING=base64")
                    || photoStringBuilder.toString().contains("ENCODING=b"))) {
                return vCard;
            }

            // Everything from the first colon onward is taken as the Base64 payload.
            byte[] photoBytes = Base64.decodeBase64(photoStringBuilder.substring(photoStringBuilder.indexOf(":"), photoStringBuilder.length()).getBytes());
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            // If the bytes do not decode to an image, photoBytes keeps the raw decoded data and is
            // still added below. Images with a side over 360 are scaled by ImageUtil and
            // re-encoded, and both bitmaps are recycled because only the bytes are kept.
            if (photoBitmap != null) {
                if (photoBitmap.getWidth() > 360
                        || photoBitmap.getHeight() > 360) {
                    Bitmap zoomImage = ImageUtil.zoomImage(photoBitmap, 360, 360);
                    photoBytes = ImageUtil.bitmap2Bytes(zoomImage);
                    if (zoomImage != null)
                        zoomImage.recycle();
                }
            }
            if (photoBitmap != null)
                photoBitmap.recycle();

            vCard.addPhoto(new Photo(photoBytes, ImageType.JPEG));
        } else {
            // Here the parser kept the photo, so only the first photo is resized and replaced in
            // place with its original content type.
            List<Photo> photos = vCard.getPhotos();
            if (photos == null || photos.isEmpty() || photos.get(0).getData() == null) {
                return vCard;
            }

            Photo photo = photos.get(0);
            ImageType imageType = photo.getContentType();
            byte[] photoData = photo.getData();
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
            if (photoBitmap != null) {
                if (photoBitmap.getWidth() > 360 || photoBitmap.getHeight() > 360) {
                    Bitmap zoomImage = ImageUtil.zoomImage(photoBitmap, 360, 360);
                    photoData = ImageUtil.bitmap2Bytes(zoomImage);
                    photo.setData(photoData, imageType);
                    if (zoomImage != null)
                        zoomImage.recycle();
                }
            }

            if (photoBitmap != null)
                photoBitmap.recycle();
        }
        return vCard;
    }

    @Override
    protected void onPostExecute(VCard vCard) {
        super.onPostExecute(vCard);
        // The callback also runs when loading or parsing failed, and then receives null.
        if (callBack != null) {
            callBack.onLoadSuccess(vCard);
        }
    }

    /**
     * Called on the main thread with the loaded card, or null.
     */
    public interface CallBack {
        void onLoadSuccess(VCard vCard);
    }
}
