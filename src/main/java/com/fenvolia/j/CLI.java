package com.fenvolia.j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CLI
{
	/** Simple method to run an operating system command.
	 * The standard output of the command is appended to outBuffer, line by line.
	 */
	public static int runCommand( String cmd, StringBuffer outBuffer )
		throws IOException
	{
		if( outBuffer == null )
		{
			// A null buffer is swapped for a local one, so the output is still read but then
			// dropped.
			outBuffer = new StringBuffer();
		}

		Process p = Runtime.getRuntime().exec( cmd );
		// The error output is read and dropped on its own thread, so that a command writing much
		// to it does not stall on a full pipe.
		final InputStream err = p.getErrorStream();
		Thread drain = new Thread()
		{
			public void run()
			{
				byte[] buf = new byte[4096];
				try
				{
					while( err.read( buf ) != -1 ) { }
				}
				catch( IOException e ) { }
			}
		};
		drain.setDaemon( true );
		drain.start();
		BufferedReader in = null;

		try
		{
			in = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
			String str;
			while( ( str = in.readLine()) != null)
			{
				// Each line ends in "\n" whatever line ending the command used.
				outBuffer.append( str + "\n" );
			}
		}
		finally
		{
			in.close();
		}

		// The output can close before the process has ended, so wait for its exit value.
		try
		{
			return p.waitFor();
		}
		catch( InterruptedException e )
		{
			throw new IOException( "Interrupted while waiting for: " + cmd );
		}
	}

}
