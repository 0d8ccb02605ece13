package com.google.android.gms.common;

import java.util.Comparator;

/**
 * Orders byte arrays as unsigned bytes, then by length, so a shorter prefix sorts first.
 */
final class g implements Comparator {
	@Override
	public final int compare(Object left, Object right) {
		byte leftBytes[] = (byte[]) left;
		byte rightBytes[] = (byte[]) right;
		int i = Math.min(leftBytes.length, rightBytes.length);
		for (int count = 0; count < i;
				count++) {
			// Masking makes 0xFF compare as 255 rather than -1.
			int bb = 255 & leftBytes[count];
			int v = 255 & rightBytes[count];
			if (bb != v)
				return bb - v;
		}

		return leftBytes.length - rightBytes.length;
	}
}
