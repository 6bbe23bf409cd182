/*
 * Hosts the home fragment in a transparent window and passes activity results and key presses on
 * to it. A back press first goes to the player kept for this activity; if the player does not
 * consume it, the app exits by stopping the local server, clearing the global mute and finishing.
 * On destroy, this activity's player is released from the shared PlayerHolder.
 */
package com.dalvavex.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.video.base.BaseFragmentActivity;
import com.dalvavex.video.player.LocalServerManager;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public class MainActivity extends BaseFragmentActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected boolean shouldSkipStat() {
        return true;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSPARENT);
        setScrollbackEnabled(false);
        setContentView(R.layout.activity_main);
        onResumeStat();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onResumeStat(){
        onPauseStat();
    }

    private void onPauseStat(){
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return the newest launch
        // intent instead of the first one.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The details page is started from the activity, so its result is handed to the home page,
        // which passes it on to the list shown.
        Fragment home = getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        // The fragment may be missing, for example before the layout is set, so the result is
        // passed on only when it is found.
        if (home != null) {
            home.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Player state is kept per activity in the shared PlayerHolder, so it is released here
        // before the activity itself is destroyed.
        PlayerHolder.getInstance().destroy(this);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The event is reported on every back press, including one that the player then consumes.
        StatReporter.onEvent(this, "scream_home_back", "click_home_back");
        final PlayerView wmPlayer = PlayerHolder.getInstance().getPlayerView(this);
        // A true result means the player handled the press and the activity stays open; with no
        // player, or a false result, the app exits.
        if (wmPlayer != null && wmPlayer.onBackPressed()) {
            return;
        } else {
            exitApp();
        }
    }

    /**
     * Stops the local server and resets the global mute before finishing, because both are static
     * state that is not tied to this activity.
     */
    private void exitApp() {
        LocalServerManager.destroyLocalServer();
        PlayerView.setGlobalMute(false);
        this.finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Fragment home = getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        // The home fragment gets the key first only if it implements VideoListCallback; a true
        // result stops the event, otherwise default handling runs.
        if (home instanceof VideoListCallback && ((VideoListCallback) home).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



}
