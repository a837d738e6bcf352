// Stand-in for the Android support library's ContextCompat (android.support.v4), which no registry here serves:
// it hands on to the framework's own call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
