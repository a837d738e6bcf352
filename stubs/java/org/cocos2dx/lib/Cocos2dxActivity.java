// Stand-in for the cocos2dx engine's activity, which belongs to the game: only its log switch.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public static boolean LOG_ENABLE = false;
}
