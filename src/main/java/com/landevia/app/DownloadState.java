/*
 * Declaration order matters: ordinals sort the queue and mark Ready and Failed as finished.
 */
package com.landevia.app;

public enum DownloadState {

	Pending, Active, Ready, Failed
	
}
