/*
 * A cookie store for java.net.CookieManager that keeps cookies in an in-memory list and mirrors
 * those whose domain matches api.service.example into Preferences as name to value. Only names and
 * values persist, so cookies rebuilt at construction get version 0, that domain, path "/" and no
 * expiry. Entries are unique by name and domain, path ignored: add replaces a match and remove
 * deletes one.
 */
package com.landevia.app;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.landevia.json.Logger;

public final class PersistentCookieStore implements CookieStore
{

	private static Logger LOG;
	private final Preferences preferences;
	private List cookies;
	
	public PersistentCookieStore( Preferences prefs )
	{
		this.preferences = prefs;
		cookies = new ArrayList();
		for ( Iterator it = prefs.keys().iterator(); it.hasNext(); )
		{
			String key = (String)it.next();
			HttpCookie cookie = new HttpCookie(key, prefs.getString(key));
			cookie.setVersion( 0 );
			cookie.setDomain( "api.service.example" );
			cookie.setPath( "/" );
			cookies.add( cookie );
		}
	}

	public synchronized void add( URI uri, HttpCookie cookie )
	{
		LOG.info("add cookie %s=%s, domain=%s, path=%s", cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath());
		// An empty value is taken as a deletion, of the persisted copy too.
		if ( cookie.getValue().length() == 0 )
		{
			remove( uri, cookie );
			return;
		}
		// Filling in domain and path here keeps the later equals and startsWith calls off null.
		if ( cookie.getDomain() == null )
			cookie.setDomain( uri.getHost() );
		if ( cookie.getPath() == null )
			cookie.setPath( "/" );
		if ( HttpCookie.domainMatches( cookie.getDomain(), "api.service.example" ) )
			preferences.put( cookie.getName(), cookie.getValue() );
		// Scans from the end; the first match by name and domain is replaced in place.
		int i = cookies.size();
		do
		{
			if ( --i < 0 )
				break;
			HttpCookie oldCookie = (HttpCookie)cookies.get(i);
			if ( oldCookie.getName().equals( cookie.getName() ) && oldCookie.getDomain().equals( cookie.getDomain() ) )
			{
				cookies.set( i, cookie );
				return;
			}
		} while ( true );
		cookies.add( cookie );
	}

	public synchronized List get( URI uri )
	{
		List list = new ArrayList();
		Iterator cookieIt = cookies.iterator();
		while ( cookieIt.hasNext() )
		{
			HttpCookie cookie = (HttpCookie)cookieIt.next();
			// Example: a cookie with path "/api" matches "/api/v1" but not "/"; an empty request
			// path counts as "/". Expired cookies stay in the list but are not returned.
			if ( HttpCookie.domainMatches( cookie.getDomain(), uri.getHost() ) && (uri.getPath().length() == 0 ? "/" : uri.getPath()).startsWith( cookie.getPath() ) && !cookie.hasExpired() )
				list.add(cookie);
		}
		
		LOG.info("get cookie %s -> %s", uri.getHost(), list);
		return list;
	}

	public synchronized List getCookies()
	{
		LOG.info("get cookies %s", cookies);
		// Returns the internal list itself, not a copy.
		return cookies;
	}

	public List getURIs()
	{
		List list = new ArrayList();
		LOG.info("get cookie uris %s", list);
		return list;
	}

	public synchronized boolean remove( URI uri, HttpCookie cookie )
	{
		boolean removed;
		LOG.info("remove cookie %s=%s, domain=%s, path=%s", cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath());
		if ( HttpCookie.domainMatches( cookie.getDomain(), "api.service.example" ) )
		{
			LOG.info("DELETE %s", cookie.getName());
			preferences.remove( cookie.getName() );
		}
		int i = cookies.size();
		do
		{
			// A continue in this do-while re-tests the true condition, so it just steps to the
			// next lower index; a match is removed and the loop ends.
			if ( --i >= 0 )
			{
				HttpCookie oldCookie = (HttpCookie)cookies.get(i);
				if ( !oldCookie.getName().equals( cookie.getName() ) || !oldCookie.getDomain().equals( cookie.getDomain() ) )
					continue;
				cookies.remove( i );
				removed = true;
			}
			else
			{
				removed = false;
			}
			break;
		} while ( true );
		// True only if an in-memory entry was found; the persisted copy is deleted either way when
		// the domain matches.
		return removed;
	}

	
	public synchronized boolean removeAll()
	{
		cookies.clear();
		preferences.clear();
		return true;
	}

	
	static 
	{
		LOG = AppInfo.logger.getChild( "cookies" ).disable( false );
	}
}
