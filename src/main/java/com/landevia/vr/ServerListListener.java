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

    ServerListListener(VideoLibrary paramVideoLibrary) {
        library = paramVideoLibrary;
    }

    @Override
    public final void onChanged(Object paramObject) {
        ServerFile localServerFile = (ServerFile) paramObject;
        // Notifications that arrive before the file is cached are ignored.
        if (localServerFile.isCached()) {
            try {
                // A read failure leaves the library unchanged.
                JsonObject localJsonObject = new JsonObject().parse(localServerFile.read());
                library.updateServerList(localJsonObject);
            } catch (IOException localIOException) {
                AppInfo.logger.warnException(localIOException);
            }
        }
        return;
    }
}
