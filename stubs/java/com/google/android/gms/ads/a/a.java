// Stand-in for Play services (com.google.android.gms.ads.a): the listener that the timeout timer
// (com.google.android.gms.ads.a.c) calls once when its time runs out.
package com.google.android.gms.ads.a;

public interface a {
    void a();
}
