/*
 * Checked exception whose constructor passes only the message to Exception.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class d extends Exception {
	public d(String message, Intent intent) {
		super(message);
	}
}
