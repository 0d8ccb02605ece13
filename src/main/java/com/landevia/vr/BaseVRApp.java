/*
 * Adds a video player and library, created after the base onCreate, plus the app's exit and
 * restart paths. showGoodbye either offers a pending update first or, only once, shows a farewell
 * toast, flushes uploads and finishes the provider 2 s later.
 */
package com.landevia.vr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;
import com.landevia.app.UploadManager;
import com.landevia.preview.jackwhite.R;

public class BaseVRApp
  extends AppDelegate
{
  VideoLibrary library;
  VideoPlayer videoPlayer;
  /**
   * Makes the farewell path run at most once per instance.
   */
  private boolean goodbyeShown;
  
  public BaseVRApp(Activity activity, VRProvider provider)
  {
    super(activity, provider);
  }
  
  @Override
  public void onCreate(Intent intent)
  {
    super.onCreate(intent);
    this.videoPlayer = new VideoPlayer(this);
    this.library = new VideoLibrary(this.activity, "jaunt");
  }

  void handleUri(Uri uri) {}

  @Override
  public void finish()
  {
    this.library.cancelRefreshTasks();
    super.finish();
  }

  @Override
  final void showGoodbye()
  {
    log.info("goodbye");
    // Accepting runs UpdateLaunchTask. A timeout runs GoodbyeTask, which re-enters here with the
    // flag now cleared and so takes the farewell path.
    if (this.updateAvailable)
    {
      this.updateAvailable = false;
      Runnable update = new UpdateLaunchTask(this);
      Runnable goodbye = new GoodbyeTask(this);
      showDialog(getString(R.string.update_available), R.layout.dialog, update, goodbye);
    }
    else if (!this.goodbyeShown)
    {
      this.goodbyeShown = true;
      String text = getString(R.string.goodbye);
      // An empty goodbye string means no toast and no fade, but uploads are still flushed and the
      // provider still finishes after 2 s.
      int timeout = 0;
      if (text.length() > 0) {
        timeout = 2000;
      }
      if (text.length() > 0)
      {
        String goodbyeText = text.replace("{version}", AppInfo.displayVersion);
        // Backdrop and world colour fade to 0 over half the timeout, 1 s, while the 2 s toast
        // shows.
        this.backdropScene.fadeColor(0.0F, System.currentTimeMillis(), timeout / 2);
        this.worldScene.fadeColor(0.0F, System.currentTimeMillis(), timeout / 2);
        showTimedToast(goodbyeText, 2.0F);
      }
      UploadManager.forceFlush(true);
      Main.postDelayed(new FinishTask(this), 2000L);
    }
  }

  /**
   * The relaunch uses the package's launch intent in a new task with CLEAR_TOP; the alarm must be
   * set before System.exit ends the process.
   */
  public final void restartApp()
  {
    log.debug("restart");
    Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage(AppInfo.packageName);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 2830842, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager alarmManager = (AlarmManager)this.activity.getSystemService(Context.ALARM_SERVICE);
    // The alarm relaunches the app 1 s after this process exits.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, pendingIntent);
    System.exit(0);
  }
}
