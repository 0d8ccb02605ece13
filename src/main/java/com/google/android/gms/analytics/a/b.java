/*
 * Copies the stored map into a new map with the prefix added to each key; the stored map is not
 * changed.
 */
package com.google.android.gms.analytics.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class b {
	private Map a;

	public b() {
		this.a = new HashMap();
	}
	
	public final Map a(String prefix) {
		Map map = new HashMap();
		for (Iterator iter = this.a.entrySet().iterator(); iter
				.hasNext();) {
			Entry entry = (Entry) iter.next();
			// Keys are cast to String, so any other key type throws ClassCastException.
			map.put(prefix + (String) entry.getKey(), entry.getValue());
		}
		return map;
	}
}
