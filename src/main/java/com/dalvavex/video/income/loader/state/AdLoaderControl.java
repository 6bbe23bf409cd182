package com.dalvavex.video.income.loader.state;

/**
 * Minimal control surface: request a number of ads, or tear down.
 */
public interface AdLoaderControl {
    void loadAds(int count);
    void destroy();
}
