/*
 * Turns the file downloader's broadcasts into cache status updates on the owning
 * AudioCacheService, and rebroadcasts some of them under AudioCache actions. Each branch reads the
 * FROM_URI extra, which is the cache key, and acts only when it is non-empty and already a key in
 * service.cache. Downloads of unknown URIs therefore leave the cache untouched. Downloading and
 * downloaded are re-announced with the target path, cancelled only changes the status, and error
 * picks a broadcast by whether a message came with it.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocachesvc)
  {
    service = audiocachesvc;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    String fromUri;
    if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADING".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
      // The null and empty checks come before hasKey, so hasKey is never called here with a null
      // key.
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasKey(fromUri)))
      {
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.TO_PATH");
        service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
        service.broadcastDownloading(fromUri, toPath);
      }
    }
    if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADED".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasKey(fromUri)))
      {
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.TO_PATH");
        service.cache.setDownloaded(fromUri, true);
        service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
        // The autoplay value that download() put on the downloader intent comes back here and is
        // forwarded unchanged; it is false when absent.
        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);
        service.broadcastDownloaded(fromUri, toPath, autoplay);
      }
      return;
    }
    if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasKey(fromUri)))
      {
        // Cancellation is recorded in the cache but, unlike the other three outcomes, not
        // rebroadcast.
        service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
        return;
      }
      return;
    }
    if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.ERROR".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasKey(fromUri)))
      {
        service.cache.setStatus(fromUri, CacheStatus.ERROR);
        String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE");
        // A non-empty message goes out as the FILE extra of an ERROR broadcast. Otherwise the
        // generic ERROR with an empty FILE is sent.
        if ((errorMessage != null) && (errorMessage.length() > 0))
        {
          service.broadcastFileError(errorMessage);
          return;
        }
        service.broadcastError();
        return;
      }
    }
  }
}
