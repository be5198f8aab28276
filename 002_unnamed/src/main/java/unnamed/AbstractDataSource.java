/*
 * Base for sources that fetch a URL and pass what arrives to a DataHandler. Subclasses supply
 * fetch, fetchFrom and fetchRange, and the final FromStart wrappers fix the offset at 0. The
 * static close helpers give callers one-line cleanup for connections and streams.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * The FromStart variants simply fetch from offset 0.
 */
public abstract class AbstractDataSource
{
	public int scheme;
	public AbstractDataSource()
	{
	}
	public abstract void fetch(String url,DataHandler dh);
	public final void fetchFromStart(String url,DataHandler dh)
	{
		fetchFrom(url,dh,0L);
	}
	/**
	 * start is the offset into the resource, held as a long so that offsets beyond the int range
	 * can be asked for.
	 */
	public abstract void fetchFrom(String url,DataHandler dh,long start);
	public final void fetchRangeFromStart(String url,DataHandler dh)
	{
		fetchRange(url,dh,0L);
	}
	public abstract void fetchRange(String url,DataHandler dh,long start);
	/**
	 * The close helpers ignore null and log and swallow exceptions, so cleanup never throws.
	 */
	public static void close(Connection conn)
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				// The helper's own name goes with the logged exception, so a failed close can be
				// told apart from the other helpers.
				Log.logException("DataSource.close(Connection)", e);
			}
		}
	}
	public static void close(InputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
				Log.logException("DataSource.close(InputStream)", e);
			}
		}
	}
	public static void close(OutputStream out)
	{
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (Exception e)
			{
				Log.logException("DataSource.close(OutputStream)", e);
			}
		}
	}
}
