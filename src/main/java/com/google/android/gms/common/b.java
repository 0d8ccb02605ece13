/*
 * Subclass of d whose constructor passes only the message and intent upward.
 */
package com.google.android.gms.common;

import android.content.Intent;

public final class b extends d {
	b(int i, String message, Intent intent) {
		super(message, intent);
	}
}
