/*
 * Broadcasts a playing or not-playing flag to listeners kept in one static list shared by the
 * whole process. Every method locks that list, so registration and dispatch from different threads
 * do not interleave.
 */
package com.dalvavex.video.widget.video;

import java.util.ArrayList;

public class PlayerStateDispatcher {
    private static final ArrayList<StateListener> listeners = new ArrayList<>();

    public interface StateListener {
        void onStateChanged(boolean isPlaying);
    }

    public static void addListener(StateListener listener) {
        synchronized (listeners) {
            // Registering the same listener twice (by equals) is ignored, so it is notified once
            // per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(StateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public static void notifyStateChanged(boolean isPlaying) {
        synchronized (listeners) {
            // Listeners run while the lock is held. Adding or removing a listener from inside
            // onStateChanged would change the list mid-iteration and throw
            // ConcurrentModificationException.
            for (StateListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(isPlaying);
                }
            }
        }
    }

    public static void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
