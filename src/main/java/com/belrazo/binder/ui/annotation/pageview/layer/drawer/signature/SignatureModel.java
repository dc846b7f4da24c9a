/*
 * Builds a signature image path at construction from the prefix, the SDK user id when one is set,
 * a millisecond timestamp and a suffix that tells initials from a full signature.
 * saveSignatureImage compresses a bitmap to a second, timestamp-named PNG under the same prefix,
 * recycles the bitmap, and copies that file onto the built path. getCloneSignatureFile then copies
 * the built path to a new random-named file. A clone therefore holds whatever the last save wrote
 * there. createTextImage is a standalone helper that renders text into a bitmap sized tightly
 * around it.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SignatureModel {
    private String signatureImgFile;
    private String filePrefix;

    /**
     * The prefix is used as a path start, so it should carry the directory. For example, prefix
     * "/d/sig", user id "u1", time 1000 and initials false give "/d/sig_u1_1000_sign.png". An
     * empty user id drops that part: "/d/sig_1000_sign.png".
     */
    public SignatureModel(String prefix, boolean initials) {
        this.filePrefix = prefix;
        StringBuffer sbf = new StringBuffer();

        sbf.append(filePrefix).append("_");
        if (!TextUtils.isEmpty(SdkFactory.getBinderSdk().getUserId())) {
            sbf.append(SdkFactory.getBinderSdk().getUserId()).append("_");
        }
        sbf.append(System.currentTimeMillis()).append(initials ? "_initials.png" : "_sign.png");
        signatureImgFile = sbf.toString();
        Log.i("SignatureModel", "SignatureModel: mSignatureImgFile={}", signatureImgFile);

    }

    /**
     * IOExceptions are only logged, so callers get no sign that a copy failed.
     */
    private void copyFile(String srcFilpath, String destFilepath) {
        try {
            File srcFile = new File(srcFilpath);
            File destFile = new File(destFilepath);
            FileUtilsCompat.copyFile(srcFile, destFile);
        } catch (IOException e) {
            Log.e("SignatureModel", "Error when copy file.", e);
        }
    }

    private void copyToImageFile(String srcFilepath) {
        copyFile(srcFilepath, signatureImgFile);
    }


    public String getCloneSignatureFile() {
        // No separator sits between prefix and UUID. The UUID keeps repeated clones apart even
        // within one millisecond, unlike the timestamp names.
        String cloneSignatureImgFile = filePrefix + UUID.randomUUID() + ".png";
        copyFile(signatureImgFile, cloneSignatureImgFile);
        return cloneSignatureImgFile;
    }

    /**
     * A null bitmap is a silent no-op. The bitmap is recycled here, so the caller must not draw it
     * afterwards.
     */
    public void saveSignatureImage(Bitmap bitmap) {
        if (bitmap == null) return;
        Log.i("SignatureModel", "saveSignatureImage: ");
        String uniqueIdentifier = System.currentTimeMillis() + "";
        String filepath = filePrefix + uniqueIdentifier + ".png";
        File file = new File(filepath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Copying runs after the bitmap is recycled; it works from the written file, not from the
        // bitmap.
        copyToImageFile(filepath);

    }

    public static Bitmap createTextImage(String text, Typeface font) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(120);        // text size in pixels
        textPaint.setColor(Color.BLACK);  // text color
        textPaint.setTextAlign(Paint.Align.LEFT);  // text align
        textPaint.setTypeface(font);

        // ascent() is negative, so the baseline lies that many pixels below the top. Height is
        // ascent plus descent, rounded: ascent -111.3 and descent 29.4 give baseline 111.3 and
        // height 141. The text must measure at least one pixel wide, since createBitmap rejects a
        // zero width.
        float baseline = -textPaint.ascent();
        int width = (int) (textPaint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);

        return image;
    }
}
