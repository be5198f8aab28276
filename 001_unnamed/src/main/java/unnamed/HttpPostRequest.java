/*
 * Sends the inherited buffer as an HTTP POST and reads the reply through the inherited stream
 * reader. execute must run first, since it opens the connection and the output stream that
 * readByte uses. readByte writes the body and turns the response into a status byte. closeStreams
 * releases the streams and then the connection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpPostRequest extends ChunkReader
{
	private HttpConnection connection;
	
	public final void execute() throws IOException
	{
		int httpLength=super.buffer.length;
		// The third argument asks the platform to raise timeout exceptions on this connection.
		connection=(HttpConnection)Connector.open(decoder.toUrl(),Connector.READ_WRITE,true);
		connection.setRequestMethod(HttpConnection.POST);
		// Content-Length is the whole buffer length, which matches the single write of the buffer
		// in readByte.
		connection.setRequestProperty("Content-Length",(new StringBuffer()).append("").append(httpLength).toString());
		output=((OutputConnection)connection).openOutputStream();
	}

	public final void closeStreams()
	{
		super.closeStreams();
		try
		{
			if(connection!=null)
			{
				((Connection)connection).close();
				// Clearing the field makes a second closeStreams call skip this block.
				connection=null;
			}
		}			
		catch(Exception e)
		{
			return;
		}
	}

	public final byte readByte()
	{
		try
		{
			output.write(super.buffer);
			
			int responseCode=0;
			if(cancelled) return 1;
			input=((InputConnection)connection).openInputStream();
			// getLength gives -1 when the server sends no length, so such a reply falls to the
			// return of 1 even on status 200.
			int outHeaderSize=(int)((ContentConnection)connection).getLength();
			if((responseCode=connection.getResponseCode())==200 && outHeaderSize>0)
			{
					transformer.flags=0;
					if(!readStream(input,outHeaderSize)) return 4;
					return 0;
			}
			else if(responseCode==407 || responseCode==401) return 12;
			else return 1;
		}
		catch(Throwable e)
		{
			// The return type is RuntimeException only so this line can be written as a throw.
			throw rethrow(e);
		}	
	}
	
	protected final byte[] transform(byte[] data, int payloadSize) throws IOException
	{
		byte[] buf=new byte[payloadSize];
		ByteArrayInputStream bis=new ByteArrayInputStream(data);
		InputBuffer is=new InputBuffer(bis);
		int p=0,x=0;
		while(p<payloadSize && (x=is.read(buf,p,payloadSize-p))>=0) p+=x;
		is.close();
		bis.close();
		return buf;
	}

	// rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
