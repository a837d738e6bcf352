package com.privotec.publishingsdk.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublishingSDKFileUtils {
    private static final String TAG = PublishingSDKFileUtils.class.getSimpleName();

    public String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
