/*
 * Holds one process-wide clarity level. It is loaded from the "player" preference store when the
 * class initializes and written back on every set, and both accessors are synchronized on the
 * class.
 */
package tv.danmaku.ijk.media;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.EditorUtils;

public class Clarity {
    private static final String PLAYER_SP = "player";
    private static final String KEY_CLARITY = "key_clarity";
    public static final int CLARITY_NORMAL = 0;
    public static final int CLARITY_AUTO = 1;
    public static final int CLARITY_HIGH = 2;
    public static final int CLARITY_SAVING = 3;

    /**
     * Falls back to CLARITY_NORMAL when nothing is stored. The Integer cast relies on
     * EditorUtils.get returning the stored type of an int default.
     */
    private volatile static int clarity = (Integer) EditorUtils
            .get(PLAYER_SP, AppContextHolder.getContext(), KEY_CLARITY, CLARITY_NORMAL);

    public synchronized static int getClarity() {
        return clarity;
    }

    public synchronized static void setClarity(int value) {
        clarity = value;
        EditorUtils.put(PLAYER_SP, AppContextHolder.getContext(), KEY_CLARITY, clarity);
    }

}
