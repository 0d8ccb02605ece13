package com.landevia.vr;

import java.util.Comparator;

/** Comparator for sorting videos in preload order. */
final class PreloadOrderComparator implements Comparator {

    @Override
    public final int compare(Object paramObject1, Object paramObject2) {
        int i = 0;
        VideoEntry localVideoEntry1 = (VideoEntry) paramObject1;
        VideoEntry localVideoEntry2 = (VideoEntry) paramObject2;
        // Explicit comparisons are used instead of a subtraction of the longs, which could
        // overflow the int result. Equal timestamps compare as 0.
        if (localVideoEntry1.timestamp < localVideoEntry2.timestamp) {
            i = -1;
        } else if (localVideoEntry1.timestamp > localVideoEntry2.timestamp) {
            i = 1;
        }
        return i;
    }
}
