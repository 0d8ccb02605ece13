package com.landevia.app;

import java.io.IOException;

/**
 * One upload of the pending events; a failure keeps them for the next flush.
 */
final class UploadTask implements Runnable
{
	public final void run()
	{
		try
		{
			// Only IOException is caught, and the pending file stays for the next flush.
			UploadManager.upload();
		}
		catch ( IOException e )
		{
			AppInfo.logger.warnException( e );
		}
	}
}
