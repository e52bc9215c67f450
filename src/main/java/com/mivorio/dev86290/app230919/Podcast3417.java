/*
 * Lists the podcast's episodes and drives playback and downloading through a bound audio service
 * and a bound cache service. The playlist arrives by broadcast from the playlist manager after a
 * LOAD or EXPAND request, or, when not expandable, is built from assets in onCreate; populateList
 * binds it to a PlaylistAdapter. onStart binds both services and registers four receivers that
 * reach into package-visible members here, and onStop reverses each step. Buttons, menus and a
 * per-row context menu send intents or calls to the services. Track details use a progress dialog
 * that starts a metadata task, then an info dialog.
 */
package com.mivorio.dev86290.app230919;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * This activity presents the podcast's episodes and lets the user play a selected episode.
 */
public class Podcast3417 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * One day; sent as the manager's maximum playlist age on a normal start, replaced by 0 when a
	 * track-info dialog or pending fetch is being restored.
	 */
	private static final long EXPAND_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	/**
	 * File name shared by the LOAD, EXPAND and SAVE requests, so all three work on the same stored
	 * playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast3417_playlist.json";
	private static final String ACTIONBAR_TAG = "Podcast";

	// Dialog ids.
	private static final int DLG_ABOUT = 0;
	static final int DLG_TRACK_INFO = 2;
	static final int DLG_GETTING_TRACK_INFO = 3;

	/**
	 * -1 means not yet looked up; onCreate reads the theme colour once, and onStart reapplies it
	 * to the action bar on each start.
	 */
	int themeColor = -1;

	/** Stream mode from the podcast preferences. */
	private StreamMode streamMode = StreamMode.STREAM;

	/** A toast used to show messages to the user. Only one toast is shown at a time. */
	private Toast toast = null;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/** True if the service is bound to this activity. */
	boolean serviceBound = false;
	/** True if we are in the process of binding to the audio service. */
	private boolean bindingInProgress = false;
	/** The play-list */
	Playlist playlist;
	
	// These booleans enable their respective context menu options.
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Only share starts enabled; onCreateContextMenu adds no ringtone, notification or alarm
	 * entries, and a false shareMenuEnabled removes the action-bar share item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	boolean playbackPending = false;

	/**
	 * Created with the activity on the main thread, so tasks posted from onPrepareDialog run on
	 * the UI thread after the current call returns.
	 */
	final private Handler handler = new Handler();

	/** Saved state of the list view. */
	private Parcelable listState;
	Runnable progressRunnable = new ProgressUpdater(this);
	CacheStore playlistLoadTask;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/** True if the audioCacheService is bound to this activity. */
	boolean cacheServiceBound;
	/** True while we are attempting to bind to the AudioCacheService. */
	private boolean cacheServiceConnecting;
	/**
	 * The connection objects are kept so the same instances can be passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection audioServiceConnection = new ListAudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	private TextView trackTitleView;
	SeekBar progressBar;
	TextView timeCurrentView;
	private String statusText;
	private PlayerCallback playerCallback = new PlayerCallback(
			new PlayerCallbackListener(this));

	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and set
	 * to null in onStop, so it is registered at most once per start.
	 */
	private Podcast3417$AudioServiceReceiver audioReceiver;
	private Podcast3417$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3417$PlaylistManagerReceiver playlistReceiver;
	private Podcast3417$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Builds share text as the listening-to lead, the title, an optional parenthesised artist,
	 * album and date, then the URI. Example: title Ep, artist A, no album and a parseable date
	 * give lead Ep (A, formatted date) followed by the URI. Without a title the text is the lead
	 * and URI; with no URI either, or a null item, it is empty.
	 */
	private String describeItem(AudioItem item) {
		String desc = "";
		
		if (item != null) {
			String lead = getString(R.string.listening_to);
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				desc = lead + " " + title;
				// We have a track title, and possibly one or more other fields to add to the description.
				boolean haveArtist;
				boolean haveYear;
				boolean haveAlbum;
				String artist = item.getArtist();
				haveArtist = ((artist != null) && (artist.length() > 0));
				String album = item.getAlbum();
				haveAlbum = ((album != null) && (album.length() > 0));
				String year = item.getPubDate();
				// A date in none of the known forms is left out.
				haveYear = ((year != null) && (year.length() > 0) && (DateParser.parse(year) != null));
				if (haveArtist || haveAlbum || haveYear) {
					// Add the information in parentheses.
					desc += " (";
					if (haveArtist) {
						desc += artist;
						if (haveAlbum) {
							desc += ", " + album;
						}
						if (haveYear) {
							// Parsed a second time here; haveYear already proved that parse
							// returns a non-null date.
							desc += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (haveAlbum) {
						desc += album;
						if (haveYear) {
							desc += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (haveYear) {
						desc += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					desc += ")";
				}
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.getUri(); // URI
			} else {
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					desc = lead + " " + item.getUri();
				}
			}
		}
		return desc;
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist is present, the index is valid
	 * and the track is not live; each failure shows its own toast, and only the last case starts
	 * SetRingtoneService with the item, folder and type.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem item = null;

				// Get the requested item.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Start the service that does the work asynchronously.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev86290.app230919.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev86290.app230919.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev86290.app230919.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Checked first, so with storage unmounted no other check runs and the message names
			// the requested sound type.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();			
		}
	}

	/**
	 * Creates the adapter on first use, later swaps in the current playlist and, when bound, the
	 * cache service as status source; then restores the scroll position saveListPosition stored,
	 * defaulting to row 0 at offset 0. Does nothing when lv is null.
	 */
	void populateList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
			} else {
				PlaylistAdapter pla = (PlaylistAdapter) getListAdapter();
				if (pla != null) {
					pla.setPlaylist(playlist);
					// A null cache service leaves the adapter's previous status source in place;
					// onStop clears it to null itself.
					if (audioCacheService != null) {
						pla.setStatusProvider(audioCacheService);
					}
				}
			}
			
			// Restore the scroll position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				// Example: listIndex 5 and listTop -12 put row 5 at the top with 12 pixels hidden
				// above the list edge.
				listView.setSelectionFromTop(index, top);
			}
		}
	}
	
	/**
	 * Set the title in the main screen.
	 * 
	 * @param title The track title.
	 */
	void setTrackTitle(String title) {
		// Update our members that keep track of the title.
		statusText = title;
		// Update the title view.
		if (trackTitleView == null) {
			// Looked up lazily and cached; onStop and playTrackAt set it to null so it is found
			// again in the current layout.
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Set the repeat mode.
	 * 
	 * @param mode
	 *            The repeat mode to use.
	 * @param message
	 *            A message to be displayed for the user.
	 */
	private void setRepeatMode(PlayModeKind mode, String message) {
		// Update the AudioService
		if (audioService != null) {
			// Service, playlist and preferences are updated independently, so each step still runs
			// when the others are unavailable.
			audioService.setRepeatMode(mode);
		}
		// Update the Playlist.
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Update the setting in the SharedPreferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app230919.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Show a message. Uses a Toast, rather than the AlertDialog, so the user doesn't have to dismiss it.
		if ((message != null) && (message.length() > 0)) {
			if (message != null && message.length() > 0) {
				// One Toast is reused and its text replaced, so quick repeated taps update the
				// shown message rather than queueing several.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Check whether the cached file for the given URI exists.
	 * 
	 * @param uri The URI of the item.
	 * @return True if the file exists.
	 */
	boolean isFileCached(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise tests
		// whether a file exists at the cache service's path for the URI.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Play audio the track at the specified position.
	 * 
	 * @param index The position of the track (from the list adapter).
	 */
	private void playTrackAt(int index) {
		// index is used both as the playlist index and as the adapter position of the row.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		// Nothing is sent when the item is null or the audio service is unbound; only the
		// playlist's current index has moved then.
		if (item != null) {
			// Send the playlist to the service and start playing.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// Stop any other service players.
				audioService.stopOtherPlayers();
				// Tell the audio service that it needs to restart the notification.
				audioService.setRestartNotification(true);
				// Start the service playing.
				Intent intent = new Intent(audioService.getPlayAction());
				// TRACK_INDEX is the index just made current in the playlist.
				intent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", index);
				// Check whether we need to seek to the current stored position.
				if (audioCacheService != null) {
					int pos = audioCacheService.getSavedPosition(item.getUri());
					// A saved position of 0 or more goes out as SEEK_TO, so playback resumes where
					// the cache service recorded it; a negative value adds no seek.
					if (pos >= 0) {
						intent.putExtra("com.mivorio.dev86290.app230919.extra.SEEK_TO", pos);
					}
				}
				// Started before any bind, so the service keeps running after this activity
				// unbinds in onStop.
				startService(intent);
				// Reset the title view so it is looked up again.
				trackTitleView = null;
				// bindingInProgress keeps bindAudioService from issuing a second bind while this
				// one is pending.
				if (! serviceBound) {
					bindingInProgress = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Hand a new playlist to the audio service, keeping the current track and player state
	 * if the service is playing the same playlist.
	 * 
	 * @param newPlaylist The playlist to use.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing unless the service is bound and newPlaylist is non-null. When the service
		// holds no playlist the new one is set directly; otherwise its current track is carried
		// over as below and the service's player state is copied before the handover.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.init();
				// When the service's playlist is not identical to the activity's, it must at least
				// be the same playlist as newPlaylist, or the whole handover is skipped.
				if (! servicePlaylist.isIdentical(playlist)) {
					if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Keep the service's index only if newPlaylist holds the same item there;
					// otherwise find the service's current item in newPlaylist, first by equality
					// and then by URI. Example: the service is at index 3, an episode added at the
					// top moves that item to 4, the check at 3 fails and indexOf returns 4.
					if ((index == -1) || (! AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem()))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one out of range, leaves newPlaylist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copied even when the track was not found, so the new playlist carries the
				// service's playing, paused or stopped state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			// stopOtherPlayers follows setPlaylist here as in every other place this activity
			// hands the service a playlist.
			audioService.stopOtherPlayers();
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException, and the callers here pass only those constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the asset path and the track resource
	 * arrays and save it under PLAYLIST_FILENAME. The result arrives as PLAYLIST_EXPANDED, which
	 * hides the refresh spinner shown here; if the template cannot be built, a toast appears and
	 * the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.EXPAND", null, this, Podcast3417_PlaylistManager.class);
		
		// Initialize a Playlist with the desired settings, to fill in extra parameters.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist pl = builder.setAssetPath("Podcast3417/podcast_playlist_230919_86290_3417").setSortOrder(SortOrder.MANUAL).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(PlayModeKind.OFF).setDetailActivity("com.mivorio.dev86290.app230919.Podcast3417_Episode").build();
		if (pl != null) {
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST", pl);
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3417_track_files);
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3417_track_titles);
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3417_track_descriptions);
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3417_track_types);
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Yields SEQUENTIAL, the value assigned to order before the null test.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder order = PlaybackOrder.SEQUENTIAL;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				order = audioService.getPlaybackOrder();				
			} else {
				order = PlaybackOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Records the first visible row and its top edge in pixels relative to the list, plus the
	 * playlist's player state and current index; populateList reads listIndex and listTop back.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no rows on screen the offset falls back to 0.
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name with the current track index beside
					// it; both are skipped without a playlist.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Checks only that the service holds the same playlist as this activity, not the player state;
	 * the audio receiver and the prev and next buttons depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());				
	}
	
	
	/**
	 * Created and started by the cache receiver when the cache file has loaded; onStop cancels it
	 * with interruption and drops it.
	 */
	CacheRefreshTask cacheRefreshTask;
	/**
	 * Content view of the info dialog, inflated in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;

	// Data for the Track Information dialog.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the description text; captured in onSaveInstanceState, restored in onCreate
	 * and applied by the posted ScrollToPositionTask.
	 */
	int trackInfoScrollY;
	/**
	 * Restored from the bundle; while true, onCreate sends a max age of 0 to the loader and
	 * onPrepareDialog fills the info dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Decides whether onStop asks the manager to save the playlist.
	 */
	boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * The track-info fetch is over: no item is pending any more.
	 */
	final void finishTrackInfoLoad() {
		pendingTrackItem = null;
	}

	/**
	 * Cancels the track-info task, if one is still held, and drops it.
	 */
	final void clearTrackInfoTask() {
		// pendingTask is the metadata task started in onPrepareDialog; cancel(true) allows its
		// thread to be interrupted.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
	}

	/**
	 * Shows a parseable year as an abbreviated-month date, as the share text does.
	 */
	final void formatTrackInfo() {
		if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
			Date date = DateParser.parse(trackInfoYear);
			if (date != null) {
				trackInfoYear = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
			}
		}
	}
	/**
	 * Share text comes from the active service's now-playing text plus the current item's URI,
	 * else from describeItem for the playlist's current item, else the listening-to lead with the
	 * app name.
	 */
	private Intent buildShareIntent() {
		String intro = "";
		if ((audioService != null) && (audioService.isActive())) {
			String artist = audioService.getNowPlayingText();
			// The service's no-track placeholder text is not shared.
			if ((artist != null) && (artist.length() > 0) && (! artist.equals(getString(R.string.no_track)))) {
				intro = getString(R.string.listening_to) + " " + artist;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (intro.length() > 0) {
					intro += " ";
				}
				intro += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			intro = describeItem(item);
		}
		
		if (intro.length() == 0) {
			String text = ActionBarHelper.getAppName(this, themeColor);
			intro = getString(R.string.listening_to) + " " + text;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, intro);
		return shareIntent;		
	}

	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	/**
	 * When the refresh menu item exists the spinner is shown now and nothing stays pending;
	 * otherwise refreshInProgress records the request, and onCreateOptionsMenu calls back here
	 * once the item is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Hands the current playlist to the manager service to write to PLAYLIST_FILENAME; sent after
	 * a load and from onStop for expandable playlists.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.SAVE", null, this, Podcast3417_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	/**
	 * Binds at most once at a time: skipped while bound or while a bind is pending; onStop clears
	 * both flags after unbinding.
	 */
	final void bindAudioService() {
		if ((! serviceBound) && (! bindingInProgress)) {
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev86290.app230919.audio.action.START");
			intent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
	}

	/**
	 * ContentLayoutHelper sees the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ContentLayoutHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handle clicks.
	 * 
	 * @param view
	 *            The View that was clicked.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Plays from the playlist's current index, or 0 with no playlist; nothing happens
				// while the audio service is unbound.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					// Stop any other service players.
					audioService.stopOtherPlayers();
					// Send an intent to the AudioService to start playing.
					Intent intent = new Intent(audioService.getPlayAction());
					// Start with the current track.
					intent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// Set the player type.
					intent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
					startService(intent);
					AnalyticsHelper.trackEvent("Podcast", "Play", "Podcast3417");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist it moves the track itself; otherwise only
				// the local cursor moves and the list highlight is redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					// Update the highlighted position in the ListView.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceTrigger.MANUAL);
					// Update the highlighted position in the ListView.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Tapping the shuffle box sets no order.
			} else if (id == R.id.indicator_repeat_box) {
				PlayModeKind repeatMode = playlist != null ? playlist.repeatMode : PlayModeKind.OFF;
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a short
				// toast naming the new mode.
				switch (repeatMode) {
				case OFF:
					// Change to single repeats.
					setRepeatMode(PlayModeKind.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					// Repeat all.
					setRepeatMode(PlayModeKind.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					// Turn repeats off.
					setRepeatMode(PlayModeKind.OFF, "Repeat is off.");
					break;
				}
			}
		}
	}

	// Context menu groups.
	private final static int RINGTONE = 1;

	private final static int NOTIFICATION = 2;

	private final static int ALARM = 3;

	private final static int SHARE = 4;

	private final static int SHOW_TRACK_INFO = 6;
	
	/**
	 * Each context-menu entry uses one of these as its group and the row's adapter position as its
	 * item id; onContextItemSelected dispatches on the group.
	 */
	private final static int ADD_TO_CACHE = 11;
	private final static int DOWNLOAD = 12;
	private final static int CANCEL_CACHE_DOWNLOAD = 13;
	private final static int STREAM = 14;

	private final static int PLAY = 15;

	private final static int PAUSE = 16;

	private final static int STOP = 17;
	private final static int REWIND = 18;
	private final static int CACHE_DELETE = 19;

	/**
	 * Item whose details are being fetched; saved across recreation so onCreate can mark a retry,
	 * and cleared when the fetch ends.
	 */
	AudioItem pendingTrackItem;
	CancelableTask pendingTask;

	/**
	 * Turns the item id back into a playlist index by adding listOffset, then dispatches on the
	 * group. Most branches check for a playlist, item or service first and do nothing, or show a
	 * toast, when one is missing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int itemID = item.getItemId();
		if (itemID != -1) {
			int index = listOffset + itemID;
			switch (item.getGroupId()) {
			case SHARE:
				if (shareEnabled) {
					String lead = "";
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							lead = describeItem(audioItem);
							// A share text is never empty: a blank description falls back to the
							// lead and the app name.
							if (lead.length() == 0) {
								String text = ActionBarHelper.getAppName(this, themeColor);
								lead = getString(R.string.listening_to) + " " + text;
							}
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, lead);
							startActivity(shareIntent);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case PLAY:
				// PLAY and STREAM take the same path through playTrackAt.
				playTrackAt(index);
				AnalyticsHelper.trackEvent("Podcast", "Play", "Podcast3417");
				break;
			case STREAM:
				playTrackAt(index);
				AnalyticsHelper.trackEvent("Podcast", "Play", "Podcast3417");
				break;
			case SHOW_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Show a "please wait" spinner.
						pendingTrackItem = audioItem;
						// onPrepareDialog starts the fetch for pendingTrackItem, so it must be set
						// before showDialog.
						showDialog(DLG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			case ADD_TO_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Only downloadable, non-live items are queued; others are ignored without
						// a message.
						if (audioItem.isDownloadable() && (! audioItem.getTrackType().isLiveStream())) {
							// Add this item to the cache and play it when downloaded.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								// Unbound fallback: the cache service is started with a DOWNLOAD
								// intent carrying the URI and AUTOPLAY true.
								Intent intent = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", true);
								startService(intent);
							}
							AnalyticsHelper.trackEvent("Podcast", "Play", "Podcast3417");
						}
					}
				}				
				break;
				
			case DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && (! audioItem.getTrackType().isLiveStream())) {
							// Add this item to the cache without playing it.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								// Same fallback as above, but with AUTOPLAY false.
								Intent intent = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}				
				break;

			case CANCEL_CACHE_DOWNLOAD:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Stop downloading this item.
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case PAUSE:
				// Pause and stop act only on the row that is current in the playlist the service
				// holds.
				if ((audioService != null) && (playlist != null) && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
					audioService.stopOtherPlayers();
					audioService.setRestartNotification(true);
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
				break;
			case REWIND:
				if ((audioService != null) && (playlist != null)) {
					boolean rewind = false;
					// The current row of the service's playlist is rewound in the player and its
					// saved position zeroed; any other row only has its saved position zeroed,
					// which needs the cache service.
					if (isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
						audioService.stopOtherPlayers();
						audioService.setRestartNotification(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getUriAt(index), 0);
						}
						rewind = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSavedPosition(playlist.getUriAt(index), 0);
						rewind = true;
					}
					if (rewind) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case STOP:
				if ((audioService != null) && (playlist != null) && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
					audioService.stopOtherPlayers();
					audioService.setRestartNotification(true);
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
				break;
			case CACHE_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deletion works bound or unbound; the cache receiver's DELETED handling
						// then warns if the item is in the playlist.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Groups not listed here go to the framework handler, as does an item id of -1
				// below.
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Initialize the activity when it is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout is set before views are looked up, saved state is read before
		// choosing how to load the playlist, and the load path depends on whether the manager is
		// already busy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		AnalyticsHelper.initTracking(this);
		
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeColor(this);
		}
		
		// Setup the ActionBar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setUpEnabled(actionBar, false);
			ActionBarHelper.applyThemeColor(actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Frosting.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour with alpha 0x7F, so the frosting is about half opaque over the
			// background.
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean prepareRetryNeeded = false;
		
		if (savedInstanceState != null) {
			// Bundle values restore the info dialog's data, the title text and the refresh and
			// expandability flags of the previous instance.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo"); 
			// A fetch in progress at save time counts as needing a retry, which also sets the max
			// age below to 0.
			if (pendingTrackItem != null) {
				prepareRetryNeeded = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Re-shows the last status text, such as an error from the audio service, in the
				// new layout.
				setTrackTitle(statusText);
			}
			// A spinner request that was pending when the state was saved; applied once the
			// options menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// If the manager is not already loading, either request a LOAD for an expandable playlist
		// or build the playlist here from assets and show it.
		if (! Podcast3417_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
				// Start the playlist loader service.
				needRefreshAction = true;
				// Only an expandable playlist gets the refresh action; the age limit is 0 when a
				// track-info dialog or fetch is being restored and one day otherwise.
				long maxAge = 0;
				if ((! showingTrackInfo) && (! prepareRetryNeeded)) {
					maxAge = EXPAND_MAX_AGE_MILLISECS;
				}
				Intent intent = new Intent("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.action.LOAD", null, this, Podcast3417_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// Non-expandable playlists are built synchronously from the asset path and track
				// resources and shown at once, with no receiver round trip.
				playlist = new PlaylistBuilder(this)
				.setAssetPath("Podcast3417/podcast_playlist_230919_86290_3417")
				.loadTracks(this)
				.setSortOrder(SortOrder.MANUAL)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(PlayModeKind.OFF)
				.setDetailActivity("com.mivorio.dev86290.app230919.Podcast3417_Episode")
				.build();
				populateList(listView);
			}
		} else {
			// While the manager is busy the playlist arrives later by broadcast; on a fresh start
			// the refresh flags are computed here, on recreation they came from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
			}
			// An expansion already running keeps its spinner across recreation.
			if (Podcast3417_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set the volume to control the stream volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ContentLayoutHelper.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		StartupHelper.run(this);	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries depend on cache status and player state; rows without a valid playlist index get
		// no menu, and with the cache service unbound only track info and share are offered.
		int index = info.position + listOffset;
		
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			
			// Create the header.
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}

			// Add options if we have an AudioCacheService.
			if (audioCacheService != null) {
				// Determine if the item can be downloaded and is not downloaded yet.
				boolean isNotDownloaded = (audioItem != null) && audioItem.isDownloadable() && (! audioItem.isLocal()) && (! audioCacheService.isCached(audioItem.getUri()));
				// This branch covers remote downloadable items not yet cached; local, cached and
				// non-downloadable items take the play-control branch below.
				if (isNotDownloaded) {
					// Determine if we can update the cache.
					String uri = audioItem.getUri();
					boolean canCache = (audioCacheService != null);
					if (canCache) {
						CacheStatus status = audioCacheService.getStatus(uri);
						// Caching is offered unless the item is queued, downloading, downloaded or
						// playing. Example: a STREAMING item passes this test but gets only
						// Download, not Download and play.
						canCache = (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
								&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
					}
					// Add options for adding the stream to the cache.
					if (canCache) {
						if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
							menu.add(ADD_TO_CACHE, info.position, 0, R.string.podcast_context_menu_download_and_play);
						}
						menu.add(DOWNLOAD, info.position, 0, R.string.podcast_context_menu_download);
					}
					
					// Add option for cancelling an active download.
					uri = audioItem.getUri();
					// Cancel is offered only while the status is exactly DOWNLOADING, not while
					// QUEUED.
					boolean isDownloading = (audioCacheService != null) ? (audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING) : false;
					if (isDownloading) {
						menu.add(CANCEL_CACHE_DOWNLOAD, info.position, 0, R.string.podcast_context_menu_cancel_download);
					}
					
					// Add an option for streaming the audio if it is not streaming, in the
					// cache, playing or being downloaded.
					uri = audioItem.getUri();
					boolean canStream = (audioCacheService != null);
					if (canStream) {
						CacheStatus status = audioCacheService.getStatus(uri);
						// Streaming is offered only when the item is in none of the streaming,
						// downloading, downloaded or playing states.
						canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING)
								&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
					}
					if (canStream) {
						menu.add(STREAM, info.position, 0, R.string.podcast_context_menu_stream);
					}
					
					// Determine current status.
					boolean canControl = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					// canControl needs the service to hold this playlist with this row current;
					// isPlaying and isPaused come from the service's player.
					boolean isPlaying = canControl && (audioService.isPlaying());
					boolean isPaused = canControl && (audioService.isPaused());
					
					// Add play controls.
					if (canControl && isPlaying) {
						menu.add(PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
					}
					if (canControl && (isPlaying || isPaused)) {
						menu.add(STOP, info.position, 0, R.string.podcast_context_menu_stop);
						// Rewind appears for the controllable row once the player position is past
						// 0, or for any other row whose saved position is above 0.
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
						menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
					}
				} else {
					// Determine current status.
					boolean canControl = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					// Here the playlist's stored player state, not the service, decides which
					// controls appear.
					PlaybackState state = playlist.getPlayerState();
					
					// Add play controls.
					if ((! canControl) || (state != PlaybackState.Playing)) {
						// Play is offered unless this row is controllable and already playing.
						menu.add(PLAY, info.position, 0, R.string.podcast_context_menu_play);
					}
					if (canControl) {
						if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
							menu.add(PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(STOP, info.position, 0, R.string.podcast_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
						menu.add(REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
					}

					// Delete appears only for items whose file is in the cache.
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						// Delete the downloaded file from cache.
						menu.add(CACHE_DELETE, info.position, 0, R.string.podcast_context_menu_delete);
					}
				}
			}
			
			// Track info is offered for every valid row, and share while shareEnabled holds.
			menu.add(SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			if (shareEnabled) {
				menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the about, track info and progress dialogs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case DLG_TRACK_INFO: // Show track info.
			LayoutInflater factory = LayoutInflater.from(this);
			// Inflated on each dialog creation; onPrepareDialog refills it each time the dialog is
			// shown.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(R.string.ok,
					new DialogOkFlagListener(this)).setOnCancelListener(new DialogCancelFlagListener(this)).create();
			break;

		case DLG_GETTING_TRACK_INFO:
			// Show a ProgressDialog while we load the info.
			ProgressDialog progressDlg = new ProgressDialog(this);
			dialog = progressDlg;
			progressDlg.setMessage(getString(R.string.getting_track_info));
			progressDlg.setIndeterminate(true);
			progressDlg.setOnCancelListener(new CacheCancelListener(this));
			break;
			
		default:
			// Unknown ids go to the superclass, which returns null for them.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Create the AppBar menu.
	 * 
	 * @param menu
	 *            The menu to populate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// With shareMenuEnabled false, as it starts, the share item is removed from the inflated
		// menu.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				// The share intent is built here, so it reflects the track at menu creation;
				// invalidateOptionsMenu after a playlist load rebuilds it.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonItems(inflater, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A metadata task still running is cancelled and released, and the background drawables
		// are detached from the image view.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen with the whole playlist and the tapped index; CLEAR_TOP closes
		// any activities above an existing episode screen in the task.
		int index = listOffset + position;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast3417_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handle item selection.
	 * 
	 * @param item
	 *            The item that gets clicked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;

		// The list position is saved first so populateList can restore it after the expanded
		// playlist arrives.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			AnalyticsHelper.trackEvent("Podcast", "Refresh", "Podcast3417");
			AnalyticsHelper.trackWrapperEvent("Podcast", "Refresh", null);
			break;
		case R.id.share:
            // Populate the share intent with data.
			startActivity(buildShareIntent());
			// Done.
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			// The shuffle entries set no order; the id goes on to the shared helper.
			break;
		}
		case R.id.shuffle_mode_off: {
			break;
		}
		// Repeat entries count as handled only with a playlist; otherwise they go on to
		// ActionBarHelper like the shuffle entries.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(PlayModeKind.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(PlayModeKind.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(PlayModeKind.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// Same test as onPrepareOptionsMenu: the service must hold this playlist and it must
			// have a current index.
			if ((playlist != null) && (audioService != null)) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (isPlaylist && (index != -1)) {
					Intent intent = new Intent(this, Podcast3417_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();				
				}
			} else {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();				
			}
			handled = true;
			break;
		}
		
		// Unhandled ids go to ActionBarHelper for the shared items, then to the superclass.
		if (! handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}

		if (handled) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scroll position and player state are written on every pause, so populateList restores
		// them on the next load.
		saveListPosition();
		ContentLayoutHelper.onPause();
		ContentLayoutHelper.suspend();
		retainingConfig = false;
	}

	/**
	 * Prepare a Dialog before it is shown.
	 * 
	 * @param id
	 *            The id of the Dialog to prepare.
	 * @param dialog
	 *            The prepared dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs before each showing. The info dialog fills from the trackInfo fields only while
		// showingTrackInfo is set; the progress dialog starts the metadata fetch for
		// pendingTrackItem.
		if (id == DLG_TRACK_INFO) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView textView;
				View view;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.no_title));
					}
				}
				
				boolean haveData;
				int visibility;

				// Each optional field hides its heading, separator line and text together when
				// empty, so no heading is left without a value.
				view = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				haveData = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);
				visibility = haveData ? View.VISIBLE : View.GONE;
				if (view != null) {
					view.setVisibility(visibility);
				}
				if (artistLine != null) {
					artistLine.setVisibility(visibility);
				}
				if (textView != null) {
					if (haveData) {
						textView.setText(trackInfoArtist);
						visibility = View.VISIBLE;
					} else {
						visibility = View.GONE;
					}
					textView.setVisibility(visibility);
				}
				
				view = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				haveData = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
				visibility = haveData ? View.VISIBLE : View.GONE;
				if (view != null) {
					view.setVisibility(visibility);
				}
				if (albumLine != null) {
					albumLine.setVisibility(visibility);
				}
				if (textView != null) {
					if (haveData) {
						textView.setText(trackInfoAlbum);
						visibility = View.VISIBLE;
					} else {
						visibility = View.GONE;
					}
					textView.setVisibility(visibility);
				}

				view = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				haveData = (trackInfoYear != null) && (trackInfoYear.length() > 0);
				visibility = haveData ? View.VISIBLE : View.GONE;
				if (view != null) {
					view.setVisibility(visibility);
				}
				if (yearLine != null) {
					yearLine.setVisibility(visibility);
				}
				if (textView != null) {
					if (haveData) {
						textView.setText(trackInfoYear);
						visibility = View.VISIBLE;
					} else {
						visibility = View.GONE;
					}
					textView.setVisibility(visibility);
				}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				haveData = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
				visibility = haveData ? View.VISIBLE : View.GONE;
				if (view != null) {
					view.setVisibility(visibility);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(visibility);
				}
				if (textView != null) {
					if (haveData) {
						textView.setText(trackInfoShoutcast);
						visibility = View.VISIBLE;
					} else {
						visibility = View.GONE;
					}
					textView.setVisibility(visibility);
				}

				view = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				haveData = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);
				visibility = haveData ? View.VISIBLE : View.GONE;
				if (view != null) {
					view.setVisibility(visibility);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(visibility);
				}
				if (textView != null) {
					if (haveData) {
						textView.setText(trackInfoDescription);
						visibility = View.VISIBLE;

						// Scroll back to the last position.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs on a later message, after the dialog has
							// laid out the text.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					} else {
						visibility = View.GONE;
					}
					textView.setVisibility(visibility);
				}
			}
		} else if (id == DLG_GETTING_TRACK_INFO) {
			// Set by the track-info context action or restored in onCreate from the saved bundle.
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				// Live streams use ShoutcastInfoTask on the URI, asset files MediaMetadataTask on
				// an opened asset descriptor, anything else StreamMetadataTask on the URI; each is
				// stored in pendingTask so it can be cancelled.
				if (audioItem.getTrackType().isLiveStream()) {
					// Get the data for a SHOUTcast stream.
					pendingTrackItem = audioItem;
					ShoutcastInfoCallback listener = new ShoutcastInfoCallback(this, audioItem);
					ShoutcastInfoTask task = new ShoutcastInfoTask(listener);
					pendingTask = task;
					task.execute(new String[] { audioItem.getUri() });
				} else {
					pendingTrackItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						// Get data for an asset file.
						MediaMetadataTask task = new MediaMetadataTask(callback);
						pendingTask = task;
						try {
							String filename = audioItem.getUri();
							String path = playlist.getFolder();
							// Example: folder dir and URI ep.mp3 open the asset dir/ep.mp3; a null
							// or empty folder uses the URI alone.
							if ((path != null) && (! "".equals(path))) {
								filename = path + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException exception) {
							// On a failed open the fetch state is cleared and
							// TrackInfoFallbackTask is posted to run after this call returns.
							exception.printStackTrace();
							pendingTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackTask(this, audioItem));
							}
						}
					} else {
						// Get data for remote stream.
						StreamMetadataTask task = new StreamMetadataTask(callback);
						pendingTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// With no pending item an error toast is posted and the failure is logged to
				// analytics.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast(this));
				}
				AnalyticsHelper.trackWrapperEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
			
		} else if (id == DLG_ABOUT) {
			AboutDialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Intercept the Menu request.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		// Go to current track is shown only when the service holds this playlist and it has a
		// current index.
		item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				item.setVisible(isPlaylist && (index != -1));
			} else {
				item.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list position.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		ContentLayoutHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Also kept in the field, so a later onResume of this instance reapplies it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Saved only while a fetch is pending; onCreate treats its presence as a retry.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollViewView != null) {
					// The scroll offset is read from the live view only while the info dialog is
					// showing; otherwise no offset goes into the bundle.
					trackInfoScrollY = scrollViewView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Stored under the key onCreate reads back, so a spinner requested before the menu existed
		// survives recreation.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ContentLayoutHelper.onStart();
		
		// Refresh the Action Bar color.
		ActionBarHelper.refreshThemeColor(getSupportActionBar(), themeColor);

		// Connect to the service.
		streamMode = PodcastPreferences.getStreamMode(this);
		// Binding and receiver registration happen on each start; onStop undoes every step, and
		// the flag and null checks keep a repeated start from doing them twice.
		bindAudioService();

		// cacheServiceConnecting blocks a second bind while the first is pending.
		if (! cacheServiceBound) {
			if (! cacheServiceConnecting) {
				cacheServiceConnecting = true;
				// Bind to the service.
				Intent intent = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.START");
				bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
			}
		}
		
		// Register a receiver to receive messages from the AudioCacheService.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3417$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230919.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230919.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230919.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230919.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230919.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3417$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230919.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev86290.app230919.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3417$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3417$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		AnalyticsHelper.startActivityTracking(this, ACTIONBAR_TAG);
	}

	/**
	 * Unbind from the services.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Saved unless a save is already under way at the manager.
		if ((playlistExpandable) && (! Podcast3417_PlaylistManager.isSaving(this))) {
			savePlaylist();
		}
		// Cancelled with interruption and released; the cache receiver creates a new one on the
		// next LOADED broadcast for the cache file.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBound) {
			// Detach our existing connection.
			unbindService(audioServiceConnection);
			// Both flags are cleared together so bindAudioService binds again on the next start.
			serviceBound = false;
			bindingInProgress = false;
		}
		PlaylistAdapter pla = (PlaylistAdapter) getListAdapter();
		if (pla != null) {
			// The adapter stops reading from the cache service before that service is unbound.
			pla.setStatusProvider((CacheStore)null);
		}
		if (cacheServiceBound) {
			// Detach our existing connection.
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceConnecting = false;
		}
		
		if (cacheReceiver != null) {
			// Stop listening for broadcasts from the AudioCacheService.
			unregisterReceiver(cacheReceiver);
			// Setting each receiver to null lets onStart create and register a fresh one.
			cacheReceiver = null;
		}

		if (audioReceiver != null) {
			// Stop listening for broadcasts from the AudioService.
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// setTrackTitle looks the title view up again on its next use.
		trackTitleView = null;
		progressBar = null;
		
		// Also clears any pending spinner request, so a restart does not show a stale one.
		hideRefreshProgress();

		ContentLayoutHelper.onStop();
		AnalyticsHelper.stopActivityTracking(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

}
