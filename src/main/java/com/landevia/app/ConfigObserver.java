package com.landevia.app;

import java.io.IOException;

/**
 * Replaces RemoteConfig.instance with the config file's contents once the file is cached.
 */
final class ConfigObserver implements Observer
{
	@Override
	public final void onChanged( Object obj )
	{
		ServerFile serverFile = (ServerFile)obj;
		// There is nothing to parse until a copy is on disk.
		if ( !serverFile.isCached() )
			return;
		try
		{
			// A fresh object is published only after a successful parse, so a failure keeps the
			// previous config.
			RemoteConfig config = new RemoteConfig();
			config.parse( serverFile.read() );
			config.loadedAt = System.currentTimeMillis();
			RemoteConfig.instance = config;
			AppInfo.logger.info( "remote config %s", config );
		}
		catch ( IOException e )
		{
			AppInfo.logger.warnException( e );
		}
	}
}
