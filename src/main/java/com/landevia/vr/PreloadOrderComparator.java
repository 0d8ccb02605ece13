/*
 * Sorts video entries by ascending touched timestamp, so freeSpace deletes the files of the least
 * recently touched remote videos first.
 */
package com.landevia.vr;

import java.util.Comparator;

/** Comparator for sorting videos in preload order. */
final class PreloadOrderComparator implements Comparator {

    @Override
    public final int compare(Object object1, Object object2) {
        int order = 0;
        VideoEntry video1 = (VideoEntry) object1;
        VideoEntry video2 = (VideoEntry) object2;
        // Comparing instead of subtracting avoids the long-to-int overflow; equal timestamps give
        // 0.
        if (video1.timestamp < video2.timestamp) {
            order = -1;
        } else if (video1.timestamp > video2.timestamp) {
            order = 1;
        }
        return order;
    }
}
