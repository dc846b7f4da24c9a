/*
 * Generates a QR bitmap from text with ZXing's writer, and starts the capture screen to read one;
 * the module keeps no state between calls.
 */
package com.belrazo.qrscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.belrazo.spi.module.QRScannerModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The QR module: draws a QR code with ZXing and scans one on the capture screen (QRCaptureActivity), whose result
 * reaches the fragment's onActivityResult with the text under the "result" extra.
 */
class QRScannerModuleImpl implements QRScannerModule {

    @Override
    public Bitmap generate(String content, int size) {
        BitMatrix matrix;
        try {
            // Encoding errors become IllegalArgumentException, so callers see bad content as an
            // unchecked failure.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // The bitmap takes the matrix's own width and height, not size. Pixels go row by row: with
        // width 200, module (3, 2) lands at index 2*200+3 = 403.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public void scan(Fragment fragment, int requestCode) {
        // The request code comes back unchanged with the activity result.
        fragment.startActivityForResult(new Intent(fragment.getContext(), QRCaptureActivity.class), requestCode);
    }
}
