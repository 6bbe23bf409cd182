package com.dalvavex.video;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.home.HomeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/**
 * The start command, not a test (surefire's default names leave it out):
 * mvn -o -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server stand-in on 127.0.0.1 as the JVM's HTTP proxy, then the app as its process
 * starts (the manifest's Application, then MainActivity), runs the main looper until the home feed
 * has loaded, prints the channel tabs and the titles of the visible rows, and saves a PNG of the
 * window (path in -Dstart.png, else start-app.png in the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the Application starts, so the app reaches the stand-in from its first request
        server = AppServer.start().useAsHttpProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the window manager's part, which Robolectric leaves out: the window is shown, so the
        // image views in it (Fresco's) ask for their pictures
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        ListView list = null;
        for (int i = 0; i < 600 && (list == null || titles(list).isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            list = home.mPagerAdapter == null || home.mPagerAdapter.getCurrentFragment() == null ? null
                    : firstList(home.mPagerAdapter.getCurrentFragment().getView());
        }
        for (int i = 0; i < 40; i++) {
            // the covers are asked for after the rows
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> tabs = new ArrayList<>();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i).findViewById(R.id.tab_item_title)).getText().toString());
        }
        System.out.println("Channel tabs: " + tabs);
        System.out.println("Rows shown: " + (list == null ? "none" : titles(list)));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", new File(System.getProperty("java.io.tmpdir"), "start-app.png").getPath()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    private static ListView firstList(View root) {
        return root == null ? null : AppServerSupport.firstView(root, ListView.class);
    }

    /** The titles of the video rows the list shows now. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.video_title);
            if (title != null && title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
