/*
 * File helpers for the SDK: read a stream or a file fully as UTF-8 text, write text to a file,
 * create folders and test whether a path exists.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublishingSDKFileUtils {
    private static final String TAG = PublishingSDKFileUtils.class.getSimpleName();

    public String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Reads in 4 KB chunks until the end of the stream and decodes only at the end. This keeps
        // multi-byte characters that are split across chunks intact.
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }

    public boolean makeDir(String path) {
        // mkdirs returns false when the folder already exists, as well as when it cannot be made.
        return new File(path).mkdirs();
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public String getStringFromFile(String path) {
        try {
            return convertStreamToString(new FileInputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "getStringFromFile " + path + ": " + e.getMessage());
            // null signals a file that is missing or unreadable.
            return null;
        }
    }

    /**
     * Writes the string to the file, making its folder when missing.
     */
    public boolean saveStringToFile(String path, String content) {
        File file = new File(path);
        // Any missing parent folders are created before the file is opened for writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveStringToFile " + path + ": " + e.getMessage());
            return false;
        }
    }
}
