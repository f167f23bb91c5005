package com.fenvolia.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * HttpClient utility class.
 */
public class HttpClientUtils
{
	/**
	 * Nothing to construct.
	 */
	public HttpClientUtils()
	{
	}

	/**
	 * Simple HTTP GET without authentication
	 */
	public static String httpGet( String uri ) throws Exception
	{
		// With no user or password, no credentials are set and no authentication is attempted.
		return httpGet( uri, null, null, null, false );
	}

	/**
	 * Straight forward HTTP GET commands. You need to send the user credentials (username and password) and
	 * the realm for this to work. The realm is near the bottom of the "401 Authenticate" response, and on an apache server, it's normally found in the
	 * "WWW-Authenticate: Basic realm=..." header. If no realm is given, "/" is used.
	 */
	public static String httpGet( String uri, String user, String passwd, String realm, boolean preemptive ) throws Exception
	{
		// A new client per call, so no state carries over between calls.
		HttpClient client = new HttpClient();

		GetMethod get = new GetMethod( uri );
		// Credentials are set only when both user and password are given; either one alone is
		// ignored.
		if( user != null && passwd != null )
		{
			String host = get.getURI().getHost();
			if( realm == null ) { realm = "/"; }
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials( user, passwd );
			// Credentials are bound to the realm and the host taken from the URI.
			client.getState().setCredentials( realm, host, creds );
			// With preemptive set, credentials go out on the first request instead of after a 401
			// challenge.
			client.getState().setAuthenticationPreemptive( preemptive );
			get.setDoAuthentication( true );
		}

		try
		{
			int status = client.executeMethod( get );
			// Any status but 200, including 201 or 204, throws.
			if( status != HttpStatus.SC_OK )
			{
				throw new Exception( "HttpClient status = " + status );
			}
			return get.getResponseBodyAsString();
		}
		finally
		{
			// Runs even when the status check throws, so the connection is always released.
			get.releaseConnection();
		}
	}

}
