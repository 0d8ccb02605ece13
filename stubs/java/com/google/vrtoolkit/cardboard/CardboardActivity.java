// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): the activity base. It passes
// resume/pause to its CardboardView, ends the view's loop on destroy and turns the viewer trigger
// (pullTrigger, there is no magnet or button sensing here) into onCardboardTrigger. Insertion into a
// viewer is never detected, so onInsertedIntoCardboard is only called by whoever calls it.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

public class CardboardActivity extends Activity {
    private CardboardView cardboardView;
    private int volumeKeysMode;

    public void setCardboardView(CardboardView cardboardView) {
        this.cardboardView = cardboardView;
    }

    public CardboardView getCardboardView() {
        return cardboardView;
    }

    /** Kept only: with no viewer detection, volume keys always reach the activity. */
    public void setVolumeKeysMode(int mode) {
        volumeKeysMode = mode;
    }

    public int getVolumeKeysMode() {
        return volumeKeysMode;
    }

    public void onCardboardTrigger() {
    }

    public void onInsertedIntoCardboard(CardboardDeviceParams cardboardDeviceParams) {
    }

    public void onRemovedFromCardboard() {
    }

    /** Fires the viewer trigger, as the viewer's button would: onCardboardTrigger on the UI thread. */
    public void pullTrigger() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCardboardTrigger();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cardboardView != null) {
            cardboardView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (cardboardView != null) {
            cardboardView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (cardboardView != null) {
            cardboardView.shutdown();
        }
        super.onDestroy();
    }
}
