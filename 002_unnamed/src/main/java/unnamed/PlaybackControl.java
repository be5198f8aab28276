package unnamed;

import com.lanbedex.midlet.Remix;

/** The main controller of the client, taking care of handling 
 *  button presses and controlling when songs are played. 
 */
public final class PlaybackControl implements Navigator {
	/**
	 * Eager singleton; the private constructor runs resetTime(), so mediaTime starts at -4000.
	 */
	private static PlaybackControl instance = new PlaybackControl();
	
	/** The current SongQueue that we are playing music from. */
	private Playlist queue;
	/** The name of the file that was last sent for playback. **/
	public String currentSong = null;
	/** The name of the file that was last requested to download. 
	    The download itself happens on a separate thread. **/
	public String preloadSong = null;
	/** A boolean that controls whether Next and Previous buttons shuffle. */
	public volatile boolean shuffle;
	/** A boolean that controls whether Next and Previous buttons repeat. */
	public volatile boolean repeat;
	/** Set by stop(), cleared by init() and resume(). */
	public volatile boolean suspended;
	/** The bitrate of the music we are currently playing. */ 
	public int bitrate = 0;
	/** Used to load metadata about the song that we're currently playing. */
	private MetadataLoader metadataLoader = new MetadataLoader();
	/** true while waiting in buffer underrun for a song that has not been opened yet. */  
	private boolean fullFileLoaded = false;
	/** Duration of the currently playing song, in milliseconds. */
	private long mediaDuration;
	/** Current time marker, in milliseconds. */
	private long mediaTime = -4 * 1000;
	/** Media time offset used to guesstimate where we are in the music */
	private long timeOffset;
	/** Controls which download method will be used. */
	private static final int downloadMethod 
		= AppProperties.requireInt("Mspot-DownloadPlaybackMethod");
	/** Whether the phone supports setting the media time. */
	private static final boolean canSetMediaTime 
		= AppProperties.requireBoolean("Mspot-CanSetMediaTime");
	/** Seconds of music downloaded since the user last interacted 
	  * with the application. */
	private int idleBytes = 0;
	/** The number of seconds of downloaded music above which the application 
	    prompts the user for more input. */
	private static final int dormancyPeriod 
		= AppProperties.getInt("Mspot-DormancyPeriod", 1800);
	/** Whether to use the dormancy timer. */
	private static final boolean useDormancyTimer
		= AppProperties.getBoolean("Mspot-UseDormancyTimer", true);
	/**
	  * The DownloadMessage that was held back by the idle timer.  It is
	  * enqueued once the user has dismissed the idle alert.
	  */
	private DownloadMessage pendingDownload = null;
	/** The action to carry out once the player has closed. */
	private int pendingAction = NEXT;
	/**
	 * Values of pendingAction, the action confirm() carries out once the player reports CLOSED.
	 */
	private static final int PREVIOUS = 1;
	private static final int STOP     = 2;
	private static final int NEXT     = 3;
	
	/** Prefix of the file slot that the current song is in. */
	private String slotPrefix = "A_";
	/** Prefix of the file slot that the next song will go in. */
	public String nextPrefix = "B_";
	/**
	 * true when a chunk of the current song arrived while it was
	 * not closed in PROGRESSIVE mode
	 */
	private boolean deferredPlay = false;
	/**
	 * true when we need to seek to the correct playback position,
	 * rather than just continuing
	 */
	private boolean needsReload = true;
	/**
	 * Only used in PROGRESSIVE mode.
	 * amount of time offset into a song where we should start playback
	 */
	private long playedOffset = 0;
	
	/**
	 * The playback modes are compared against downloadMethod, so that property must hold 2, 3 or 4
	 * to match DOWNLOAD, MEMORY or PROGRESSIVE.
	 */
	private static final int MEMORY = 3;
	private static final int PROGRESSIVE = 4;
	
	/** Player state, see stateName() for the values. */
	public volatile int playerState = 1;
	/** The playback mode of the current song. */
	private int playbackMode = FULL_FILE;
	private static final int FULL_FILE = 1;
	private static final int DOWNLOAD = 2;
	/**
	 * Maps playerState values to names; any value not listed comes back as its decimal string,
	 * e.g. 42 gives "42".
	 */
	public static String stateName(int value) {
		switch (value) {
			case -1: return "STATE_UNKNOWN";
			case 1: return "CLOSED";
			case 2: return "CLOSING";
			case 3: return "PLAYING";
			case 4: return "STARTING";
			case 5: return "PAUSED";
			case 6: return "PAUSING";
			case 7: return "BUFFER_UNDERRUN";
		}
		return String.valueOf(value);
	}
	
	private PlaybackControl() {
		resetTime();
	}
	
	public synchronized void init() {
		Remix.remixAssert(Remix.getInstance().config.loaded, "PC.init(): remix config not initialized");
		shuffle = Remix.getInstance().config.getBoolean("SHUFFLE");
		repeat  = Remix.getInstance().config.getBoolean("REPEAT" );
		suspended = false;
	}	
	
	
	public static PlaybackControl getInstance() {
		return instance;
	}

	public synchronized boolean isOtherSong(String name) {
		// name must not be null. If neither field is set, every name counts as another song.
		return !name.equals(currentSong) && !name.equals(preloadSong);
	}

	/**
	 * This method begins off the playback process.  The queue is only
	 * replaced if it does not match the chosen song.
	 */
	public synchronized void play(MenuObject song, int shuffleMode) throws ErrorCodeException {
		// The queue is rebuilt only when it does not match the chosen song. Entry 1003 is posted
		// only when the new queue starts on a file other than currentSong.
		if ( queue == null || !queue.isCurrent(song, shuffleMode) ) {
			queue = new Playlist(song, shuffleMode, shuffle, repeat);
			if ( !queue.getCurrentGuid().equals(currentSong) ) {
				notifyUnsupported();
			}
		}
		syncState();
	}
	public synchronized void stop() {
		// This is set before stopping, so that the close callbacks (onSongClosed, confirm) do not
		// start another song.
		suspended = true;
		stopPlayback();
		DownloadMessage dm = new DownloadMessage(0);
		CommandQueue.enqueueUrgent(dm);
	}
	public synchronized void resume() {
		suspended = false;
	}
	
	/** Called when a file has been closed.  If this file was the current
	    file, then we get the next file in the Playlist and play it. */
	public synchronized void onSongClosed(String lastFile) {
		if (suspended) {
			return;
		}
		if ( lastFile.equals(currentSong)) {
			playNext();
		}
		if ( lastFile.equals(preloadSong)) {
			preloadSong = null;
		}
	}
	public synchronized void onSongRemoved(String songName) {
		// The buffer entry is removed even while suspended; only the song switching is skipped.
		BufferManager.removeSong(songName);
		if (suspended) {
			return;
		}
		if (songName.equals(currentSong)) {
			playNext();
		}
		if (songName.equals(preloadSong)) {
			preloadSong = null;
			// preloadSong is cleared first; otherwise prefetchNext() would treat this name as
			// already downloading.
			prefetchNext();
		}
	}
	
	/** Moves on to the next song unless the current song is in state 19. */
	public synchronized void ensurePlaying() {
		if (currentSong != null 
			&& BufferManager.getState(currentSong) != 19) {
			next();
		}
	}
	public synchronized void togglePause() {
		switch (this.playerState) {
		// Only PLAYING and PAUSED toggle. Transitional states such as PAUSING or STARTING are
		// ignored.
		case 3: // PLAYING
			pausePlayback();
			break;
		case 5: // PAUSED
			resumePlayback();
			break;
		}
	}
	
	public synchronized void toggleShuffle() throws ErrorCodeException {
		shuffle = !shuffle;
		if (queue != null) {
			// The queue is rebuilt at the same index, so the current song stays and only the order
			// around it changes.
			queue = new Playlist(
				queue.menu, queue.getSongIndex(), shuffle, repeat);
		}
		Remix.getInstance().config.putBoolean("SHUFFLE", shuffle);
	}
	
	public synchronized void toggleRepeat() {
		repeat = !repeat;
		if (queue != null) {
			queue.toggleRepeat();
		}
		Remix.getInstance().config.putBoolean("REPEAT", repeat);
	}
	
	/** Stops playing the current file and starts the next one in queue. */
	public synchronized void next() {
		// This makes openSong() reset playedOffset and reload metadata, even in PROGRESSIVE mode.
		needsReload = true;
		playNext();
	}
	
	/** Either a) restarts the current file if it has been playing for at
	    least six seconds, or b) stops the current file from playing and
	    starts the previous one in queue. */
	public synchronized void previous() {
		if ( this.playbackMode == PROGRESSIVE ) {
			needsReload = true;
			playPrevious();
			return;
		}
		long currentTime = getPlaybackPosition();
		// A position of -1 is unknown and counts as under 6000 ms, so it moves to the previous
		// song.
		if ( currentTime != -1 && currentTime >= 6000 ) {
			if ( !PlaybackControl.canSetMediaTime ) {
				// There is no seek here. The player is closed with STOP, and confirm() then clears
				// currentSong and syncState() reopens the same queue song from the start.
				this.pendingAction = PlaybackControl.STOP;
				stopPlayback();
			} else {
				// Only these three states seek to 0; any other state ignores the request.
				switch ( playerState ) {
					case 3: // PLAYING
						setMediaTime(0);
						break;
					case 5: // PAUSED
					case 7: // BUFFER_UNDERRUN
						resumeAt(0);
						break;
				}
			}
		} else {
			playPrevious();
		}
	}
	
	/**
	  * Sets the idle timer back to 0 seconds of downloaded music.
	  */
	public synchronized void resetIdle() {
		idleBytes = 0;
	}
	
	/**
	  * Enqueues the download that was held back by the idle timer.
	  */
	public synchronized void cancelPendingDownload() {
		if (pendingDownload != null) {
			CommandQueue.enqueue(pendingDownload);
			pendingDownload = null;
		}
	}
	
	public synchronized long getPlaybackPosition() {
		// This local shadows the mediaTime field, which holds the byte-based estimate.
		long mediaTime = AudioThread.getInstance().getMediaTime();
		long time = -1;
		switch ( playbackMode ) {
		case PROGRESSIVE:
			if ( mediaTime != -1 ) {
				// Here playedOffset is where this file starts within the song, e.g. 30000 + 5000 =
				// 35000 ms.
				time = playedOffset + mediaTime;
				break;
			}
			// fall through.  if the value is -1, we know it's invalid.
		default:
			time = mediaTime;
		}
		// Move on once we are well past the end of the song.
		if ( mediaDuration != Long.MIN_VALUE && time > mediaDuration + (3 * 1000) ) {
			// A position query can start the next song. With a duration of 180000 this happens
			// once the time passes 183000. An unknown duration (MIN_VALUE) never triggers it.
			playNext();
		}
		return time;
	}
	
	//----------------------------------------------------------------  
	// Navigator methods
	//----------------------------------------------------------------
	
	
	public synchronized void cancel() {
		setState(3); // PLAYING
	}
	
	/**
	 * FULL_FILE and PROGRESSIVE move playedOffset and then close. DOWNLOAD closes without an
	 * offset. MEMORY only enters underrun.
	 */
	public synchronized void scrollUp(long amount) {
		switch ( this.playbackMode ) {
		case FULL_FILE:
		case PROGRESSIVE:
			this.playedOffset += amount;
			break;
		case DOWNLOAD:
			break;
		case MEMORY:
			setState(7); // BUFFER_UNDERRUN
			return;
		default:
			return;
		}
		stopPlayback();
	}
	public synchronized void scrollDown(long amount) {
		switch ( this.playbackMode ) {
		case FULL_FILE:
		case MEMORY:
		case PROGRESSIVE:
			setState(5); // PAUSED
			break;
		case DOWNLOAD:
			// check if this would seek past the current point in the song.
			// if it would, we set to UNDERRUN state.
			if ( mediaTime - amount < 500 ) {
				// Example: with mediaTime 2000 and amount 1600 the result is 400, below 500, so
				// the player goes to underrun.
				setState(7); // BUFFER_UNDERRUN
			} else {
				setState(5); // PAUSED
			}
			break;
		}
	}
	public synchronized void confirm() {
		// The state is set to CLOSED before the suspended check, so a stopped player still shows
		// as closed.
		setState(1); // CLOSED
		if ( suspended ) {
			return;
		}
		
		switch (this.playbackMode) {
		case FULL_FILE:
		case DOWNLOAD:
			resetTime();
			break;
		case PROGRESSIVE:
			// This is a PROGRESSIVE continuation of the same song. If a chunk arrived while the
			// file was open, the file is reopened with the new data. Otherwise, in state 19 both
			// slot files are removed and the code moves on; any other state waits in underrun for
			// more chunks.
			if ( !needsReload ) {
				if ( ! deferredPlay ) {
					if ( BufferManager.getState(currentSong) == 19 ) {
						FileSystem.deleteFile("A_" + currentSong);
						FileSystem.deleteFile("B_" + currentSong);
					} else {
						this.setState(7); // BUFFER_UNDERRUN
						return;
					}
				} else {
					playAudio(currentSong);
					deferredPlay = false;
					return;
				}
			}
		}
		// currentSong is cleared before the pending action, so syncState() and playNext() treat
		// whichever song comes next as new.
		currentSong = null;
		needsReload = true;
		
		// NEXT is the default; playPrevious() and syncState() restore it after their work.
		switch ( pendingAction ) {
			case PlaybackControl.PREVIOUS:
				playPrevious();
				return;
			case PlaybackControl.STOP:
				syncState();
				return;
			case PlaybackControl.NEXT:
				playNext();
				break;
		}
	}
	
	public synchronized void onSearch(String request) {
		if ( request == "AUDIO ERROR (4): Player failed to prefetch." ) {
			Alert alert = new Alert(
					"Remix was unable to play this song.  Please make sure that" +
					" no other applications that may be playing audio are " +
					"currently running on your phone.",
					64, Action.DISMISS);
			AlertDisplay.postMessage(alert);
		}
		// The card check runs for every request, whatever its text.
		if ( !FileSystem.isMemoryCardAvailable() ) {
			StartupThread.showMemoryCardError();
		}
	}
	
	//----------------------------------------------------------------  
	// DownloadControl chunk/download methods
	//----------------------------------------------------------------
	
	
	public synchronized void onChunkReceived(String file, int length, int total) {
		// While suspended, chunks do not reach BufferManager and do not count toward the idle
		// total.
		if (suspended) {
			return;
		}
		BufferManager.onChunk(file,total);
		if (useDormancyTimer) {
			// This converts bytes to seconds of audio. At bitrate 128000, 16000 bytes is 1 s.
			// Integer division drops partial seconds, so each chunk adds only whole seconds.
			// bitrate must be at least 8 here.
			int size = length / (bitrate / 8);
			idleBytes += size;
		}
		if ( file.equals(currentSong) ) {
			// Only change the media time of the current file.
			setTimeFromBytes(total);
			switch (playbackMode) {
			case FULL_FILE:
				Remix.fail("PlaybackControl.chunkReceived() during FULL_FILE playback.");
				break;
			case DOWNLOAD:
				notifyPosition();
				switch ( this.playerState ) {
				case 1: // CLOSED
					playAudio(file);
					break;
				case 7: // BUFFER_UNDERRUN
					// fullFileLoaded means no player is open yet, so the song is opened. Otherwise
					// the open player is resumed.
					if ( fullFileLoaded ) {
						playAudio(file);
					} else {
						this.resumePlayback();
					}
					break;
				default:
				}
				return;
			case PROGRESSIVE:
				notifyPosition();
				switch ( this.playerState ) {
				case 1: // CLOSED
				case 7: // BUFFER_UNDERRUN
					this.playAudio(file);
					return;
				default:
					// New data cannot reach an open file in this mode. The flag makes confirm()
					// reopen the song after it closes.
					deferredPlay = true;
					return;
				}
			}
		}
	}
	/**
	 * Called when a file has been completely downloaded.
	 * @param file
	 */
	public synchronized void onDownloadFinished(String file) {
		BufferManager.markDownloaded(file);
		// preloadSong is cleared for any finished file, current or not.
		preloadSong = null;
		if ( file.equals(currentSong) ) {
			switch ( playbackMode ) {
			case FULL_FILE:
				Remix.fail("PlaybackControl.downloadFinished(): already playing full file.");
				break;
			case DOWNLOAD:
				setMode(FULL_FILE);
				notifyPosition();
				break;
			case MEMORY:
				setMode(FULL_FILE);
				break;
			case PROGRESSIVE:
				// MIN_VALUE makes getMediaTimeSeconds() report the song duration.
				mediaTime = Long.MIN_VALUE;
				notifyPosition();
				break;
			}
			// The next song is prefetched only after the current one has finished downloading.
			prefetchNext();
		}
	}

	private synchronized void prefetchNext() {
		if ( ! DownloadThread.isOnline() ) {
			return;
		}
		String name = null;
		// Only NEXT prefetches; after PREVIOUS or STOP, name stays null.
		switch ( pendingAction ) {
			case PlaybackControl.NEXT:
				name = queue.peekNextSong();
				break;
			case PlaybackControl.STOP:
				name = null;
				break;
		}
		if ( name != null ) {
			// For 17 or 18, the song is downloaded unless it is already the preload. For 19,
			// nothing is done. For 20, the song is only logged.
			switch (BufferManager.getState(name)) {
				case 17:
				case 18:
					if ( ! name.equals(preloadSong) ) {
						download(name, true);
						return;
					}
					break;
				case 19:
					return;
				case 20:
					Log.log("Tried to download song that is marked as INVALID: " + name);
					break;
			}
		}
	}
	
	/**
	 * Estimates the media time from the number of bytes received.
	 */
	private synchronized void setTimeFromBytes(int bytesDownloaded) {
		// Example: at bitrate 128000 (16000 bytes/s), 480000 bytes is 30 s, so mediaTime = 30000 -
		// 4000 - timeOffset.
		int seconds = bytesDownloaded / (bitrate / 8);
		mediaTime = seconds * 1000;
		mediaTime += -4 * 1000;
		mediaTime -= timeOffset;
	}
	
	private synchronized void resetTime() {
		// This matches the -4000 used by the field initializer and by setTimeFromBytes().
		mediaTime = -4 * 1000;
	}
	
	//----------------------------------------------------------------  
	// SongQueue external commands and helpers
	//----------------------------------------------------------------
	
	private static synchronized boolean isFailed(String file) {
		return BufferManager.getState(file) == 19;
	}
	private static synchronized boolean isCached(String file) {
		return BufferManager.getState(file) == 18;
	}	
	private synchronized void setMode(int newMode) {
		switch (newMode) {
		// FULL_FILE leaves the byte estimate, so position is reported from mediaDuration instead.
		case FULL_FILE: mediaTime = Long.MIN_VALUE; break;
		}
		playbackMode = newMode;
	}
	private synchronized void setState(int newState) {
		this.playerState = newState;
		// Every state change is posted, including repeats of the same state.
		AlertDisplay.postMessage(new MediaEntry(newState, true));
	}
	private synchronized void swapPrefix() {
		// The two slots alternate, so the next song is written to a different file name than the
		// one being played.
		if ( nextPrefix == "A_" ) {
			nextPrefix = "B_";
			slotPrefix = "A_";
		} else {
			nextPrefix = "A_";
			slotPrefix = "B_";
		}
	}
	
	/** Stops playing the current file if it is still open; otherwise
	    gets the next file in the Playlist and plays it. */
	private synchronized void playNext() {
		// The code proceeds only when CLOSED, or when in underrun waiting for an unopened song.
		// Otherwise it closes first, and confirm() calls playNext() again through pendingAction
		// NEXT.
		if ( this.playerState != 1 
				&& !( this.playerState == 7 
						&& fullFileLoaded ) ) {
			stopPlayback();
			return;
		}
		String nextSong = queue.nextSong();
		if ( nextSong != null ) {
			playAudio(nextSong);		
		} else {
			notifyEmpty();
			currentSong = null;
		}
	}
	private synchronized void playPrevious() {
		// stop playing the current one.
		if ( this.playerState != 1 
				&& !( this.playerState == 7 
						&& fullFileLoaded ) ) {
			stopPlayback();
			// PREVIOUS is set so that confirm() steps back once the player has closed.
			this.pendingAction = PREVIOUS;
			return;
		}
		String previousSong = queue.previousSong();
		if ( previousSong != null ) {
			playAudio(previousSong);
		} else {
			notifyEmpty();
			currentSong = null;
		}
		// This resets to NEXT so later closes advance forward again.
		this.pendingAction = NEXT;
	}
	/**
	 * Brings the player in line with the current song of the queue.
	 */
	private synchronized void syncState() {
		// If the song is the same, the player resumes or waits instead of reopening.
		if ( currentSong != null && currentSong.equals(queue.getCurrentGuid()) ) {
			// no change in song, so we have to resume rather than seek.
			switch (playerState) {
			case -1: // STATE_UNKNOWN
			case 3:  // PLAYING
			case 4:  // STARTING
			case 7:  // BUFFER_UNDERRUN
				return;
			case 1: // CLOSED
				// This local shadows the currentSong field; playAudio() sets the field.
				String currentSong = queue.getCurrentGuid();
				if ( currentSong != null ) {
					playAudio(currentSong);
				} else {
					notifyEmpty();
				}
				pendingAction = NEXT;
				break;
			case 2: // CLOSING
				// STOP is set so confirm() calls syncState() again once closing completes.
				pendingAction = STOP;
				break;
			case 5: // PAUSED
			case 6: // PAUSING
				resumePlayback();
				break;
			default:
				return;
			}
		} else {
			if ( playerState == 1 || 
					(playerState == 7 
						&& fullFileLoaded) ) {
				// sync playing the correct song
				String current = queue.getCurrentGuid();
				if ( current != null ) {
					playAudio(current);
				} else {
					notifyEmpty();
				}
				pendingAction = NEXT;
			} else {
				// we have to wait and stop before moving to the next song.
				this.needsReload = true;
				stopPlayback();
				// After the close, confirm() sees STOP and syncs to the queue's song.
				pendingAction = STOP;
			}
		}
	}
	/**
	 *	Called both when we want to start playing a new song, and also when we
	 *  are continuing playing.
	 */
	private synchronized void playAudio(String name) {
		Remix.remixAssert((playerState == 1 
							|| playerState == 7), 
							"PlaybackControl.playAudio(): " +
							"called while player was not in CLOSED state.");
		// State-19 songs open directly in FULL_FILE mode. The exception is the current song in
		// PROGRESSIVE mode, which falls to the next branch so it continues.
		if ( PlaybackControl.isFailed(name) 
				&& (downloadMethod == DOWNLOAD
					|| downloadMethod == MEMORY
					|| (downloadMethod == PROGRESSIVE 
						&& !name.equals(currentSong))) ) {
			setMode(FULL_FILE);
			openSong(name);
			prefetchNext();
		} else if ( ( preloadSong != null && preloadSong.equals(name) )
				|| ( downloadMethod ==  PROGRESSIVE 
						&& name.equals(currentSong) ) ) {
			setMode(downloadMethod);
			switch ( downloadMethod ) {
			case DOWNLOAD:
				if ( PlaybackControl.isCached(name) ) {
					openSong(name);
					setTimeFromBytes(BufferManager.getByteCount(name));
					notifyPosition();
				} else {
					startPlayback();
				}
				break;
			case PROGRESSIVE:
				if ( PlaybackControl.isCached(name) || PlaybackControl.isFailed(name) ) {
					if ( PlaybackControl.isCached(name) ) {
						setTimeFromBytes(BufferManager.getByteCount(name));
					}
					notifyPosition();
					swapPrefix();
					openSong(name);
				} else {
					startPlayback();
				}
				break;	
			default:
				Remix.fail("Trying to download song with "+
						"unsupported playback method: " + downloadMethod);
			}
		} else {
			// While the idle timer waits for user input, download() posts the idle alert and holds
			// the download back; playback waits in underrun until the alert is dismissed.
			setMode(downloadMethod);
			download(name, true);
			startPlayback();
		}
		currentSong = name;
	}	
	private synchronized void startPlayback() {
		// wait in buffer underrun until the song can be opened.
		fullFileLoaded = true;
		setState(7); // BUFFER_UNDERRUN
		String extension = FileSystem.extension;
		// Entry 1005 is posted only for mp4/m4a files with a queue longer than 480.
		if (( extension.equalsIgnoreCase("mp4") 
			|| extension.equalsIgnoreCase("m4a") )
			&& (queue.getSize() > 480)) {
			AlertDisplay.postMessage(new MediaEntry(1005));
		}
	}
	
	private synchronized int getMediaTimeSeconds() {
		// Example: a duration of 183500 ms reports 183 s.
		if (mediaTime != Long.MIN_VALUE) {
			return (int)(mediaTime / 1000);
		} else {
			return (int)(mediaDuration / 1000);
		}
	}
	
	
	//----------------------------------------------------------------  
	// Message notification methods.
	//----------------------------------------------------------------
	/**
	 * We've reached the end of the queue.
	 */
	private static synchronized void notifyEmpty() {
		AlertDisplay.postMessage(new MediaEntry(1001));
	}
	private static synchronized void notifyUnsupported() {
		AlertDisplay.postMessage(new MediaEntry(1003));
	}
	private synchronized void openSong(String name) {
		String filename = name;
		if ( playbackMode == PROGRESSIVE ) {
			filename = slotPrefix + name;
		}
		String path = FileSystem.resolvePath(filename);
		AlertDisplay.postPlayerMessage(new PlayerMessage(path));
		setState(4); // STARTING
		// A player is now open, so the underrun no longer means waiting for an unopened song.
		fullFileLoaded = false;
		// A PROGRESSIVE continuation without needsReload keeps playedOffset and the metadata
		// already shown.
		if ( ( playbackMode == PROGRESSIVE && needsReload )
			|| playbackMode == FULL_FILE
			|| playbackMode == DOWNLOAD
			|| playbackMode == MEMORY ) {
			playedOffset = 0;
			needsReload = false;
			// Load the metadata; if it can't be parsed the duration is unknown.
			MediaEntry metadata = new MediaEntry(1002);
			MediaParser parser = metadataLoader.parseUrl(path);
			if ( parser != null ) {
				metadata.text = parser.artist;
				metadata.title = parser.title;
				metadata.subtitle = parser.album;
				metadata.icon = parser.albumArt;
				metadata.count = parser.duration;
				mediaDuration = parser.duration * 1000;
				timeOffset = 0;
				// This is computed after mediaDuration is set, so the MIN_VALUE fallback uses the
				// new duration.
				metadata.index = getMediaTimeSeconds();
			} else {
				Log.log("Unable to parse metadata: " + filename);
				// An unknown duration also disables the auto-advance in getPlaybackPosition().
				mediaDuration = Long.MIN_VALUE;
				timeOffset = 2000;
			}
			AlertDisplay.postMessage(metadata);
			// The song is touched only when its metadata was reloaded.
			BufferManager.touch(name);
		}
	}	
	
	private synchronized void pausePlayback() {
		if (this.playerState == 3) {
			AlertDisplay.postPlayerMessage(new PlayerMessage(203));
			setState(6); // PAUSING
		}
	}
		
	private static synchronized void setMediaTime(long newTime) {
		Remix.remixAssert(canSetMediaTime, 
				"Trying to call setMediaTime() on a phone that doesn't support it.");
		AlertDisplay.postPlayerMessage(new PlayerMessage(205, newTime));
	}
	/**
	  Posts the current media time.
	**/
	private synchronized void notifyPosition() {
		// Message 208 is sent only for FULL_FILE and DOWNLOAD, but entry 1004 is always posted.
		switch (playbackMode) {
		case FULL_FILE: 
		case DOWNLOAD:
			AlertDisplay.postPlayerMessage(new PlayerMessage(208, mediaTime));
		}		
		MediaEntry newTime = new MediaEntry(1004);
		newTime.index = getMediaTimeSeconds();
		AlertDisplay.postMessage(newTime);
	}
	
	private synchronized void resumePlayback() {
		resumeAt(Long.MIN_VALUE);
	}
	
	private synchronized void resumeAt(long offset) {
		// Resuming applies from PAUSED, or from underrun while a player is open.
		if ( playerState == 5 || 
				(playerState == 7 
						&& !fullFileLoaded) ) {
			AlertDisplay.postPlayerMessage(new PlayerMessage(207, offset));
			setState(4); // STARTING
		}
	}
	
	private synchronized void stopPlayback() {
		// These states have no open player to close, so nothing is posted.
		if ( playerState == 2 
				|| playerState == 1 
				|| (playerState == 7
						&& fullFileLoaded) ) {
			return;
		}
		AlertDisplay.postPlayerMessage(new PlayerMessage(204));
		setState(2); // CLOSING
	}
	
	private synchronized void download(String name, boolean moveToStart) {
		// preloadSong is set even if the idle alert holds the download back.
		preloadSong = name;
		DownloadMessage dm = null;
		switch ( downloadMethod ) {
		case DOWNLOAD:
			dm = new DownloadMessage(3, name, 
					new GaplessPlaybackDownloadHelper(name));
			break;
		case PROGRESSIVE:
			dm = new DownloadMessage(3, name, 
					new PlaybackDownloadHelper(name));
			break;	
		default:
			Remix.fail("Trying to download song with unsupported "+
				"playback method: " + downloadMethod);
			return;
		}
		if ( useDormancyTimer && idleBytes > dormancyPeriod ) {
			// Example: the default 1800 gives 30 minutes.
			final int minutes = dormancyPeriod / 60;
			Alert alert = new Alert(
					TextFormatter.format(
						"Application Idle\n\n" +
						"The application has detected that you have " +
						"downloaded over {1} minutes worth of music " +
						"since you last interacted with the application. " +
						"Press okay to continue.", new int[] { minutes }),
					16, 
					new Action() {
						public boolean execute() {
							PlaybackControl.getInstance().cancelPendingDownload();
							return true;
							}
						});
			AlertDisplay.postMessage(alert);
			// Only one download is held back; a later one replaces it. Dismissing the alert
			// enqueues it.
			pendingDownload = dm;
		} else if ( moveToStart ) {
			// All calls shown pass true, so downloads normally go to the urgent queue.
			CommandQueue.enqueueUrgent(dm);
		} else {
			CommandQueue.enqueue(dm);
		}
	}
	
}
