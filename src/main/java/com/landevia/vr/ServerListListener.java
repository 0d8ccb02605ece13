package com.landevia.vr;

import com.landevia.app.Observer;
import com.landevia.app.AppInfo;
import com.landevia.app.ServerFile;
import com.landevia.json.JsonObject;

import java.io.IOException;

/** Updates the library from a server catalog file once it is cached. */
final class ServerListListener implements Observer {
    /** the video library requesting the refresh */
    private VideoLibrary library;

    ServerListListener(VideoLibrary library) {
        this.library = library;
    }

    @Override
    public final void onChanged(Object changed) {
        ServerFile file = (ServerFile) changed;
        // Notifications that arrive before the file is cached are ignored.
        if (file.isCached()) {
            try {
                // A read failure leaves the library unchanged.
                JsonObject catalog = new JsonObject().parse(file.read());
                library.updateServerList(catalog);
            } catch (IOException e) {
                AppInfo.logger.warnException(e);
            }
        }
    }
}
