package com.mivorio.dev86290.app230919;

/**
 * What owns a PackageUsageSorter; the sorter reads nothing from it.
 */
interface PackageUsageHost
{
}
