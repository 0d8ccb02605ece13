/*
 * Orders the download queue by state ordinal first, so Pending entries lead, then by order/size
 * ratio, then by identity hash.
 */
package com.landevia.app;

import java.util.Comparator;

final class DownloadComparator implements Comparator
{
	public final int compare( Object left, Object right )
	{
		Download download1 = (Download)left;
		Download download2 = (Download)right;
		int res;
		if ( (res = download1.state.compareTo(download2.state)) == 0
				&& (res = download2.order * download1.size - download1.order * download2.size) == 0 ) {
			res = download1.hashCode() - download2.hashCode();
		}

		return res;
	}

	public final boolean equals( Object obj )
	{
		return this == obj;
	}
}
