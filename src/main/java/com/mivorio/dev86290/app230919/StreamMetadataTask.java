/*
 * Reads title, artist, album, date, duration and genre from one address with
 * MediaMetadataRetriever on an AsyncTask background thread, then passes a PlaylistResult to the
 * PlaylistLoadListener on the main thread. The class uses the raw AsyncTask type, so
 * doInBackground casts its first argument to String and onPostExecute casts the result to
 * PlaylistResult.
 */
package com.mivorio.dev86290.app230919;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote audio file. The result reaches the listener only if the task was not
 * cancelled; onCancelled also drops the listener.
 */
public final class StreamMetadataTask extends AsyncTask
        implements CancelableTask
{
    private PlaylistLoadListener listener;

    public StreamMetadataTask(PlaylistLoadListener callback)
    {
        this.listener = callback;
    }

    /**
     * Only params[0] is read. A file that can't be read gives an empty result.
     */
    protected final Object doInBackground(Object[] params)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // The empty map adds no request headers. setDataSource reports an address it cannot
            // open with a RuntimeException, and the catch below turns that into
            // PlaylistResult.empty().
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            return new PlaylistResultBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            return PlaylistResult.empty();
        }
        finally
        {
            try
            {
                // Release runs on both the success path and the failure path, so the retriever's
                // native resources are always freed; an exception thrown here is only logged and
                // does not replace the value already returned.
                retriever.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected final void onCancelled()
    {
        this.listener = null;
    }

    protected final void onPostExecute(Object result)
    {
        // The null test also covers a listener that was passed in as null at construction.
        if (!isCancelled() && (this.listener != null))
        {
            this.listener.onPlaylistLoaded((PlaylistResult) result);
        }
    }
}
