// Stand-in for the app's server: the catalog, the remote config, thumbnails and videos (static files
// with byte ranges and Last-Modified/If-Modified-Since, served by Jetty's ResourceHandler), and the
// event uploads (POST /events: each request body is kept as a new file in the uploads folder).
package stubs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.http.content.HttpContent;
import org.eclipse.jetty.http.content.ResourceHttpContentFactory;
import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.ResourceFactory;

public final class AppServer
{
	private final Server server;
	public final File uploads;
	/** The port it listens on (the one asked for, or the one chosen for 0). */
	public final int port;

	private AppServer( Server server, File uploads, int port )
	{
		this.server = server;
		this.uploads = uploads;
		this.port = port;
	}

	/** Serves root on localhost:port (0: any free port); uploads go to root/../uploads. */
	public static AppServer start( int port, File root )
	{
		return start( port, root, new File( root.getAbsoluteFile().getParentFile(), "uploads" ) );
	}

	public static AppServer start( int port, File root, File uploads )
	{
		Server server = new Server();
		final ServerConnector connector = new ServerConnector( server );
		connector.setHost( "localhost" );
		connector.setPort( port );
		server.addConnector( connector );
		// No content cache: a file changed on disk is served as it is now.
		ResourceHandler files = new ResourceHandler()
		{
			@Override
			protected HttpContent.Factory newHttpContentFactory( ByteBufferPool.Sized pool )
			{
				return new ResourceHttpContentFactory( getBaseResource(), getMimeTypes(), pool );
			}
		};
		files.setBaseResource( ResourceFactory.of( files ).newResource( root.getAbsoluteFile().toPath() ) );
		files.setDirAllowed( false );
		files.setAcceptRanges( true );
		server.setHandler( new Handler.Sequence( new Uploads( uploads ), files ) );
		try
		{
			server.start();
		}
		catch ( Exception e )
		{
			throw new RuntimeException( e );
		}
		return new AppServer( server, uploads, connector.getLocalPort() );
	}

	public void stop()
	{
		try
		{
			server.stop();
		}
		catch ( Exception e )
		{
			throw new RuntimeException( e );
		}
	}

	public static void main( String[] args ) throws Exception
	{
		AppServer server = start( 8642, new File( "stubs/server/www" ) );
		System.out.println( "serving stubs/server/www on http://localhost:8642/, uploads in " + server.uploads );
		server.server.join();
	}

	private static final class Uploads extends Handler.Abstract
	{
		private final File folder;
		private final AtomicInteger count = new AtomicInteger();

		Uploads( File folder )
		{
			this.folder = folder;
		}

		@Override
		public boolean handle( Request request, Response response, Callback callback ) throws Exception
		{
			if ( !"POST".equals( request.getMethod() ) || !"/events".equals( Request.getPathInContext( request ) ) )
				return false;
			byte[] body;
			// The app gzips its uploads; the body is kept decoded.
			boolean gzip = "gzip".equals( request.getHeaders().get( "Content-Encoding" ) );
			try ( InputStream in = gzip ? new GZIPInputStream( Content.Source.asInputStream( request ) ) : Content.Source.asInputStream( request ) )
			{
				body = in.readAllBytes();
			}
			folder.mkdirs();
			Files.write( new File( folder, System.currentTimeMillis() + "-" + count.incrementAndGet() + ".ndjson" ).toPath(), body );
			response.setStatus( 200 );
			callback.succeeded();
			return true;
		}
	}
}
