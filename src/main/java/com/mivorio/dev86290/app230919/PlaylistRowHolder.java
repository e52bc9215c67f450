/*
 * Holds a playlist row's child views so getView avoids repeated lookups.
 */
package com.mivorio.dev86290.app230919;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistRowHolder
{
	TextView title;
	TextView description;
	TextView status;
	ImageView playMarker;
	TextView date;
}
