package com.mivorio.dev86290.app230919;

/**
 * What owns a TrackingParams; the params read nothing from it.
 */
interface TrackingParamsOwner
{
}
