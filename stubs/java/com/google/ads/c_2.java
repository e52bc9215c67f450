/*
 * Stand-in for the ad service's listener type (not rebuilt): a() when an ad came, a(e) when none
 * came, b() when the ad was tapped.
 */
package com.google.ads;

public interface c_2 {
    void a();

    void a(e errorCode);

    void b();
}
