/*
 * Requests and releases audio focus on the music stream and turns system focus changes into calls
 * on an AudioFocusListener. The same object is passed as the focus listener to both
 * requestAudioFocus and abandonAudioFocus, and the platform uses that listener to match the
 * release to the request.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(final Context context, final AudioFocusListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * duration is the focus-gain hint passed to the platform; the method returns true only when
     * focus is granted at once.
     */
    public boolean requestFocus(final int duration) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        if (listener != null) {
            // Permanent and transient loss both report that ducking is not allowed; any other
            // code, such as a transient gain, is ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
            }
        }
    }
}
