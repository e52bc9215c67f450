/*
 * Android service that holds an audio download cache, normally an AudioCacheMap, and exposes it
 * through the same CacheStore interface. Each interface call is delegated to the held map, with a
 * neutral fallback once the map is gone. The service starts the FileDownloader, AudioCacheSaver
 * and AudioCacheLoader services with intents. It learns their outcomes through three receivers
 * registered in onCreate, which write back into its package-private fields. Save and load state
 * lives in saving/savingFile, loading/loadingFile, loadedFile and pendingFile, and results are
 * announced as AudioCache broadcasts in the DEFAULT category.
 */
package com.mivorio.dev86290.app230919;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
  extends Service
  implements CacheStore
{
  /**
   * Single listener slot: addListener replaces whatever was stored here.
   */
  CacheListener listener;
  /**
   * Name being saved, or empty when idle. saveCache drops a repeat request for this name, and the
   * saver receiver accepts only reports that match it.
   */
  String savingFile;
  boolean saving;
  private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
  /**
   * Name being loaded, or empty when idle. The loader receiver ignores results for any other name.
   */
  String loadingFile;
  boolean loading;
  private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
  private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
  /**
   * File whose contents are in cache, set only when a load succeeds. Empty means switchCacheFile
   * has nothing to save first, and onDestroy saves to this name.
   */
  String loadedFile = "";
  /**
   * File to load once the current save ends. switchCacheFile sets it; the saver receiver consumes
   * it, and loadCache and the loader receiver clear it when it matches.
   */
  String pendingFile = "";
  /**
   * Set to null in onDestroy, which is why every delegating method checks it before use.
   */
  CacheStore cache = new AudioCacheMap();
  private final Handler handler = new Handler();
  
  @Override
  public final CacheItem getCacheItem(String key)
  {
    // The delegating methods below share this pattern: forward to cache, or once it is null return
    // a neutral value (empty item, empty string, false, -1 or NONE).
    if (cache != null) {
      return cache.getCacheItem(key);
    }
    return CacheItem.empty();
  }
  
  @Override
  public final String getDownloadDirectory()
  {
    if (cache != null) {
      return cache.getDownloadDirectory();
    }
    return "";
  }
  
  @Override
  public final void addListener(CacheListener listener)
  {
    // Stores a single listener on the service itself and does not pass it on to the map.
    this.listener = listener;
  }
  
  @Override
  public final void setSavedPosition(String key, int value)
  {
    if (cache != null) {
      cache.setSavedPosition(key, value);
    }
  }
  
  @Override
  public final void setSavedPositionAndStatus(String key, int value, CacheStatus status)
  {
    if (cache != null) {
      cache.setSavedPositionAndStatus(key, value, status);
    }
  }
  
  @Override
  public final void setStatus(String key, CacheStatus status)
  {
    if (cache != null) {
      cache.setStatus(key, status);
    }
  }
  
  @Override
  public final void setFileName(String key, String value)
  {
    if (cache != null) {
      cache.setFileName(key, value);
    }
  }
  
  final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", toPath);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", autoplay);
    sendBroadcast(intent);
  }
  
  @Override
  public final void setDownloaded(String key, boolean value)
  {
    if (cache != null) {
      cache.setDownloaded(key, value);
    }
  }
  
  /**
   * Returns true when the URL is already cached with its file on disk, or when a download was
   * started. Returns false for a missing cache, an empty URL or no connectivity.
   */
  public final boolean download(String url, boolean overwrite, boolean autoplay)
  {
    if ((cache == null) || (url == null) || (url.length() == 0)) {
      return false;
    }
    // With overwrite set, or when the recorded file is gone from disk, control falls through to a
    // fresh download.
    if ((!overwrite) && (cache.isCached(url)))
    {
      String path = cache.getPath(url);
      if (new File(path).exists())
      {
        cache.setStatus(url, CacheStatus.READY);
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
        return true;
      }
    }
    if (ConnectivityHelper.isConnected(this))
    {
      // QUEUED is set before the downloader starts. The downloader receiver later moves the status
      // to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
      cache.setStatus(url, CacheStatus.QUEUED);
      // The directory is created so the target path can be written. The result of mkdirs is
      // ignored, and it is also false when the directory already exists.
      new File(cache.getDownloadDirectory()).mkdirs();
      String fileName = cache.guessFileName(url);
      cache.setFileName(url, fileName);
      Intent intent = new Intent(this, FileDownloader.class);
      intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", url);
      intent.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", cache.getPath(url));
      intent.putExtra("com.mivorio.dev86290.app230919.extra.ACCEPT_HEADER", "audio/*");
      intent.putExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", autoplay);
      intent.putExtra("com.mivorio.dev86290.app230919.extra.OVERWRITE", overwrite);
      ArrayList<String> mimeTypes = new ArrayList<String>();
      mimeTypes.add("text/html");
      intent.putStringArrayListExtra("com.mivorio.dev86290.app230919.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
      startService(intent);
      return true;
    }
    return false;
  }
  
  final void broadcastError()
  {
    // Generic failure broadcast with an empty FILE extra. broadcastErrorMessage and
    // broadcastFileError send the same ERROR action with more detail.
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILE", "");
    sendBroadcast(intent);
  }
  
  final void broadcastStatusChange(String filename, CacheStatus status)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory("android.intent.category.DEFAULT");
    // The status travels as its enum name, so a receiver can turn it back with
    // CacheStatus.valueOf.
    intent.putExtra("com.mivorio.dev86290.app230919.extra.STATUS", status.name());
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILE", filename);
    sendBroadcast(intent);
  }
  
  final void broadcastDownloading(String fromUri, String toPath)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  
  @Override
  public final boolean hasKey(String key)
  {
    if (cache != null) {
      return cache.hasKey(key);
    }
    return false;
  }
  
  final void broadcastDeleted(String fromUri, String toPath)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DELETED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  
  @Override
  public final boolean isCached(String key)
  {
    if (cache != null) {
      return cache.isCached(key);
    }
    return false;
  }
  
  @Override
  public final int getSavedPosition(String key)
  {
    if (cache != null) {
      return cache.getSavedPosition(key);
    }
    return -1;
  }
  
  final void broadcastErrorMessage(String file, String errorMessage)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE", errorMessage);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILE", file);
    sendBroadcast(intent);
  }
  
  @Override
  public final CacheStatus getStatus(String key)
  {
    if (cache != null) {
      return cache.getStatus(key);
    }
    return CacheStatus.NONE;
  }
  
  @Override
  public final String getPath(String key)
  {
    if (cache != null) {
      return cache.getPath(key);
    }
    return "";
  }
  
  @Override
  public final String getFileName(String key)
  {
    if (cache != null) {
      return cache.getFileName(key);
    }
    return "";
  }
  
  @Override
  public final String guessFileName(String key)
  {
    if (cache != null) {
      return cache.guessFileName(key);
    }
    return "";
  }
  
  final void saveCache(String filename)
  {
    // Starts AudioCacheSaver with the whole map parcelled into the intent. A repeat request for
    // the name already being saved is dropped. A different name replaces savingFile, so only the
    // newest save's reports are acted on.
    if ((filename == null) || (filename.length() == 0) || (cache == null) || (filename.equals(savingFile))) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheSaver.class);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.AUDIO_CACHE", (AudioCacheMap) cache);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
    saving = true;
    savingFile = filename;
    startService(intent);
  }
  
  final void loadCache(String filename)
  {
    // The loaded map comes back in the loader's LOADED broadcast. A request for the name already
    // loading is dropped and leaves pendingFile as it is.
    if ((filename == null) || (filename.length() == 0) || (cache == null) || (filename.equals(loadingFile))) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheLoader.class);
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
    loading = true;
    loadingFile = filename;
    startService(intent);
    if (filename.equals(pendingFile)) {
      pendingFile = "";
    }
  }
  
  public final void switchCacheFile(String filename)
  {
    if ((filename == null) || (filename.length() == 0)) {
      return;
    }
    // With nothing loaded the file is loaded at once. For example, with loadedFile a.dat and a
    // call for b.dat, pendingFile becomes b.dat and a.dat is saved. When the saver reports a.dat
    // as saved, cancelled or failed, b.dat is loaded. Asking for the file already loaded only
    // drops any pending switch.
    if ((loadedFile == null) || (loadedFile.length() == 0))
    {
      loadCache(filename);
      return;
    }
    // Another cache is loaded: save it first, the new one is loaded once saving ends
    if (!filename.equals(loadedFile))
    {
      pendingFile = filename;
      saveCache(loadedFile);
      return;
    }
    pendingFile = "";
  }
  
  public final void cancelDownload(String fromUri)
  {
    if (cache == null) {
    	return;
    }
    
    if ((fromUri == null) || (fromUri.length() == 0))
    {
      return;
    }
    
    // The combined condition below holds only for DOWNLOADING. A QUEUED download, or one in any
    // other status, is not cancelled here.
    CacheStatus status = cache.getStatus(fromUri);
    
    if ((status != CacheStatus.QUEUED) && (status == CacheStatus.DOWNLOADING))
    {
    	// The cancel request reaches the downloader as a service start that carries only the
    	// action and the URL.
    	Intent intent = new Intent("com.mivorio.dev86290.app230919.FileDownloader.action.CANCEL");
        intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
        startService(intent);
    }
  }
  
  public final boolean deleteItem(String fromUri)
  {
      
    // Returns false when the cache is gone, the URL is empty, there is no connectivity or the URL
    // is not cached.
    if (cache == null  || fromUri == null || fromUri.length() == 0 || !ConnectivityHelper.isConnected(this) || !cache.isCached(fromUri))
    {
      return false;
    }
    String path = cache.getPath(fromUri);
    // A cached URL with no recorded path counts as done.
    if ((path == null) || (path.length() == 0)) {
      return true;
    }
    if (new File(path).exists())
    {
    	// The file is deleted off the calling thread by a DeleteFilesTask. Its CacheDeleteCallback
    	// gets the URL and path to update the entry afterwards.
    	new DeleteFilesTask(new CacheDeleteCallback(this, fromUri, path)).execute(new String[] { path });
      
      return true;
    
    }
    // The file is already missing, so the entry is marked not downloaded and READY at once.
    cache.setDownloaded(fromUri, false);
    cache.setStatus(fromUri, CacheStatus.READY);
    return true;
  }
  
  final void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
    sendBroadcast(intent);
  }
  
  final void broadcastLoaded(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.LOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
    sendBroadcast(intent);
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind returns a new LocalBinder wrapping this service.
    return new LocalBinder(this);
  }
  
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // The overload taking flags and RECEIVER_NOT_EXPORTED exist only from API 33, so older
    // versions use the two-argument call. With the flag, broadcasts from other apps are not
    // delivered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }
  
  @Override
  public void onCreate()
  {
    // A null cache or the shared EMPTY map is replaced with a new AudioCacheMap before the
    // listener is attached.
    if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
      cache = new AudioCacheMap();
    }
    cache.addListener(new ServiceCacheListener(this));
    // Each receiver is registered only while its field is null, so a repeated onCreate does not
    // register it twice. The saving and loading flags are reset only together with a fresh
    // registration.
    if (downloaderReceiver == null)
    {
      IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADED");
      downloaderFilter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADING");
      downloaderFilter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.CANCELLED");
      downloaderFilter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.ERROR");
      downloaderFilter.addCategory("android.intent.category.DEFAULT");
      downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
      if (downloaderReceiver != null) {
        registerAppReceiver(downloaderReceiver, downloaderFilter);
      }
    }
    if (saverReceiver == null)
    {
      IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast.SAVED");
      saverFilter.addAction("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast.CANCELLED");
      saverFilter.addAction("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast.ERROR");
      saverFilter.addCategory("android.intent.category.DEFAULT");
      saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
      if (saverReceiver != null)
      {
        registerAppReceiver(saverReceiver, saverFilter);
        saving = false;
        savingFile = "";
      }
    }
    if (loaderReceiver == null)
    {
      IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast.LOADED");
      loaderFilter.addAction("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast.CANCELLED");
      loaderFilter.addAction("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast.ERROR");
      loaderFilter.addCategory("android.intent.category.DEFAULT");
      loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
      if (loaderReceiver != null)
      {
        registerAppReceiver(loaderReceiver, loaderFilter);
        loading = false;
        loadingFile = "";
      }
    }
  }
  
  @Override
  public void onDestroy()
  {
    // Receivers are unregistered first, so outcome broadcasts that arrive later are not delivered
    // to this service.
    if (downloaderReceiver != null)
    {
      unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    
    if (saverReceiver != null)
    {
      unregisterReceiver(saverReceiver);
      saverReceiver = null;
      saving = false;
      savingFile = "";
    }
    if (loaderReceiver != null)
    {
      unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loading = false;
      loadingFile = "";
    }
    
    // Starts a final save of the current map under loadedFile. Nothing is saved when no file was
    // loaded, because saveCache rejects an empty name. savingFile was just cleared, so this save
    // is never dropped as a repeat. The map is then detached from its listener and dropped.
    saveCache(loadedFile);
    if (cache != null) {
      cache.addListener(null);
    }
    cache = null;
  }
  
  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true makes the system call onRebind when clients bind again.
    return true;
  }
  
  final void broadcastCancelled(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.CANCELLED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
    sendBroadcast(intent);
  }
  
  final void broadcastFileError(String file)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev86290.app230919.extra.FILE", file);
    sendBroadcast(intent);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Dispatches on the action, and every branch returns START_NOT_STICKY, so the system does not
    // recreate the service after killing it. START and SET_ITEM do nothing beyond getting the
    // service started.
    String action = intent.getAction();
    
    if (action.equals("com.mivorio.dev86290.app230919.AudioCache.action.START")) {
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev86290.app230919.AudioCache.action.SAVE_CACHE"))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      if ((filename == null) || (filename.length() == 0)) {
        // Save and load fall back to this fixed file name when the intent gives none.
        filename = "com.mivorio.dev86290.app230919_cache.dat";
      }
      saveCache(filename);
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev86290.app230919.AudioCache.action.LOAD_CACHE"))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
      if ((filename == null) || (filename.length() == 0)) {
        filename = "com.mivorio.dev86290.app230919_cache.dat";
      }
      loadCache(filename);
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev86290.app230919.AudioCache.action.SET_ITEM")) {
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev86290.app230919.AudioCache.action.DOWNLOAD")) {
      download(intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app230919.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", false));
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev86290.app230919.AudioCache.action.DELETE")) {
      // The boolean results of download and deleteItem are not reported back to the sender;
      // outcomes reach other components only through the broadcasts.
      deleteItem(intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI"));
    }
    return START_NOT_STICKY;
  }

}
