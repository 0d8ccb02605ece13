/*
 * Splash step run after the logo fades. When the library has no first video, it shows a network or
 * no-video notice. Otherwise it may preload, then either skips to the goggles step or shows the
 * headphones prompt.
 */
package com.landevia.vr;

import com.landevia.app.Main;
import com.landevia.app.Network;
import com.landevia.preview.jackwhite.R;

final class HeadphonesPromptTask implements Runnable {
  private LogoTimeout logoTimeout;
  
  HeadphonesPromptTask(LogoTimeout logoTimeout)
  {
    this.logoTimeout = logoTimeout;
  }
  
  @Override
  public final void run()
  {
    SplashScene screen = this.logoTimeout.screen;
    // Looking down has left the splash for the player: no more steps.
    if (screen.app.currentScreen != screen)
    {
      return;
    }
    VideoEntry firstVideo = ((DemoVRApp)screen.app).library.getFirstVideo();
    if (firstVideo == null)
    {
      // Pending refresh tasks mean the videos may still arrive, so the empty library is shown as a
      // network problem rather than as no videos.
      if (((DemoVRApp)screen.app).library.hasRefreshTasks()) {
        screen.showNetworkNeeded();
      } else {
        screen.showNoVideo();
      }
    }
    else
    {
      // Preloading runs only on a connected, unmetered network.
      if ((Network.connected) && (!Network.metered) && 
        (firstVideo != null)) {
        ((DemoVRApp)screen.app).library.preloadNext();
      }
      String showHeadphones = screen.getString(R.string.showHeadphones);
      // Only the exact string "false" skips the prompt; any other value shows it.
      if (showHeadphones.equals("false"))
      {
        screen.showGogglesStep();
      }
      else
      {
        long now = System.currentTimeMillis();
        screen.logoPanel.setTextureUnit(R.drawable.headphones);
        // The icon starts at scale 4 and shrinks to 0.75 over 400 ms while fading in.
        screen.logoPanel.setScale(4.0F).scaleTo(0.75F, 0.75F, 0.75F, now, 400L);
        screen.logoPanel.fadeAlpha(1.0F, now, 400L);
        String headphonesMessage = screen.getString(R.string.headphones);
        screen.subtitlePanel.inflateText(headphonesMessage, R.layout.title);
        screen.subtitlePanel.fadeAlpha(1.0F, now, 400L);
        // HeadphonesDone runs 1.4 s later: the 400 ms animation plus about 1 s of hold.
        Main.postDelayed(new HeadphonesDone(screen), 1400L);
      }
    }
  }
}
