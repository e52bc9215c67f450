/*
 * A plain immutable pair of an activity's component name and a float weight; both fields are final
 * and set once.
 */
package com.mivorio.dev86290.app230919;

import android.content.ComponentName;

/**
 * One use of an activity, with the weight it adds to that activity's package.
 */
final class UsageEntry
{
    final ComponentName activity;
    final float weight;

    UsageEntry(ComponentName activity, float weight)
    {
        this.activity = activity;
        this.weight = weight;
    }
}
