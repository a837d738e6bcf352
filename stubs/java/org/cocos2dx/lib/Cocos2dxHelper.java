// Stand-in for the cocos2dx engine's helper, which belongs to the game: it keeps the sound effects it is asked
// to play (played) and plays nothing.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxHelper {
    public static final List<String> played = new CopyOnWriteArrayList<String>();

    public static int playEffectWithPitch(String path, float pitch, float pan, float gain, int loop) {
        played.add(path);
        return played.size();
    }
}
