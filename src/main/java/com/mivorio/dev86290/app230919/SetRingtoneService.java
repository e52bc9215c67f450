/*
 * Runs on IntentService's worker thread, one intent at a time. It reads the item, folder and sound
 * type from prefixed extras, creates a media-store entry and copies the audio bytes into it. It
 * then sets that entry as the default for the type and broadcasts the outcome with the type
 * attached.
 */
package com.mivorio.dev86290.app230919;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an item's audio (a bundled asset, or the file its URI names) into the media store and
 * makes it the ringtone, notification or alarm sound. It answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix for both the action names and the extra keys, so senders and receivers must use the
     * full prefixed strings.
     */
    private static final String PREFIX = "com.mivorio.dev86290.app230919.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type defaults to the ringtone.
        final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The answer starts as ERROR and is replaced only after the copy and the default setting
        // both succeed, so a missing item or any failure broadcasts ERROR.
        Intent answer = new Intent(PREFIX + "ERROR");
        if (item != null) {
            try {
                // Alarm goes to the Alarms folder, notification to Notifications, and any other
                // type, ringtone included, to Ringtones.
                final String dirName = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
                        : (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                        : Environment.DIRECTORY_RINGTONES;
                final String uri = item.getUri();
                // The media store places the file itself: it is named and then written through
                // the entry's own stream (its _data can't be set).
                final ContentValues values = new ContentValues();
                // The display name is the text after the last '/': "sounds/bell.mp3" gives
                // "bell.mp3", and a URI with no slash is used whole.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                // For the three RingtoneManager types exactly one flag is true; any other type
                // leaves all three false.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                // The returned Uri is both where the bytes are written and what becomes the
                // default sound.
                final Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // Asset paths get the folder as a prefix when it is non-empty, so folder "ring"
                // and uri "bell.mp3" open "ring/bell.mp3"; any other item's URI is opened as a
                // URL.
                final InputStream in = item.isAsset()
                        ? getAssets().open(((folder != null) && (folder.length() > 0)) ? folder + "/" + uri : uri)
                        : new URL(uri).openStream();
                try {
                    final OutputStream out = getContentResolver().openOutputStream(sound);
                    try {
                        final byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8192-byte chunks until read returns -1.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    // Both streams are closed even when the copy fails, the output before the
                    // input.
                    in.close();
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                answer = new Intent(PREFIX + "RINGTONE_SET");
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Both answers carry the type, so a receiver can tell which sound the answer is about.
        answer.putExtra(PREFIX + "RINGTONE_TYPE", type);
        sendBroadcast(answer);
    }
}
