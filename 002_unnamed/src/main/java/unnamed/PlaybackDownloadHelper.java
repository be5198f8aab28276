/*
 * Writes each downloaded chunk to two cache files: one named from the playback's current
 * nextPrefix plus the song name, and one at the resolved task key. The first chunk is also parsed
 * as media metadata, which sets the playback bitrate and trims buffer space before any data is
 * stored.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

public final class PlaybackDownloadHelper extends DownloadTask {
	private String lastArtist = null;
	private WriteFileDataHandler songBuffer;
	private WriteFileDataHandler baseBuffer;

	private String cacheKey;

	public PlaybackDownloadHelper(final String key) {
		super(key);
		this.cacheKey = FileSystem.resolvePath(key);
		this.retryCount = 0;
		this.songBuffer = new WriteFileDataHandler(true);
		this.baseBuffer = new WriteFileDataHandler(true);
	}

	public final void onData(final byte[] data, final int amount) {
		// retryCount serves here as the running total of bytes received, so zero marks the first
		// chunk.
		if (this.retryCount == 0) {
			final MediaParser parser = DownloadTask.sharedLoadManager.parse(data);
			Remix.remixAssert(parser != null,
					"AbcPlaybackDownloadHelper.handleData(): Unable to parse metadata for downloaded song.");

			Remix.remixAssert(parser.duration > 0 && parser.bitrate > 0,
					"AbcPlaybackDownloadHelper.handleData(): Downloaded song does not have valid length and bitrate tags.");

			// force at least 2x the size of the file to be available for buffering
			final int minDataSize = 2 * parser.dataSize;
			PlaybackControl.getInstance().bitrate = parser.bitrate;
			BufferManager.trim(minDataSize);
		}

		// Holding the PlaybackControl lock keeps nextPrefix unchanged while this chunk is written
		// under the name built from it.
		synchronized (PlaybackControl.getInstance()) {
			final String newArtist = PlaybackControl.getInstance().nextPrefix;
			// When the prefix differs from the one used for the previous chunk, setCreateFile is
			// called on songBuffer before the write.
			if (this.lastArtist != null && !this.lastArtist.equals(newArtist))
				// artist changed so switch to a new file
				this.songBuffer.setCreateFile();

			this.songBuffer.setData(data, amount);

			CacheStore.fetch(
					FileSystem.resolvePath(newArtist + super.songName),
					this.songBuffer,
					true);

			this.lastArtist = newArtist;
		}

		// download cache ignores artist prefix
		this.retryCount += amount;
		// The total is updated before the report, so onChunkReceived sees the count that includes
		// this chunk.
		PlaybackControl.getInstance().onChunkReceived(super.songName, amount, this.retryCount);
		this.baseBuffer.setData(data, amount);
		CacheStore.fetch(
				this.cacheKey,
				this.baseBuffer,
				true);
	}
}
