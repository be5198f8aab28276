/*
 * Download task that writes each received chunk into the cache file for one song while reporting
 * progress to playback control. On the first chunk it parses the media header to size the target
 * file, set the playback bitrate and trim the buffer store to fit.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

/** Starts a download that is to be played back immediately. */
public final class GaplessPlaybackDownloadHelper extends DownloadTask {

	private String cachePath;
    private WriteFileDataHandler writer;

	public GaplessPlaybackDownloadHelper(String guid) {
		super(guid);
		cachePath = FileSystem.resolvePath(guid);
		this.retryCount = 0;
		this.writer = new WriteFileDataHandler(true);
	}

    /** {@inheritDoc} */
	public final void onData(byte[] data, int len) {
        
		// retryCount serves here as the running byte total, reset to zero in the constructor, so
		// zero marks the first chunk.
		if (this.retryCount == 0) {
			MediaParser queuedMediaParser = DownloadTask.sharedLoadManager.parse(data);
			// first packet of data
			Remix.remixAssert(queuedMediaParser != null, "GaplessPlaybackDownloadHelper.handleData(): " +
				"Unable to parse metadata for downloaded song.");
			Remix.remixAssert(queuedMediaParser.duration > 0 && queuedMediaParser.bitrate > 0,
				"GaplessPlaybackDownloadHelper.handleData(): Downloaded song does not have valid length and bitrate tags.");
			
			// get content length
			int contentLength = queuedMediaParser.dataSize;
			
			// for aac files the header is added to the byte count estimate
			if (queuedMediaParser.format.equalsIgnoreCase("m4a") ||
				queuedMediaParser.format.equalsIgnoreCase("mp4")) {
				
				// For example, dataSize 3000000 and dataOffset 40000 give an expected length of
				// 3045120.
				contentLength += queuedMediaParser.dataOffset + 5120;
			}
	        
			this.writer.setTotalLength(contentLength);
			PlaybackControl.getInstance().bitrate = queuedMediaParser.bitrate;
			BufferManager.trim(contentLength);
		}
		
		this.writer.setData(data, len);
        CacheStore.fetch(cachePath, writer, true);
		
        this.retryCount += len;
		PlaybackControl.getInstance().onChunkReceived(super.songName, len, this.retryCount);
	}
}
