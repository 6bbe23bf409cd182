package tv.danmaku.ijk.media;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.support.NetMonitor;

/**
 * Keeps one PlayerView per Activity. Fragments of the same activity that ask for a player get the
 * same view, and the activity's destroy releases it.
 */
public class PlayerHolder {

    private static final PlayerHolder INSTANCE = new PlayerHolder();

    private final Map<Context, PlayerView> players = new HashMap<>();

    public static PlayerHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the view already made for this context, or builds one. The context must be an
     * Activity, which PlayerView casts it to.
     */
    public synchronized PlayerView createPlayerView(Context context, String userId) {
        PlayerView playerView = players.get(context);
        if (playerView == null) {
            playerView = new PlayerView(context, new NetMonitor(), userId);
            players.put(context, playerView);
        }
        return playerView;
    }

    public synchronized PlayerView getPlayerView(Context context) {
        return players.get(context);
    }

    public synchronized void destroy(Context context) {
        release(players.remove(context));
    }

    public synchronized void destroyAll() {
        List<PlayerView> all = new ArrayList<>(players.values());
        players.clear();
        for (PlayerView playerView : all) {
            release(playerView);
        }
    }

    private void release(PlayerView playerView) {
        if (playerView == null) {
            return;
        }
        playerView.onDestroy();
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
    }
}
