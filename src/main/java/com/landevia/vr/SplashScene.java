/*
 * Runs the startup sequence: an animated logo, then optional goggles and trigger hints, then a
 * wait for the video library to refresh. After that come update, metered-network, network-needed
 * and compatibility dialogs before the intro screen opens with the first video. Later steps are
 * scheduled with Main.postDelayed or handed to dialog listeners, and the step methods return early
 * once the app's current screen is no longer this scene. Looking down starts playback directly.
 */
package com.landevia.vr;

import android.os.Build;

import com.landevia.app.AppInfo;
import com.landevia.app.EventTracker;
import com.landevia.app.Main;
import com.landevia.app.Network;
import com.landevia.app.Preferences;
import com.landevia.app.RemoteConfig;
import com.landevia.preview.jackwhite.R;

public final class SplashScene extends Scene {
  /**
   * Creation time; the 20-second library timeout in showStep is measured from here, so it includes
   * the splash animations.
   */
  final long startTime = System.currentTimeMillis();
  PanelNode logoPanel = new PanelNode();
  PanelNode subtitlePanel;
  boolean librarySourcesAdded;

  public SplashScene(DemoVRApp app) {
    super(app);
    // Both panels start hidden at 4/3 scale; the logo sits at depth -4 and the subtitle sits 0.8
    // lower at depth -3.8.
    logoPanel.setScale(1.3333334f).translateYZ(0, 0, -4).setAlpha(0);
    subtitlePanel = new PanelNode();
    subtitlePanel.setScale(1.3333334f).translateYZ(0, -0.8f, -3.8f).setAlpha(0);
    // On the moonlight SDK the panels go into the world scene, otherwise into the camera scene.
    if (AppInfo.sdkName.equals("moonlight")) {
      app.worldScene.addNode(logoPanel);
      app.worldScene.addNode(subtitlePanel);
    } else {
      app.cameraScene.addNode(logoPanel);
      app.cameraScene.addNode(subtitlePanel);
    }

    /* Fade in logo and zoom out */
    long t = System.currentTimeMillis();
    logoPanel.setTextureUnit(R.drawable.jaunt_medium);
    // The logo jumps to scale 3 and shrinks to 0.75 over 400 ms while fading in.
    logoPanel.setScale(3).scaleTo(0.75f, 0.75f, 0.75f, t, 400).
      fadeAlpha(1, t, 400);

    /* Advance until network check */
    Main.postDelayed(new LogoTimeout(this), 1400);
  }

  final void showStep(final int step) {
    // Looking down has left the splash for the player: no more steps.
    if (app.currentScreen != this) {
      return;
    }
    // While connected, a library that has never updated but still has refresh tasks is polled.
    // Step 0 shows the connecting text and schedules the retry after 400 ms, and later steps
    // schedule it after 200 ms until the timeout.
    if (Network.connected) {
      /* Check network and verify library attributes */
      if (((DemoVRApp)app).library.lastUpdateTime == 0 &&
        ((DemoVRApp)app).library.hasRefreshTasks()) {
        if (step == 0) {
          logoPanel.setText(getString(R.string.connecting));
          logoPanel.fadeAlpha(1, System.currentTimeMillis(), 400);
        }
        /* Give up after 20 seconds without a library refresh */
        if (step > 0 && System.currentTimeMillis() - startTime > 20000) {
          logoPanel.setText(getString(R.string.service_down));
          logoPanel.fadeAlpha(1, System.currentTimeMillis(), 400);
          Main.postDelayed(new ServiceDownTask(this), 1000);
        } else {
          /* Retry, waiting longer on the first pass */
          Main.postDelayed(new RetryCheck(this, step), step == 0 ? 400 : 200);
        }
      } else {
        // Only later steps fade the logo out over 500 ms; step 0 leaves it as it is.
        if (step > 0) {
          logoPanel.fadeAlpha(0, System.currentTimeMillis(), 500);
        }
        // The flag is cleared before the dialog opens, so a later showStep call does not prompt
        // again unless the flag is set anew.
        if (((DemoVRApp)app).updateAvailable) {
          ((DemoVRApp)app).updateAvailable = false;
          ((DemoVRApp)app).showDialog(
            getString(R.string.update_available), R.layout.dialog, new UpdateAcceptListener(this), new UpdateDeclineListener(this));
        } else {
          checkNetworkUsage();
        }
      }
    } else {
      // Offline, a fully downloaded library goes straight to the compatibility check and skips the
      // metered-network warning; otherwise the network-needed dialog opens.
      if (((DemoVRApp)app).library.isAllDownloaded()) {
        /* Continue if all downloaded */
        checkCompatibility();
      } else {
        if (step > 0) {
          logoPanel.fadeAlpha(0, System.currentTimeMillis(), 500);
        }
        /* Request network connection */
        showNetworkNeeded();
      }
    }
  }

  final void showNoVideo() {
    ((DemoVRApp)app).showDialog(
      getString(R.string.no_video_found), R.layout.dialog, new NoVideoPositive(this), new NoVideoNegative(this));
  }

  final void showGogglesStep() {
    if (app.currentScreen != this) {
      return;
    }
    String show = getString(R.string.showGoggles);
    // A string resource of "false" skips the goggles hint and goes straight to the trigger step,
    // which in the same way falls through to showStep(0).
    if (show.equals("false")) {
      showTriggerStep();
    } else {
      // Same zoom-in as the splash logo but starting from scale 4. The subtitle fades in with it,
      // and GogglesDone is posted 1400 ms later.
      long t = System.currentTimeMillis();
      logoPanel.setTextureUnit(R.drawable.goggles);
      logoPanel.setScale(4).scaleTo(0.75f, 0.75f, 0.75f, t, 400).
        fadeAlpha(1, t, 400);

      subtitlePanel.inflateText(getString(R.string.headset), R.layout.title);
      subtitlePanel.fadeAlpha(1, t, 400);

      Main.postDelayed(new GogglesDone(this), 1400);
    }
  }

  final void showNetworkNeeded() {
    ((DemoVRApp)app).showDialog(
      getString(R.string.network_needed), R.layout.dialog, new NetworkPositive(this), new NetworkNegative(this));
  }

  final void showTriggerStep() {
    if (app.currentScreen != this) {
      return;
    }
    String show = getString(R.string.showTrigger);
    if (show.equals("false")) {
      showStep(0);
    } else {
      long t = System.currentTimeMillis();
      logoPanel.setTextureUnit(R.drawable.trigger);
      logoPanel.setScale(4).scaleTo(0.75f, 0.75f, 0.75f, t, 400).
        fadeAlpha(1, t, 400);

      subtitlePanel.inflateText(getString(R.string.trigger), R.layout.title);
      subtitlePanel.fadeAlpha(1, t, 400);

      Main.postDelayed(new TriggerDone(this), 1400);
    }
  }

  @Override final void onLookDown() {
    /* Start playback immediately */
    ((DemoVRApp)app).startPlayback();
  }

  /**
   * The usage warning appears only when connected on a metered network with videos still to
   * download; every other case continues to the compatibility check.
   */
  final void checkNetworkUsage() {
    /* Check for warning on metered connection */
    if (Network.connected && Network.metered &&
      !((DemoVRApp)app).library.isAllDownloaded()) {
      ((DemoVRApp)app).showDialog(
        getString(R.string.network_usage), R.layout.dialog, new UsagePositive(this), new UsageNegative(this));
    } else {
      checkCompatibility();
    }
  }

  final void checkCompatibility() {
    // The last check time is stored under "compat", and the default 0 makes the first launch
    // always check.
    long compatTime = Preferences.instance.getLong("compat", 0);
    long now = System.currentTimeMillis();
    /* Check compatibility every 24 hours */
    if (now - compatTime > 86400000) {
      // The time is saved before checking, so the incompatible dialog appears at most once per 24
      // hours (86400000 ms); within that window showWelcome runs even on an incompatible model.
      Preferences.instance.put("compat", now);
      boolean compatible = RemoteConfig.instance.isCompatible();
      boolean trial = RemoteConfig.isTrial();
      // When isTrial is true, the dialog is skipped even for an incompatible model.
      if (!compatible && !trial) {
        /* Track incompatible models */
        EventTracker.track("compatibility", "model", Build.MODEL);
        // The {model} and {version} placeholders are filled with the device model and the display
        // version.
        String message = getString(R.string.incompatible).
          replace("{model}", Build.MODEL).replace("{version}", AppInfo.displayVersion);
        ((DemoVRApp)app).showDialogWithActions(message, R.layout.dialog,
          new IncompatiblePositive(this), new IncompatibleNegative(this), new IncompatibleNeutral(this));
      } else {
        showWelcome();
      }
    } else {
      /* Check every 24 hours */
      showWelcome();
    }
  }

  final void showWelcome() {
    String message = getString(R.string.welcome);
    String version = AppInfo.displayVersion;
    // Appends "a" to the displayed version when isAtmosCompatible is true, and a library title, if
    // present, is prepended on its own line.
    if (RemoteConfig.instance.isAtmosCompatible()) {
      version += "a";
    }
    message = message.replace("{version}", version);
    String title = ((DemoVRApp)app).library.attributes.getString("title");
    if (title != null) {
      message = title + "\n" + message;
    }
    /* Load the first video entry */
    VideoLibrary lib = ((DemoVRApp)app).library;
    VideoEntry entry = lib.getFirstVideo();
    // With no first video, the no-video dialog replaces the intro screen.
    if (entry == null) {
      showNoVideo();
    } else {
      VideoPlayer player = ((DemoVRApp)app).videoPlayer;
      boolean allDownloaded = lib.isAllDownloaded();
      ((DemoVRApp)app).showDialogScreen(new IntroScreen(
        this, app, message, R.layout.intro, null, null, null, allDownloaded, lib, player, entry));
    }
  }
}
