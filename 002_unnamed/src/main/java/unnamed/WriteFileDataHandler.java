package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

/**
 * Handles calls to write data to a file.
 */
public final class WriteFileDataHandler extends FileDataHandler
{
    private byte[] data;
    private int dataLength;
    /**
     * This stays -1 until setTotalLength is called.
     */
    private int totalLength = -1;
    /**
     * The running count is passed as the start position to fetchFrom. The zeros from writeZeros
     * are not counted.
     */
    private int bytesWritten = 0;
    private boolean createFile = false;
    private boolean seekPending = false;

	public WriteFileDataHandler(boolean createFile) 
	{
		this.createFile = createFile;
	}
    
    /**
     * Sets the create file flag; the next connection creates or overwrites
     * the file.
     */
    public final void setCreateFile()
    {
        createFile = true;
    }
    
    /**
     * Sets the total length of the data to write. After the next write, the
     * remaining length up to this total is filled with zeros.
     *
     * @param totalLengthIn the total length in bytes
     */
    public final void setTotalLength(int totalLengthIn)
    {
        totalLength = totalLengthIn;
        seekPending = true;
    }
    
    /**
     * Sets the data to write.
     *
     * @param dataIn the data
     * @param length the length of data
     */
    public final void setData(byte[] dataIn, int length)
    {
        data = dataIn;
        dataLength = length;
    }

	public void handle(String msgFile, AbstractDataSource source) {
        source.fetchFrom(msgFile, this, bytesWritten);
	}

	public boolean prepare(Connection c) throws IOException {
		return handleFileConnection((FileConnection)c);
	}

    /**
     * Creates the file if requested, otherwise checks that it exists.
     *
     * @param conn the conn
     * @return true, if successful
     * @throws IOException if it fails
     */
    private boolean handleFileConnection(FileConnection conn)
    throws IOException
    {
        // An existing file is deleted and created again. The flag is then cleared, so only the
        // first connection after it was set recreates the file.
        if(createFile)
        {
            if(conn.exists())
            {
                conn.delete();
            }
            
            conn.create();
            createFile = false;
        }
        // The file must already exist.
        else if(!conn.exists())
        {
            // Without the create flag, a missing file is an IOException.
            throw new IOException("WriteFileDataHandler.handleConnection(): File does not exist: " + conn.getName());
        }
        
        return true;
    }

	public void handleError(Exception e) {
        // Playback is stopped before the alert is shown.
        PlaybackControl.getInstance().stop();
        AlertDisplay.postMessage(new Alert("Write Error\n\nThe application was unable to write a critical file. Please remove and reinsert your memory card, then restart the application.", 64, Action.OK));
	}

	@Override
	public void handleStream(Connection streamConnection, InputStream in) {
		// This handler only writes and never reads streams.
		Remix.fail("WriteFileDataHandler.handleData(): Does not support file input.");
	}
	
    /**
     * Writes data to the file output stream.
     *
     * @param out the output stream
     */
    public void writeTo(OutputStream out)
    {
        try
        {
            out.write(data, 0, dataLength);
            // If write throws, this count is not advanced.
            bytesWritten += dataLength;
            
            if(seekPending)
            {
                // This fills up to totalLength. Example: total 1000 with 300 written adds 700
                // zeros. The fill happens once for each setTotalLength call.
                writeZeros(out, totalLength - bytesWritten);
                seekPending = false;
            }
        }
        catch(IOException ioe)
        {
            Log.logException("WriteFileDataHandler.handleData()", ioe);
            handleError(ioe);
        }
    }
}
