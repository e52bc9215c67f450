/*
 * Pairs a ResolveInfo with a mutable score; compareTo compares in reverse, so a sort puts the
 * highest score first.
 */
package com.mivorio.dev86290.app230919;

import android.content.pm.ResolveInfo;

/**
 * An app that can be chosen, with its usage score. Apps sort by score, highest first.
 */
final class RankedApp implements Comparable
{
    final ResolveInfo resolveInfo;
    float score;

    RankedApp(ResolveInfo resolveInfo)
    {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object other)
    {
        // The arguments are swapped, so a score of 3 sorts before a score of 1.
        return Float.compare(((RankedApp) other).score, this.score);
    }
}
