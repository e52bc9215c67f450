/*
 * Robolectric test that requests audio focus through AudioFocusHelper, takes the listener that was
 * registered from the shadow AudioManager, and feeds it focus changes by hand. It then checks how
 * each change reaches the AudioFocusListener.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    @Test
    public void focusChangesReachTheListenerAsDuckOrNot() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        final AudioFocusHelper helper = new AudioFocusHelper(context, new AudioFocusListener() {
            @Override
            public void onFocusGained() {
                events.add("gained");
            }

            @Override
            public void onFocusLost(final boolean canDuck) {
                events.add(canDuck ? "duck" : "lost");
            }
        });
        // The shadow records the last focus request, which is why the request has to succeed
        // before its listener can be read.
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        final AudioManager.OnAudioFocusChangeListener registered = shadowOf(
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss must arrive as lost, a transient loss that allows ducking as duck, and
        // a regain as gained, in that order.
        registered.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        registered.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        registered.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("[lost, duck, gained]", events.toString());
        // Also checks that the app_name string resource resolves in the test environment.
        assertEquals("Podcast 3417", context.getString(R.string.app_name));
    }
}
