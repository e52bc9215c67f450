/*
 * Binds a Playlist to list rows. Each row shows a title, a line of duration plus description, a
 * play marker on the current track, a relative publish date and a status line built from the cache
 * store's status and saved position. Count and items come from the playlist, so a null playlist
 * gives an empty list. Each item id is its position. setPlaylist and setStatusProvider swap the
 * data source and trigger a redraw. Each row is inflated once, and its child views are kept in a
 * PlaylistRowHolder tag for reuse.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter
{
	private CacheStore statusProvider;
	private LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;
	private boolean showHtmlDescription;

	public PlaylistAdapter(Context context, Playlist playlist, CacheStore statusProvider)
	{
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.statusProvider = statusProvider;
		this.rowLayoutId = R.layout.podcast_list_row_podcast3417;
	}

	public final void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		this.notifyDataSetChanged();
	}

	public final void setStatusProvider(CacheStore statusProvider)
	{
		this.statusProvider = statusProvider;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return this.playlist != null ? this.playlist.getTrackCount() : 0;
	}

	@Override
	public final Object getItem(int index)
	{
		return this.playlist != null ? this.playlist.getItem(index) : null;
	}

	@Override
	public final long getItemId(int index)
	{
		return index;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public final int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public final boolean hasStableIds()
	{
		return true;
	}

	@Override
	public final View getView(int index, View recyclable, ViewGroup parent)
	{
		PlaylistRowHolder holder;
		View view;

		// A new row is inflated without being attached, since the list attaches it. Its holder is
		// stored as the view's tag so recycled rows skip the view lookups.
		if (recyclable == null)
		{
			view = this.inflater.inflate(this.rowLayoutId, parent, false);
			if (view != null)
			{
				holder = new PlaylistRowHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.description = (TextView) view.findViewById(R.id.description);
				holder.playMarker = (ImageView) view.findViewById(R.id.play_marker);
				holder.status = (TextView) view.findViewById(R.id.status);
				holder.date = (TextView) view.findViewById(R.id.date);
				view.setTag(holder);
			}
			else
			{
				// If inflation yields no view, the holder stays null and the row is returned
				// without being filled.
				holder = null;
			}
		}
		else
		{
			// A recycled view is expected to carry the holder tag that was set when it was first
			// inflated here.
			holder = (PlaylistRowHolder) recyclable.getTag();
			view = recyclable;
		}

		if ((this.playlist != null) && (holder != null))
		{
			AudioItem item = this.playlist.getItem(index);
			if (item != null)
			{
				if (holder.title != null)
				{
					holder.title.setText(item.getTitle());
				}
				if (holder.description != null)
				{
					String length = "";
					String desc = "";

					// The duration is shown only when it is positive; zero or unknown leaves that
					// part empty.
					if (item.getDurationSeconds() > 0)
					{
						length = FormatUtils.formatSeconds(item.getDurationSeconds());
					}
					if (item.getDescription() != null)
					{
						if (showHtmlDescription)
						{
							// In HTML mode, the markup is stripped to plain text before display.
							desc = Html.fromHtml(item.getDescription()).toString();
						}
						else
						{
							desc = item.getDescription();
						}
					}
					// Duration L and description D give "L - D". Either one alone appears without
					// the separator, and neither gives an empty line; the extra 3 chars of
					// capacity fit the separator.
					StringBuilder descBuilder = new StringBuilder(length.length() + desc.length() + 3);
					descBuilder.append(length);
					if (desc.length() > 0)
					{
						if (length.length() > 0)
						{
							descBuilder.append(" - ");
						}
						descBuilder.append(desc);
					}
					holder.description.setText(descBuilder);
				}
				if (holder.playMarker != null)
				{
					// Stopped shows the current-track icon, Paused shows the paused icon, and any
					// other state shows the playing icon. Rows that are not current hide the
					// marker with INVISIBLE.
					if (this.playlist.isCurrentIndex(index))
					{
						if (this.playlist.getPlayerState() == PlaybackState.Stopped)
						{
							holder.playMarker.setImageResource(R.drawable.indicator_current_track);
						}
						else if (this.playlist.getPlayerState() == PlaybackState.Paused)
						{
							holder.playMarker.setImageResource(R.drawable.indicator_paused);
						}
						else
						{
							holder.playMarker.setImageResource(R.drawable.indicator_playing);
						}

						holder.playMarker.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.playMarker.setVisibility(View.INVISIBLE);
					}
				}

				if (holder.date != null)
				{
					// The raw pubDate is set first, so a null or empty date still replaces the
					// text a recycled row was showing.
					holder.date.setText(item.getPubDate());
				}
				// A parseable pubDate becomes an abbreviated relative time with one-minute
				// resolution. An unparseable date stays as the raw text.
				if ((holder.date != null) && (item.getPubDate() != null) && (item.getPubDate().length() > 0))
				{
					Date published = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (published != null)
					{
						holder.date.setText(DateUtils.getRelativeTimeSpanString(published.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
					}
					else
					{
						holder.date.setText(item.getPubDate());
					}
				}
				if ((holder.status != null) && (this.statusProvider != null))
				{
					CacheStatus status = this.statusProvider.getStatus(item.getUri());
					// A paused track with a saved position shows the time and a percentage. The
					// position is in milliseconds and the duration in seconds, so a position of
					// 90000 and a duration of 180 pass 90 and 180 to formatPercent.
					if (status == CacheStatus.PAUSED)
					{
						Context context = holder.status.getContext();
						int pos = this.statusProvider.getSavedPosition(item.getUri());
						if (pos > 0)
						{
							int maxSec = item.getDurationSeconds();
							if (maxSec > 0)
							{
								holder.status.setText(context.getString(R.string.paused_at_with_percent, new Object[]{FormatUtils.formatMillis(pos), FormatUtils.formatPercent(pos / 1000, maxSec)}));
							}
							else
							{
								holder.status.setText(context.getString(R.string.paused_at, new Object[]{FormatUtils.formatMillis(pos)}));
							}
						}
						else
						{
							// A paused track with no saved position shows the status's own label.
							holder.status.setText(status.getLabel(context));
						}
					}
					else if (status == CacheStatus.STOPPED)
					{
						// A stopped track with a saved position shows the same paused-at text as
						// PAUSED; without one, the line is blank.
						Context context = holder.status.getContext();
						int pos = this.statusProvider.getSavedPosition(item.getUri());
						if (pos > 0)
						{
							int maxSec = item.getDurationSeconds();
							if (maxSec > 0)
							{
								holder.status.setText(context.getString(R.string.paused_at_with_percent, new Object[]{FormatUtils.formatMillis(pos), FormatUtils.formatPercent(pos / 1000, maxSec)}));
							}
							else
							{
								holder.status.setText(context.getString(R.string.paused_at, new Object[]{FormatUtils.formatMillis(pos)}));
							}
						}
						else
						{
							holder.status.setText("");
						}
					}
					else if ((status == CacheStatus.READY) || (status == CacheStatus.ERROR) || (status == CacheStatus.CANCELLED))
					{
						// READY, ERROR and CANCELLED show no status text; any other status shows
						// its label.
						holder.status.setText("");
					}
					else
					{
						holder.status.setText(status.getLabel(holder.status.getContext()));
					}
				}
				else if (holder.status != null)
				{
					// Without a status provider the line is blanked, so a recycled row doesn't
					// keep old text.
					holder.status.setText("");
				}
			}
			else
			{
				if (holder.title != null)
				{
					// A null item shows an error title with its index and a blank description. The
					// marker, date and status keep what the recycled view already had.
					holder.title.setText("Error: item " + index + " is null");
				}
				if (holder.description != null)
				{
					holder.description.setText("");
				}
			}
		}
		return view;
	}
}
