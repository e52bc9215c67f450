/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * dispatching on the intent action in onHandleIntent and announcing each outcome with a broadcast
 * that carries a status name, filename or playlist id. Progress is kept both in the status field
 * and in shared preferences, so the static isLoading, isSaving and isExpanding helpers can read it
 * from any context. Cancel intents are caught in onStartCommand on the main thread, where they set
 * a flag and mark the current cache and expander cancelled. The worker checks those marks after
 * loading or expanding and sends an error instead of the result. An expand request can chain
 * straight into a save.
 */
package com.mivorio.dev86290.app230919;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on its
 * worker thread and reports the results through broadcasts.
 */
public class Podcast3417_PlaylistManager extends IntentService {

	// extra parameters
	private static final String EXTRA_PLAYLIST = "com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev86290.app230919.PlaylistManager.extra.STATUS";
	private static final String EXTRA_RES_ID = "com.mivorio.dev86290.app230919.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app230919.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev86290.app230919.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TYPES_RES_ID = "com.mivorio.dev86290.app230919.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = "com.mivorio.dev86290.app230919.PlaylistManager.extra.FILENAME";
	/**
	 * A max age of zero or less turns off the age check in loadPlaylist; when the extra is absent,
	 * DEFAULT_MAX_AGE applies.
	 */
	private static final String EXTRA_MAX_AGE = "com.mivorio.dev86290.app230919.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;// 24 hrs
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app230919.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * One preferences file is shared by setStatus and the static getStatus, with the status stored
	 * under PREF_STATUS as the enum constant's name.
	 */
	private static final String PREFS = "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	// intent actions
	private static final String ACTION_LOAD = "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.CANCEL";

	// private vars
	private volatile boolean cancelled;
	/**
	 * These fields hold the objects of the operation now running, so onStartCommand and onDestroy
	 * on the main thread can mark them cancelled; volatile makes the worker's assignments visible
	 * there.
	 */
	private volatile PlaylistCache cache;
	private volatile PlaylistExpander expander;
	private volatile CacheErrorKind status = CacheErrorKind.UNKNOWN;

	public Podcast3417_PlaylistManager() {
		super( "Podcast3417_PlaylistManager" );
	}

	/**
	 * Returns a playlist only when the cache loads, is valid, is not in ERROR state and is within
	 * maxage; otherwise it returns null. If the cache is invalid or in ERROR, the status is left
	 * unchanged, so it stays LOADING.
	 */
	private Playlist loadPlaylist( String filename, long maxage ) {
		Playlist playlist = null;
		cache = new PlaylistCache();
		if ( cache != null ) {
			try {
				// The time is read before loading, so the time spent loading does not count toward
				// the age.
				long now = System.currentTimeMillis();
				cache.load( this, filename );
				if ( !( cache.isInvalid() || cache.state == PlaylistCache.CacheState.ERROR ) ) {
					long age = now - cache.timestamp;
					// Example: with maxage 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxage and the result is STALE. A negative age, meaning a
					// timestamp in the future, is also treated as stale.
					if ( maxage > 0 && ( age < 0 || age > maxage ) ) {	// old cached Playlist
						setStatus( CacheErrorKind.STALE );
					} else {
						playlist = new Playlist( cache, this );
						setStatus( CacheErrorKind.FRESH );
					}
				}
			}
			catch( FileNotFoundException ex ) {
				setStatus( CacheErrorKind.NOT_FOUND );
			}
			catch ( IOException e ) {
				e.printStackTrace();
				setStatus( CacheErrorKind.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * Writes both the field and preferences; commit is synchronous, so a getStatus call made right
	 * after sees the new value.
	 */
	private void setStatus( CacheErrorKind newStatus ) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences( PREFS, MODE_PRIVATE );
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( PREF_STATUS, newStatus.name() );
				editor.commit();
			}
		}

	}

	/**
	 * The broadcast always carries the current status name; the filename and id extras are added
	 * only when non-null.
	 */
	private void broadcastError( String filename, String playlist_id ) {
		Intent intent = new Intent();
		intent.setAction( "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.ERROR" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_STATUS, status.name() );
		if ( filename != null ) intent.putExtra( EXTRA_FILENAME, filename );
		if ( playlist_id != null ) intent.putExtra( EXTRA_PLAYLIST_ID, playlist_id );
		sendBroadcast( intent );
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; otherwise it falls through to
	 * ERROR_SAVING and an error broadcast. The success path returns early, and an IOException
	 * drops out of the try into that same error path.
	 */
	private void savePlaylist( Playlist playlist, String filename ) {
		if ( playlist != null && filename != null && !"".equals( filename ) ) {
			setStatus( CacheErrorKind.SAVING );
			cache = new PlaylistCache( playlist );
			try {
				if ( cache != null ) {
					cache.state = PlaylistCache.CacheState.RUNNING;
					DataOutputStream out = null;
					try {
						/**
						 * write the playlist to a private app file
						 */
						out = new DataOutputStream( new BufferedOutputStream( openFileOutput( filename, MODE_PRIVATE ) ) );
						cache.writeTo( out );
						cache.state = PlaylistCache.CacheState.DONE;
						/**
						 * only broadcast success after stream gets closed
						 */
					} catch( IOException e ) {
						cache.state = PlaylistCache.CacheState.ERROR;
						// The exception is rethrown so the outer catch reaches the error status
						// and broadcast; the finally block still closes the stream first.
						throw e;
					}
					finally { if ( out != null ) { try { out.flush(); } finally { out.close(); } } }
					setStatus( CacheErrorKind.SAVED );
					Intent intent = new Intent();
					intent.setAction( "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_SAVED" );
					intent.addCategory( Intent.CATEGORY_DEFAULT );
					intent.putExtra( EXTRA_FILENAME, filename );
					sendBroadcast( intent );
				}
				return;
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
		setStatus( CacheErrorKind.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * EXPANDING counts as true in all three helpers, so isLoading and isSaving both report it.
	 */
	static boolean isExpanding( ContextWrapper ctx ) {
		return getStatus( ctx ) == CacheErrorKind.EXPANDING;
	}

	static boolean isLoading( ContextWrapper ctx ) {
		CacheErrorKind status = getStatus( ctx );
		return ( status == CacheErrorKind.LOADING || status == CacheErrorKind.EXPANDING );
	}

	static boolean isSaving( ContextWrapper ctx ) {
		CacheErrorKind status = getStatus( ctx );
		return ( status == CacheErrorKind.SAVING || status == CacheErrorKind.EXPANDING );
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. Stored values come only from name() in
	 * setStatus, so valueOf receives a valid constant name.
	 */
	static private CacheErrorKind getStatus( ContextWrapper ctx ) {
		CacheErrorKind status = CacheErrorKind.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences( PREFS, MODE_PRIVATE );
		if ( prefs != null && prefs.contains( PREF_STATUS ) )
			status = CacheErrorKind.valueOf( prefs.getString( PREF_STATUS, CacheErrorKind.UNKNOWN.name() ) );
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is in progress, the cache is left alone. Otherwise a cache that is pending
		// or running is marked CANCELLED.
		if ( status != CacheErrorKind.SAVING ) {
			/**
			 * don't cancel cache that may already be saving
			 */
			if ( cache != null && ( cache.state == PlaylistCache.CacheState.PENDING || cache.state == PlaylistCache.CacheState.RUNNING ) )
				cache.state = PlaylistCache.CacheState.CANCELLED;
		}
		if ( expander != null && ( expander.isRunning() || expander.isComplete() ) ) expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus( CacheErrorKind.LOADING );
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				// The age limit comes from the intent and falls back to 24 hours when absent.
				long maxage = intent.getLongExtra( EXTRA_MAX_AGE, DEFAULT_MAX_AGE );
				if ( filename == null || "".equals( filename ) ) {
					setStatus( CacheErrorKind.ERROR_LOADING );
					broadcastError( filename, null );
				} else {
					Playlist playlist = loadPlaylist( filename, maxage );
					/**
					 * if cancelled, broadcast error even if a playlist was actually loaded
					 */
					if ( cancelled || ( cache != null && cache.isInvalid() ) || ( expander != null && expander.isCancelled() ) ) {
						setStatus( CacheErrorKind.CANCELLED_LOADING );
						broadcastError( filename, null );
					} else if ( playlist != null ) {
						Intent intent2 = new Intent();
						intent2.setAction( "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_LOADED" );
						intent2.addCategory( Intent.CATEGORY_DEFAULT );
						intent2.putExtra( EXTRA_PLAYLIST, playlist );
						intent2.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( intent2 );
					} else {
						// Sent when nothing was loaded without a cancellation; the status tells
						// the receiver why, for example STALE, NOT_FOUND or ERROR_LOADING, or
						// still LOADING when the cache was in ERROR.
						Intent intent2 = new Intent();
						intent2.setAction( "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						intent2.addCategory( Intent.CATEGORY_DEFAULT );
						intent2.putExtra( EXTRA_STATUS, status.name() );
						intent2.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( intent2 );
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist playlist = null;
				setStatus( CacheErrorKind.EXPANDING );
				Playlist playlist0 = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String playlist_id = null;
				if ( playlist0 == null ) {
					setStatus( CacheErrorKind.ERROR_EXPANDING );
					broadcastError( null, null );
				} else {
					playlist_id = playlist0.getId();
					// The four resource ids default to 0 when their extras are missing.
					int res_id = intent.getIntExtra( EXTRA_RES_ID, 0 );
					int titles_res_id = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					int descriptions_res_id = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					int types_res_id = intent.getIntExtra( EXTRA_TYPES_RES_ID, 0 );
					String filename = intent.getStringExtra( EXTRA_FILENAME );
					// Saving is requested only when the flag is true and the filename is not
					// empty. A null filename passes this check, and savePlaylist then ends it with
					// ERROR_SAVING.
					boolean save = !"".equals( filename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					if ( cancelled ) {
						setStatus( CacheErrorKind.CANCELLED_EXPANDING );
						playlist_id = playlist0 != null ? playlist0.getId() : null;
						broadcastError( null, playlist_id );
					} else {
						if ( playlist0 != null ) {
							Resources r = getResources();
							if ( r != null ) {
								// The expander is given the source playlist's id and name, then
								// its identifier, title, source and type, plus four string arrays
								// of files, titles, descriptions and track types read from
								// resources.
								expander = new PlaylistExpander( playlist0.getId(), playlist0.getName() );
								if ( expander != null ) {
									String[] files = r.getStringArray( res_id );
									String[] titles = r.getStringArray( titles_res_id );
									String[] description = r.getStringArray( descriptions_res_id );
									String[] track_type = r.getStringArray( types_res_id );
									playlist = expander.withId( playlist0.getIdentifier() ).withTitle( playlist0.getTitle() ).withSource( playlist0.getSource() ).withType( playlist0.getType() )
										.withResources(files, titles, description, track_type)
										.build();
								}
							}
						}
					}
					/**
					 * don't broadcast playlist if cancelled
					 */
					if ( expander != null && expander.isCancelled() ) {
						setStatus( CacheErrorKind.CANCELLED_EXPANDING );
						playlist_id = playlist0 != null ? playlist0.getId() : null;
						broadcastError( null, playlist_id );
					} else if ( playlist != null ) {
						setStatus( CacheErrorKind.EXPANDED );
						Intent intent2 = new Intent();
						intent2.setAction( "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
						intent2.addCategory( Intent.CATEGORY_DEFAULT );
						intent2.putExtra( EXTRA_PLAYLIST, playlist );
						intent2.putExtra( EXTRA_PLAYLIST_ID, playlist.getId() );
						sendBroadcast( intent2 );
						// The save runs after the EXPANDED broadcast, so the stored status moves
						// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if ( save ) savePlaylist( playlist, filename );
					} else {
						setStatus( CacheErrorKind.ERROR_EXPANDING );
						broadcastError( null, playlist_id );
					}
				}
			} else if ( ACTION_SAVE.equals( action ) ) {
				// SAVING is stored before the inputs are checked; savePlaylist sets it again and
				// reports ERROR_SAVING if they are missing.
				setStatus( CacheErrorKind.SAVING );
				Playlist playlist = intent.getParcelableExtra( EXTRA_PLAYLIST );
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				savePlaylist( playlist, filename );
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// This runs on the main thread, so a cancel takes effect while the worker is still busy.
		// The intent is then passed to super and queued, where onHandleIntent ignores it.
		if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
			// The flag is never cleared, so any later load or expand handled by this service
			// instance reports a cancellation.
			cancelled = true;
			if ( cache != null ) cache.state = PlaylistCache.CacheState.CANCELLED;
			if ( expander != null ) expander.cancel();
			stopSelf();
		}
		return super.onStartCommand( intent, flags, startId );
	}
}
