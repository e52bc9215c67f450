/*
 * Stateless class that code outside it can create only through the package-private byte
 * constructor.
 */
package com.mivorio.dev86290.app230919;

public final class Sentinel
{
    private Sentinel() {}

    Sentinel(byte b) {
        this();
    }
}
