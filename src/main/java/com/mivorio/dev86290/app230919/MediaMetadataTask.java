/*
 * Background task that reads tags from an asset file descriptor with MediaMetadataRetriever and
 * passes a PlaylistResult to a PlaylistLoadListener on the UI thread. doInBackground reads only
 * the first descriptor. onPostExecute delivers the result unless the task was cancelled or
 * onCancelled has cleared the listener.
 */
package com.mivorio.dev86290.app230919;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MediaMetadataTask extends AsyncTask
        implements CancelableTask
{
    private PlaylistLoadListener listener;

    public MediaMetadataTask(PlaylistLoadListener callback)
    {
        this.listener = callback;
    }

    private static PlaylistResult retrieveMetadata(AssetFileDescriptor... params)
    {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // A null first descriptor, or a runtime failure while reading, yields
        // PlaylistResult.empty() instead of throwing.
        if (params[0] != null) {
            try
            {
                // Reads only the byte range given by the descriptor's offset and length, so an
                // asset stored inside a larger file is read on its own. The artist falls back to
                // the album artist when no artist tag is set.
                metadataRetriever.setDataSource(
                        params[0].getFileDescriptor(),
                        params[0].getStartOffset(),
                        params[0].getLength());

                //get various metadata values
                return new PlaylistResultBuilder()
                        .title(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) == null ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                        .album(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // Runs after both a successful read and a caught exception, so the retriever
                    // is always released. The returned result was built before this runs.
                    metadataRetriever.release();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return PlaylistResult.empty();
    }

    protected final Object doInBackground(Object[] params) {
        return retrieveMetadata((AssetFileDescriptor[]) params);
    }

    protected final void onCancelled() {
        // With the listener cleared, onPostExecute has nothing to call even if it runs.
        this.listener = null;
    }

    protected final void onPostExecute(Object resultObject){
        PlaylistResult result = (PlaylistResult) resultObject;
        if (!isCancelled() && (this.listener != null)) {
            this.listener.onPlaylistLoaded(result);
        }
    }
}
