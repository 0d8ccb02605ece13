/*
 * Orders byte arrays lexicographically, comparing bytes as unsigned values from 0 to 255. When one
 * array is a prefix of the other, the shorter one sorts first.
 */
package com.google.android.gms.common;

import java.util.Comparator;

final class g implements Comparator {
	@Override
	public final int compare(Object left, Object right) {
		byte leftBytes[] = (byte[]) left;
		byte rightBytes[] = (byte[]) right;
		int length = Math.min(leftBytes.length, rightBytes.length);
		for (int i = 0; i < length;
				i++) {
			// Masking with 255 makes byte -1 compare as 255, above 127.
			int leftByte = 255 & leftBytes[i];
			int rightByte = 255 & rightBytes[i];
			if (leftByte != rightByte)
				return leftByte - rightByte;
		}

		return leftBytes.length - rightBytes.length;
	}
}
