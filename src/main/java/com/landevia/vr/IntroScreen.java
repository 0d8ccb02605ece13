/*
 * Dialog screen that reports video download progress from a VideoLibrary and, on the primary
 * action, hands off to the video player. After construction the superclass drives it: onPoll
 * refreshes the progress text and bar, onTimeout leaves through the goodbye screen, and onPrimary
 * pops this screen with DownloadStartTask. That task pushes the player, which plays the intro
 * video. In quiet mode the progress widgets are hidden and never updated.
 */
package com.landevia.vr;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

final class IntroScreen extends DialogScreen {
  private TextView progressText;
  private ProgressBar progressBar;
  private boolean quiet;
  private VideoLibrary library;
  final VideoPlayer player;
  final VideoEntry video;

  IntroScreen(SplashScene splash, AppDelegate delegate, String message, int layout, Runnable onPrimary, Runnable onSecondary, Runnable onTertiary, boolean quiet, VideoLibrary library, VideoPlayer player, VideoEntry video) {
    super(delegate, message, layout, null, null, null);
    this.quiet = quiet;
    this.library = library;
    this.player = player;
    this.video = video;
    // DialogScreen's constructor ran these before the fields above were set.
    onShow();
    refreshText();
  }

  @Override
  protected final void onShow() {
    // Looks up the progress widgets in the inflated view; refreshText relies on these fields being
    // set first.
    progressText = (TextView) view.findViewById(com.landevia.preview.jackwhite.R.id.progress_text);
    progressBar = (ProgressBar) view.findViewById(com.landevia.preview.jackwhite.R.id.progress_bar);
    if (quiet) {
      progressText.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.INVISIBLE);
    } else {
      // The bar runs from 0 to 1000, so percent times ten keeps one decimal, e.g. 42.5% becomes
      // 425.
      progressBar.setMax(1000);
    }
  }

  @Override
  protected final void refreshText() {
    // Without a library, or in quiet mode, only the superclass refresh runs.
    if (!quiet && library != null) {
      float percent = library.getProgress();
      log.debug("percent %f%%", percent);
      // At 100% or more the completion text replaces the counter and the bar is hidden.
      if (percent >= 100.0f) {
        progressText.setText(getString(com.landevia.preview.jackwhite.R.string.download_complete));
        progressBar.setVisibility(View.INVISIBLE);
      } else {
        int totalVideos = library.getCount();
        if (totalVideos <= 1) {
          // With zero or one video only the percent is shown; the int cast truncates, so 99.9
          // shows as 99.
          progressText.setText(String.format(getString(com.landevia.preview.jackwhite.R.string.download_progress), (int) percent));
        } else {
          int downloadedVideos = library.getDownloadedCount();
          // The middle number is one past the downloaded count, e.g. 1 downloaded of 3 shows as 2
          // of 3.
          progressText.setText(String.format(getString(com.landevia.preview.jackwhite.R.string.download_progress_multi), (int) percent, downloadedVideos + 1, totalVideos));
        }
        progressBar.setProgress((int) (percent * 10.0f));
      }
      // Runs on every non-quiet refresh, including after completion.
      library.preloadNext();
    }
    super.refreshText();
  }

  @Override
  protected final void onTimeout() {
    app.showGoodbye();
  }

  @Override
  protected final void onPoll() {
    // Quiet screens skip polling entirely, so even the superclass refresh runs only from the
    // constructor.
    if (!quiet) {
      refreshText();
    }
  }

  @Override
  protected final void onPrimary() {
    // The follow-up task pushes the player and starts the intro video after this screen is popped.
    app.popScreen(new DownloadStartTask(this));
  }
}
