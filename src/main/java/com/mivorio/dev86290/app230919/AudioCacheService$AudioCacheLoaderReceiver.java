/*
 * Receives the loader's loaded, cancelled and error broadcasts and applies them to the owning
 * AudioCacheService's shared fields. A report is acted on only when its filename extra equals
 * service.loadingFile. The matching branch then rebroadcasts the outcome and clears loading and
 * loadingFile.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocachesvc)
  {
    service = audiocachesvc;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    String filename;
    if ("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      // A null filename or a stale one falls through to the return and leaves the service
      // untouched. For example, LOADED for a.dat while loadingFile is b.dat changes nothing.
      if ((filename != null) && (filename.equals(service.loadingFile)))
      {
        service.loadedFile = filename;
        // The map carried in the intent replaces the service's whole cache, and the forwarder
        // below is attached to this new object.
        service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app230919.extra.AUDIO_CACHE"));
        // Clearing a matching pendingFile keeps the saver receiver from loading this file a second
        // time.
        if (filename.equals(service.pendingFile)) {
          service.pendingFile = "";
        }
        service.cache.addListener(new CacheLoadForwarder(this));
        service.broadcastLoaded(filename);
        service.loading = false;
        // Clearing loadingFile lets loadCache accept this name again, since it refuses a name
        // equal to loadingFile.
        service.loadingFile = "";
      }
      return;
    }
    if ("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      if ((filename != null) && (filename.equals(service.loadingFile)))
      {
        service.broadcastCancelled(filename);
        service.loading = false;
        service.loadingFile = "";
      }
      return;
    }
    if ("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast.ERROR".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      if ((filename != null) && (filename.equals(service.loadingFile)))
      {
        service.broadcastError();
        service.loading = false;
        service.loadingFile = "";
      }
    }
  }
}
