/*
 * Reads a text file bundled in the app's assets and returns its content as a String, in two ways:
 * getFromAssets reads it line by line and joins the lines, and readData reads the raw bytes in one
 * call. Both print and swallow failures instead of throwing, so on a missing or unreadable asset
 * getFromAssets returns an empty string and readData returns null.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;

import com.belrazo.util.IOUtilsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {

    public static String getFromAssets(Context context, String fileName) {
        String Result="";
        InputStreamReader inputReader =null;
        BufferedReader bufReader =null;
        try {
            inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) );
            bufReader = new BufferedReader(inputReader);
            String line="";
            StringBuffer buffer = new StringBuffer();
            // readLine strips line terminators and nothing is appended between lines, so a file
            // with the lines "a" and "b" comes back as "ab".
            while((line = bufReader.readLine()) != null){
                buffer.append(line);
            }
            Result = buffer.toString();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            IOUtilsCompat.closeQuietly(inputReader);
            IOUtilsCompat.closeQuietly(bufReader);
        }

        return Result;
    }

    /**
     * Decodes the bytes with the platform default charset and keeps line breaks as they are in the
     * file; returns null, not an empty string, when opening or reading fails.
     */
    public static String readData(Context context, String fileName) {
        String result = null;
        InputStream in = null;
        //Get the resources from the assets to be correlate with asset
        //file using InputStream
        try {
            //Open the asset file using open method and return InputStream
            in = context.getResources().getAssets().open(fileName);
            //Get the size of the file using available()
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            result = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
}
