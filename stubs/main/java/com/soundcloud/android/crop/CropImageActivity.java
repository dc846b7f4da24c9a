/*
 * Stand-in for android-crop's CropImageActivity (its interactive crop screen is not rebuilt): crops the source
 * image to the requested aspect ratio around its centre, scales it down to the maximum size, writes it as a JPEG
 * to the output Uri and returns that Uri (RESULT_OK), or RESULT_CANCELED when the image cannot be read or written.
 * The manifest must declare it, as the library's own activity.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(request.getData())) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null || output == null) {
                throw new IOException("cannot read " + request.getData());
            }
            Bitmap cropped = crop(source, request.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(Crop.EXTRA_ASPECT_Y, 0),
                    request.getIntExtra(Crop.EXTRA_MAX_X, 0), request.getIntExtra(Crop.EXTRA_MAX_Y, 0));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    static Bitmap crop(Bitmap source, int aspectX, int aspectY, int maxX, int maxY) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min((float) maxX / w, (float) maxY / h);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return result;
    }
}
