package com.dalvavex.video.income.view.premovie;

/**
 * The player's names for the view's callbacks: finished is onFinish, skipped is onSkip, and the
 * finish button is onExit. One listener serves both.
 */
public interface PreMovieListener extends PreMovieAdListener {
    void onExit();

    void onFinish();

    void onSkip();

    @Override
    default void onAdFinished() {
        onFinish();
    }

    @Override
    default void onAdSkipped() {
        onSkip();
    }

    @Override
    default void onFinishClicked() {
        onExit();
    }
}
