/*
 * Splits one incoming byte stream into eleven database files, written in a fixed order under the
 * staging directory given by RemixDatabase.getOtherDirectory(). Each onData chunk is cut at the
 * current file's size boundary, and each slice goes to the inner FileAppender through
 * CacheStore.fetch. The appender appends the slice at the file's current length. Only the two
 * header sizes are fixed; the other sizes become known once the master header and the index header
 * have been fully written and read back from disk. Any error sets the shared aborted flag, which
 * stops further writing. onFinished swaps in the new directory once at least one file has
 * completed.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

public final class DatabaseDownloadHelper implements DatabaseDownloadListener
{
	/**
	 * Files in the order their bytes arrive in the stream. The same index selects a file's entry
	 * in fileSizes and bytesReceived, so the three arrays must stay aligned and the same length.
	 */
	private final String[] fileNames = 
	{
		"master_header", 
		"maindb", 
		"index_header",
		"artist_list", 
		"album_list", 
		"playlist_list", 
		"alpha_maindb_offsets",
		"alpha_artist_list_offsets",
		"alpha_album_list_offsets",
		"alpha_playlist_list_offsets",
		"guid_maindb_offsets"
	};
	
	/**
	 * -1 marks a size that is not yet known. onData asserts that the current file's size is known
	 * before it writes. The master header gives the maindb size, and the index header gives the
	 * size of every later file.
	 */
	private final int[] fileSizes = 
	{
		58, // size of the master header
		-1, // to be determined from master header
		52, // size of index header
		-1, // to be determined from index header
		-1, 
		-1, 
		-1, 
		-1, 
		-1,
		-1,
		-1
	};
	
	/**
	 * Bytes written so far to each file. This count also serves as the write offset that
	 * FileAppender.handle passes to fetchFrom.
	 */
	private final int[] bytesReceived = 
	{
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0
	};
	
	/**
	 * Index of the file that is receiving bytes. It advances only when that file has received all
	 * of its size.
	 */
	private int currentFileIndex = 0;
	private String baseUrl;
	/**
	 * Set by any HTTP, I/O or setup failure. Once it is set, onData's loop stops, and the rest of
	 * the current chunk and every later chunk are dropped.
	 */
	private boolean aborted = false;
	private final FileAppender fileAppender = new FileAppender();

	/**
	 * Holds one slice at a time. setData and writeTo must alternate, because writeTo resets the
	 * fields and the asserts in checkReset and checkSet enforce that order.
	 */
	private final class FileAppender extends DataHandler
	{
		private byte[] buffer;
		private int offset;
		private int length;
		
		{
			reset();
		}
		
		/**
		 * Precondition: the previous slice has already been written and reset; otherwise the
		 * assert fails.
		 */
		public void setData(byte[] _data, int _offset, int _length)
		{
			checkReset();
			buffer = _data;
			offset = _offset;
			length = _length;
		}
		
		public void handle(String url,AbstractDataSource source)
		{
			// Fetches at an offset equal to the bytes already stored for the current file, so the
			// new slice continues the file instead of overwriting its start.
			source.fetchFrom(url,this,bytesReceived[currentFileIndex]);
		}
		
		/**
		 * Creates the file when it does not exist yet, so the first slice of each file has
		 * somewhere to go. It always returns true.
		 */
		public boolean prepare(Connection conn) throws IOException
		{
			FileConnection fc = (FileConnection)conn;
			if (!fc.exists())
			{
				fc.create();
			}
			return true;
		}
		
		/**
		 * A zero-length slice writes nothing but still resets, so the next setData passes its
		 * check.
		 */
		public void writeTo(OutputStream out) throws IOException
		{
			checkSet();
			
			if (length > 0)
			{
				out.write(buffer,offset,length);
			}
			
			reset();
		}
		
		/**
		 * Logs the error and aborts the whole download, not just the current file.
		 */
		public void handleError(Exception e)
		{
			Log.logException("DatabaseDownloadHelper.DatabaseFileAppender",e);
			aborted = true;
			handleDownloadFailure();
		}
		
		private void reset()
		{
			buffer = null;
			offset = -1;
			length = -1;
		}
		
		private void checkReset()
		{
			Remix.remixAssert((buffer == null) && (offset == -1) && (length == -1), "DatabaseFileAppender has not been reset");
		}
		
		private void checkSet()
		{
			Remix.remixAssert((buffer != null) && (offset > -1) && (length > -1), "DatabaseFileAppender is not set, or there has been data corruption");
		}
	}
	; 
	
	/**
	 * If creating the staging directory throws, an alert is posted and aborted is set, so onData
	 * writes nothing. prepareFile still runs in that case.
	 */
	public DatabaseDownloadHelper()
	{
		baseUrl = RemixDatabase.getOtherDirectory();
		
		String newFileName = FileSystem.resolvePath(baseUrl);
		
		try
		{
			FileSystem.createFile(newFileName);
		}
		catch (IOException e)
		{
			AlertDisplay.postMessage(new Alert("Download Error\n\nThe application experienced an error while downloading your song index. You may continue to use the application, but your newest songs might not be available. To fix the problem you must quit the application, then take out and reinsert your memory card."));
			aborted = true;
		}
		
		FileSystem.prepareFile(newFileName);
	}
	
	/**
	 * Every HTTP error aborts the download. Code 654 also sets DownloadThread to state 4 without
	 * notice. Code 698 and any other code get the generic download message.
	 */
	public final void onHttpError(int errorCode)
	{
		aborted = true;
		Alert alert = null;
		
		switch (errorCode)
		{
		case 404:
			alert = new Alert("File Not Found\n\nThe application could not find the requested file on your PC.");
			break;
		case 654:
			alert = new Alert(TextFormatter.format("You do not have any more download credits available for this billing period.  To get more download credits, please purchase a Booster Pack or wait until your next billing period. Your phone will remain in offline mode until more download credits are available. If you believe this message to be in error, or if you have recently reset your PC connection, please restart Remix to update your account information.\n\nWould you like to purchase a Booster Pack now?  Selecting yes will exit Remix.", new int[]{errorCode}));
			DownloadThread.setOnlineSilently(4);
			break;
		case 698:
		default:
			alert = new Alert(TextFormatter.format("Download Error\n\nThe application experienced an error while downloading the requested song. Please try again later.", new int[]{errorCode}));
		}
		
		AlertDisplay.postMessage(alert);
	}
	
	/**
	 * Worked example: at the start, a 100-byte chunk gives maxBytes = min(58 - 0, 100) = 58, so
	 * those bytes go to master_header. That file is then full, so its header is parsed and the
	 * index moves to maindb. The next pass writes min(maindbSize, 42) bytes.
	 */
	public final void onData(byte[] data, int numBytes)
	{
		try
		{
			int bytesSaved = 0;
			
			while ((bytesSaved < numBytes) && !aborted)
			{
				// This holds only for the two headers, or for a file whose size an earlier header
				// parse has set.
				Remix.remixAssert(fileSizes[currentFileIndex] != -1,"size of currentFile not initialized");
				// Caps the slice at the space left in the current file, so a chunk that spans a
				// file boundary is split across loop passes.
				int maxBytes = Math.min(fileSizes[currentFileIndex] - bytesReceived[currentFileIndex], numBytes - bytesSaved);
				fileAppender.setData(data, bytesSaved, maxBytes);
				String url = FileSystem.resolvePath(
					new StringBuffer()
						.append(baseUrl)
						.append(fileNames[currentFileIndex])
						.toString()
				);
				// bytesReceived is advanced only after this call, so handle reads the offset from
				// before this slice.
				CacheStore.fetch(
					url,
					fileAppender,
					true
				);
				
				bytesReceived[currentFileIndex] += maxBytes;
				bytesSaved += maxBytes;
				
				// Uses >= so that a file whose size is zero counts as complete at once and is
				// skipped.
				boolean done = bytesReceived[currentFileIndex] >= fileSizes[currentFileIndex];
				
				if (done)
				{
					// A header is parsed only after all of its bytes have been written, because
					// the record methods read it back from disk under baseUrl.
					if (fileNames[currentFileIndex] == "master_header")
					{
						recordMaindbSize();
					}
					else if (fileNames[currentFileIndex] == "index_header")
					{
						recordIndexSizes();
					}
					
					currentFileIndex++;
				}
			}
		}
		catch (IOException e)
		{
			Log.logException("DatabaseDownloadHelper.handleData()", e);
			aborted = true;
			handleDownloadFailure();
		}
	}

	public final void onStart()
	{
	}
	
	/**
	 * currentFileIndex is nonzero once the master header has completed. The aborted flag is not
	 * consulted here.
	 */
	public final void onFinished()
	{
		if (currentFileIndex != 0)
		{
			RemixDatabase.swapDatabaseDirectory();
		}
	}
	
	/**
	 * maindb size is the distance from maindbOffset to maindbEnd in the parsed master header.
	 */
	private void recordMaindbSize() throws IOException
	{
		RemixDatabase.MasterHeader mh = RemixDatabase.readMasterHeader(baseUrl);
		setFileSize("maindb", mh.maindbEnd - mh.maindbOffset);
	}

	/**
	 * Each file's size is the gap between its offset and the next file's offset in the index
	 * header, and the last file uses guidMaindbOffsetsEnd. For example, artistListOffset 100 and
	 * albumListOffset 340 give artist_list 240 bytes.
	 */
	private void recordIndexSizes() throws IOException
	{
		RemixDatabase.IndexHeader ih = RemixDatabase.readIndexHeader(baseUrl);
		
		setFileSize("artist_list", 					ih.albumListOffset - ih.artistListOffset);
		setFileSize("album_list", 					ih.playlistListOffset - ih.albumListOffset);
		setFileSize("playlist_list", 					ih.alphaMaindbOffsetsOffset - ih.playlistListOffset);
		setFileSize("alpha_maindb_offsets", 				ih.alphaArtistListOffsetsOffset - ih.alphaMaindbOffsetsOffset);
		setFileSize("alpha_artist_list_offsets", 			ih.alphaAlbumListOffsetsOffset - ih.alphaArtistListOffsetsOffset);
		setFileSize("alpha_album_list_offsets", 			ih.alphaPlaylistListOffsetsOffset - ih.alphaAlbumListOffsetsOffset);
		setFileSize("alpha_playlist_list_offsets", 			ih.guidMaindbOffsetsOffset - ih.alphaPlaylistListOffsetsOffset);
		setFileSize("guid_maindb_offsets", 				ih.guidMaindbOffsetsEnd - ih.guidMaindbOffsetsOffset);
	}
	
	/**
	 * Compares names with ==, which matches references. Callers pass string literals, and Java
	 * interns equal literals, so they are the same objects as the entries in fileNames.
	 */
	private void setFileSize(String name, int size)
	{
		for (int i=0; i<name.length(); i++)
		{
			if (fileNames[i] == name)
			{
				fileSizes[i] = size;
				return;
			}
		}
		
		// Reached when no entry matched.
		Remix.fail(new StringBuffer()
			.append("could not find ")
			.append(fileNames)
			.toString());
	}

	/**
	 * Acts only when the memory card has gone missing. Otherwise the abort itself is the only
	 * effect.
	 */
	public static void handleDownloadFailure()
	{
		if (!FileSystem.isMemoryCardAvailable())
		{
			StartupThread.showMemoryCardError();
		}
	}
}
