/*
 * Checks the network monitor by changing the network the shadow ConnectivityManager reports,
 * sending the connectivity broadcast and running the main looper so the receiver handles it. An
 * observer records each state it is told, and NetUtils is queried on the same state. The order
 * set-state, broadcast, idle matters: the receiver reads the network only when the looper runs it,
 * so the state must be in place before the broadcast.
 */
package com.dalvavex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvavex.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * NetworkMonitor registers its receiver once, with the application of the test that first makes
 * it; its own instrumentation config gives this test a fresh sandbox, so that is this test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalvavex.net")
public class NetworkMonitorTest {
    /**
     * The test application, also handed to AppContextHolder so NetUtils and NetworkMonitor read
     * from it.
     */
    private Context context;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        // Shadowed by Robolectric, so the active network it reports is whatever setActive last put
        // in.
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only changes what getActiveNetworkInfo returns; no broadcast is sent, so observers hear
     * nothing until broadcast runs.
     */
    private void setActive(NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Builds a NetworkInfo whose detailed and plain states both match connected, with subtype 0
     * and marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private void broadcast(NetworkInfo active) {
        setActive(active);
        // Robolectric delivers the broadcast on the main looper, so the idle below is what
        // actually runs the receiver.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void observersHearConnectivityChanges() {
        setActive(network(ConnectivityManager.TYPE_WIFI, true));
        // Before any broadcast, NetUtils reads the shadow state directly: Wi-Fi connected, mobile
        // data not.
        assertTrue(NetUtils.isNetworkConnected(true));
        assertTrue(NetUtils.isWifiConnected(false));
        assertFalse(NetUtils.isMobileDataConnected());

        final List<Boolean> seen = new ArrayList<>();
        NetworkMonitor.NetworkChangeListener observer = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkStatusChanged(boolean isConnected) {
                seen.add(isConnected);
            }
        };
        // told the current state at once
        NetworkMonitor.getInstance().registerObserver(observer);
        // One entry, true, comes from registration alone, before any broadcast.
        assertEquals("[true]", seen.toString());

        broadcast(network(ConnectivityManager.TYPE_WIFI, true));
        broadcast(network(ConnectivityManager.TYPE_WIFI, true));
        // still connected, but over another network type
        broadcast(network(ConnectivityManager.TYPE_MOBILE, true));
        assertTrue(NetUtils.isMobileDataConnected());
        broadcast(null);
        // Five states reach the monitor (registration plus four broadcasts) but four entries are
        // expected; the last is the null network, so exactly one of the three connected broadcasts
        // adds nothing.
        assertEquals("[true, true, true, false]", seen.toString());
        assertFalse(NetUtils.isNetworkConnected());
        // With no active network the type is -1 and the type name falls back to the fixed text
        // below.
        assertEquals(-1, NetUtils.getActiveNetworkType(context));
        assertEquals("unknown network type", NetUtils.getNetworkTypeName());

        NetworkMonitor.getInstance().removeObserver(observer);
        broadcast(network(ConnectivityManager.TYPE_WIFI, true));
        // Removed, the observer is not told of the new Wi-Fi state, yet NetUtils still sees the
        // connection.
        assertEquals(4, seen.size());
        assertTrue(NetUtils.isNetworkConnected());
    }
}
