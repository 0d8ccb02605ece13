/*
 * Shows the upgrade screen. It derives a hashed device id and records that the screen was shown,
 * along with the store URL and background image tag. It then wires the background to
 * StoreClickListener and the close control to CloseClickListener, both carrying the same id.
 */
package com.landevia.cardboard;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.landevia.app.EventTracker;
import com.landevia.preview.jackwhite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class TransitionActivity extends Activity {
        /**
         * Each byte becomes two lowercase hex digits, so a 32-byte SHA-256 digest gives 64
         * characters. The formatter writes into the given Appendable, which is then returned.
         */
        private static Appendable toHex(byte [] digest, Appendable sb) {
            Formatter f = new Formatter(sb);
            for (int i = 0; i < digest.length; ++i) {
                f.format("%02x", digest[i]);
            }
            f.close();
            return sb;
        }

    /**
     * Every line read gets a trailing newline, so an id taken from the file carries that newline
     * into the hash.
     */
    private String readDeviceId() {
        // Uses the wlan0 MAC file contents when that file exists and can be read, otherwise
        // ANDROID_ID.
        String result = "";
        File wlanMacAddress = new File("/sys/class/net/wlan0/address");

        if (wlanMacAddress.exists()) {
            try {
                StringBuffer buf = new StringBuffer();
                @SuppressWarnings("resource")
                BufferedReader br = new BufferedReader(new FileReader(wlanMacAddress));
                String line = null;

                while ((line = br.readLine()) != null) {
                    buf.append(line + "\n");
                }

                br.close();
                result = buf.toString();
            } catch (IOException e) {
                // A read failure falls back to ANDROID_ID, just as a missing file does.
                result = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            result = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return result;
    }

    /**
     * Hashes the UTF-8 bytes of the id, and returns an empty string if the algorithm or encoding
     * is unavailable.
     */
    private String sha256Hex(String id) {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(id.getBytes("UTF-8"));

            result = toHex(md.digest(), new StringBuilder()).toString();
        } catch (NoSuchAlgorithmException nsaex) {
            nsaex.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition_activity);

        @SuppressWarnings("CanBeFinal")
        String id = readDeviceId();
        // Keeps the first 40 of the 64 hex digits, which is 160 bits.
        String zionDid = sha256Hex(id).substring(0, 40);

        String packageName = getPackageName();
        // store_url is looked up by name at runtime in this package's resources.
        int resId = getResources().getIdentifier("store_url", "string", packageName);
        String url = getString(resId);

        View backgroundImageView = findViewById(R.id.background);
        // The image URL is read from the background view's tag.
        String imageUrl = (String)backgroundImageView.getTag();

        EventTracker.track("show_app_upgrade", "url", url, "image", imageUrl, "zion_did", zionDid);

        // The background view doubles as the store button, so tapping the image opens the store.
        View storeButton = findViewById(R.id.background);
        storeButton.setOnClickListener(new StoreClickListener(this, url, zionDid));

        View closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new CloseClickListener(this, zionDid));
    }
}
