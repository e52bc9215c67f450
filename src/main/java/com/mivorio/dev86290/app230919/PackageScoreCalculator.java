/*
 * The parameters are raw Lists, so their element types go unchecked at compile time.
 */
package com.mivorio.dev86290.app230919;

import java.util.List;

/**
 * Orders a list of RankedApp by a list of UsageEntry, in place.
 */
interface PackageScoreCalculator
{
    void sortByUsage(List packages, List usages);
}
