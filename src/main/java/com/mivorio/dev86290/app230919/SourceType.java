/*
 * Source kinds for an AudioItem's URI; isLocal() is true for every kind except URI.
 */
package com.mivorio.dev86290.app230919;

/**
 * Where an AudioItem's URI points: a URI to fetch, or a file, an asset (in the playlist's folder)
 * or a resource on the device.
 */
public enum SourceType {
    URI, FILE, ASSET, RESOURCE;

    public boolean isLocal() {
        return this != URI;
    }
}
