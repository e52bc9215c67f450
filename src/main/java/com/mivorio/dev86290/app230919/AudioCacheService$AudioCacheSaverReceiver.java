/*
 * Handles the saver's saved, cancelled and error broadcasts for the owning AudioCacheService. In
 * each case a report is used only if its filename matches service.savingFile. The branch then
 * announces the outcome, clears saving and savingFile, and starts loading any pendingFile. This
 * completes switchCacheFile, which saves the loaded cache first and leaves the next file in
 * pendingFile.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocachesvc)
  {
    service = audiocachesvc;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    String filename;
    if ("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      // A report without a filename, or for another file, is ignored, so a late result from an
      // earlier save cannot end the current one.
      if ((filename != null) && (filename.equals(service.savingFile)))
      {
        service.broadcastSaved(filename);
        service.saving = false;
        // savingFile is cleared before loadCache runs. saveCache refuses a name equal to
        // savingFile, so this also lets the same file be saved again later.
        service.savingFile = "";
        if ((service.pendingFile != null) && (service.pendingFile.length() > 0))
        {
          service.loadCache(service.pendingFile);
          // This is cleared here as well, because loadCache returns early and leaves pendingFile
          // set when that file is already loading.
          service.pendingFile = "";
        }
      }
      return;
    }
    if ("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      // A cancelled or failed save still goes on to load pendingFile, so the switch completes even
      // when the old cache was not fully written.
      if ((filename != null) && (filename.equals(service.savingFile)))
      {
        service.broadcastCancelled(filename);
        service.saving = false;
        service.savingFile = "";
        if ((service.pendingFile != null) && (service.pendingFile.length() > 0))
        {
          service.loadCache(service.pendingFile);
          service.pendingFile = "";
        }
      }
      return;
    }
    if ("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast.ERROR".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      if ((filename != null) && (filename.equals(service.savingFile)))
      {
        service.broadcastError();
        service.saving = false;
        service.savingFile = "";
        if ((service.pendingFile != null) && (service.pendingFile.length() > 0))
        {
          service.loadCache(service.pendingFile);
          service.pendingFile = "";
        }
      }
    }
  }
}
