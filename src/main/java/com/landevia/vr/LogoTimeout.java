/*
 * Reposts itself each second while the splash logo shows, until remote config and the video
 * library are ready or the waits run out. It then fades the logo and schedules
 * HeadphonesPromptTask.
 */
package com.landevia.vr;

import android.os.Environment;

import com.landevia.app.Main;
import com.landevia.app.Network;
import com.landevia.app.RemoteConfig;
import com.landevia.preview.jackwhite.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

final class LogoTimeout implements Runnable {
    final SplashScene screen;

    LogoTimeout(SplashScene screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        // Waits for remote config only while connected and within 15 s of the splash start; when
        // offline it goes straight on.
        if ((RemoteConfig.instance.loadedAt == 0L) && (Network.connected) && (System.currentTimeMillis() - this.screen.startTime < 15000L)) {
            Main.postDelayed(this, 1000L);
            return;
        }

        // librarySourcesAdded makes the catalog refresh and directory scans run once across reposts.
        if (!this.screen.librarySourcesAdded) {
            this.screen.librarySourcesAdded = true;
            String catalogName = this.screen.getString(R.string.catalog);
            if (catalogName.length() > 0) {
                ((DemoVRApp)this.screen.app).library.scheduleRefresh(catalogName);
            }
            String dirList = this.screen.getString(R.string.directories);
            if (dirList.length() > 0) {
                // The directories string is comma-separated, and each name is resolved under
                // external storage, e.g. "a,b" scans two folders.
                List<String> dirs = Arrays.asList(dirList.split(","));
                for (String dirName : dirs) {
                    File dir = new File(Environment.getExternalStorageDirectory(), dirName);
                    ((DemoVRApp)this.screen.app).library.scanDirectory(dir);
                }
            }
        }
        // The library wait uses the same startTime, so the whole splash wait ends by 20 s even if
        // config took the full 15 s.
        if ((((DemoVRApp)this.screen.app).library.lastUpdateTime == 0L) && (Network.connected) && (System.currentTimeMillis() - this.screen.startTime < 20000L)) {
            Main.postDelayed(this, 1000L);
            return;
        }
        this.screen.logoPanel.fadeAlpha(0.0F, System.currentTimeMillis(), 500L);
        // The 500 ms delay matches the logo fade-out.
        Main.postDelayed(new HeadphonesPromptTask(this), 500L);
    }
}
