package com.dalvavex.video.income.view.premovie;

/**
 * What PreMovieIncomeView tells its host: the ad ran out, was skipped, asked for a replay, or
 * the finish button was pressed.
 */
public interface PreMovieAdListener {
    void onAdFinished();

    void onAdSkipped();

    void onReplay();

    void onFinishClicked();
}
