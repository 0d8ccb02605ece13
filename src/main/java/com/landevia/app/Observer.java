/*
 * Callback whose payload type depends on the source: Boolean, DownloadState or ServerFile.
 */
package com.landevia.app;

public interface Observer
{
	public abstract void onChanged( Object obj );
}
