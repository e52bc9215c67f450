/*
 * Stand-in for the ad service's banner view (not rebuilt): it fetches nothing and answers every
 * load, on the main thread, that no ad came.
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private boolean paused;

    private final Runnable noAd = new Runnable() {
        @Override
        public void run() {
            if (listener != null && !paused) {
                listener.a(e.NO_FILL);
            }
        }
    };

    public AdView(final Context context) {
        super(context);
    }

    public void setAdListener(final c_2 listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing: each load only posts a no-fill answer to the listener, where the ad service
     * would request an ad.
     */
    public void loadAd() {
        handler.post(noAd);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stopLoading() {
        handler.removeCallbacks(noAd);
    }

    public void destroy() {
        stopLoading();
        listener = null;
    }
}
