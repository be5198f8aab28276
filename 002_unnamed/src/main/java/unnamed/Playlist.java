package unnamed;

import com.lanbedex.midlet.Remix;

import java.util.Random;

/**
 * Provides the logic for playing songs.
 */
public final class Playlist {

    /**
     * The maximum number of songs to have "bookmarked" in the playlist.
     */
    private static final int MAX_RANDOM_ENTRIES = 512;

    /**
     * The playlist in whatever order the position points to.
     */
    private int[] order = null;
    
    /**
     * The current position.  If shuffle is false, this corresponds to the
     * song index in the MenuObject.  Otherwise, it corresponds to the index of
     * order that points to an index in the MenuObject.
     */
    private int position;
    
    /**
     * The current playlist.
     */
    public MenuObject menu;

    /**
     * Whether to randomly order the playlist.
     */
    private boolean shuffle;
    
    /**
     * Whether to repeat the playlist after it has reached an end.
     */
    private boolean repeat;
    
    /**
     * The number of songs in the playlist.
     */
    private int size;

    /**
     * Generates random indices.
     */
    private Random random = new Random();

    /**
     * initialPosition is a menu index. In shuffle mode it is moved into order[0] and position
     * becomes 0.
     */
    public Playlist(
            MenuObject menu,
            int initialPosition,
            boolean shuffle,
            boolean repeat) throws ErrorCodeException {
        this.menu = menu;
        this.position = initialPosition;
        this.shuffle = shuffle;
        this.repeat = repeat;
        // The count is read once, so later changes to the menu are not reflected.
        this.size = menu.getMenuCount();
        this.initOrder();
    }

    public final int getSize() {
        return size;
    }

    public final void toggleRepeat() {
        repeat = !repeat;
    }
    
    public final int getSongIndex() {
        // In shuffle mode position indexes order, which holds the menu index. Otherwise position
        // is the menu index itself.
        return (shuffle) ? order[position] : position;
    }
    
    private void initOrder() {
        if (shuffle) {
            // Shuffle needs a non-empty menu, because with size 0 order has no slot 0. Past 512
            // songs, order becomes a ring of 512 slots instead of covering every song.
            order = new int[Math.min(size, MAX_RANDOM_ENTRIES)];
            for (int i = 0; i < order.length; ++i) {
                // -1 marks a slot whose song has not been picked yet. Slots are filled as playback
                // reaches them.
                order[i] = -1;
            }
            
            order[0] = position;
            position = 0;
        }
    }

    /**
     * Retrieves the GUID of the song with index i in the menu.
     *
     * @param i the index of the song whose GUID to retrieve.
     * @return the GUID of the song, or <code>null</code>.
     */
    private String getGuid(int i) {
        try {
            SongInfo info = new SongInfo();
            if (!menu.addItemsTo(i, info)) {
                return null;
            }

            // A song is registered with BufferManager unless its status is already 19 or 20.
            if (BufferManager.getState(info.songId)
                    != 19
                    && BufferManager.getState(
                    info.songId)
                    != 20) {
                BufferManager.register(
                        info.songId,
                        info.title);
            }
            
            return info.songId;
        } catch (ErrorCodeException e) {
            // Errors are logged and reported as a null GUID.
            Log.log("Playlist.getGuid(): " + e.errorCode);
        }
        return null;
    }

    /**
     * Retrieves the GUID of the song at the current position.
     *
     * @return the GUID of the current song, or null.
     */
    public final String getCurrentGuid() {
        return getGuid(
            (shuffle)
                ? order[position]
                :position);
    }
    
    /**
     * Indicates whether the given index of the given menu is the current
     * position of this playlist.
     *
     * @return <code>true</code> if pointing to this index.
     */
    public final boolean isCurrent(MenuObject menu, int index) {
        if (shuffle) {
            return menu.equals(this.menu) && (index == order[position]);
        } else {
            return menu.equals(this.menu) && (index == position);
        }
    }
    
    public final int getCurrentDuration() {
        try {
            int currentIndex = (shuffle) ? order[position] : position;
            SongInfo info = new SongInfo();
            if (!menu.addItemsTo(currentIndex, info)) {
                return 0;
            }
            return info.duration;
        } catch (ErrorCodeException e) {
            Log.log("Playlist.getGuid(): " + e.errorCode);
        }
        return 0;
    }
    
    /**
     * Fetches the next song from the playlist without advancing the position.
     *
     * @return the GUID of the next song in the playlist, or null.
     */
    public final String peekNextSong() {
        // Only a peek asserts that the phone is online; nextSong does not.
        Remix.remixAssert(DownloadThread.isOnline(),
                "Playlist.peekNextSong() "
                + "got called when the phone was not online");
        
        return nextGuid(false);
    }
    
    public final String nextSong() {
        return nextGuid(true);
    }

    private String nextGuid(boolean forward) {
        int entryPosition = position;
        String guid = nextGuid(forward, position);
        if (guid == null) {
            position = entryPosition;
        }
        return guid;
    }
    
    private String nextGuid(boolean forward, int startIndex) {
        // The step is taken from position, which moves on each recursive call. startIndex stays
        // the entry position, so a full lap back to it ends the search with null.
        int nextIndex = position + 1;
    
        // Wraps at the end when repeat is on. In ring mode (shuffle with more than 512 songs) it
        // also wraps after slot 511 regardless of repeat. Example: size 600 at slot 511 gives slot
        // 0.
        if (nextIndex >= size && repeat
                || shuffle && size > MAX_RANDOM_ENTRIES
                && nextIndex >= MAX_RANDOM_ENTRIES) {
            nextIndex = 0;
        } else if (nextIndex >= size) {
            return null;
        }
        
        // Position moves before the checks below, so the recursive skips continue from here. For a
        // peek it is put back at the end.
        if (forward) {
            position = nextIndex;
        }
        
        int index;

        if (shuffle) {
            if (order[nextIndex] == -1) {
                // choose a random new index that is not in order
                order[nextIndex] = pickRandomIndex();
                // if the list is larger than the max number of random entries,
                // clear the slot after the one just filled.
                if (size > MAX_RANDOM_ENTRIES) {
                    // In ring mode the slot ahead may hold a song from the previous lap. Clearing
                    // it makes the next step pick a fresh song.
                    order[
                        (nextIndex == order.length - 1)
                            ? 0 : nextIndex + 1] = -1;
                }
            }
            index = order[nextIndex];
        } else {
            index = nextIndex;
        }

        String nextGuid = getGuid(index);
        
        if (nextGuid == null) {
            return null;
        }

        int lastPosition = position;
        
        // Status 20 songs are skipped by stepping forward. This fails only when the lap returns to
        // startIndex.
        if (BufferManager.getState(nextGuid) == 20) {
            if (nextIndex == startIndex) {
                return null;
            }
            // This recursion moves position even during a peek. lastPosition was taken before it,
            // so the peek can still restore the original position.
            nextGuid = nextGuid(true, startIndex);
            if (nextGuid == null) {
                return null;
            }
        }
        
        // When offline, a song without status 19 is skipped the same way, by stepping forward.
        if (!DownloadThread.isOnline()
                && BufferManager.getState(nextGuid) != 19) {
            if (nextIndex == startIndex) {
                return null;
            }
            nextGuid = nextGuid(true, startIndex);
        }

        // A peek leaves position where it was on entry.
        if (!forward) {
            position = lastPosition;
        }

        return nextGuid;
    }

    /**
     * Fetches the previous song from the playlist.
     *
     * @return the GUID of the previous song in the playlist, or null.
     */
    public final String previousSong() {
        return previousGuid(position);
    }
    
    private String previousGuid(int startIndex) {
        // There is no peek for going backwards; position always moves.
        --position;

        if (position < 0) {
            // Ring mode wraps to the last slot even without repeat.
            if (shuffle && size > MAX_RANDOM_ENTRIES) {
                // wrap around to the last slot of order
                position = MAX_RANDOM_ENTRIES - 1;
            } else if (!repeat) {
                // Without repeat, stepping before the first song keeps position at 0 and returns
                // null.
                position = 0;
                return null;
            } else {
                // wrap around to the last song in the list
                position = size - 1;
            }
        }
        
        int index;

        if (shuffle) {
            if (order[position] == -1) {
                // choose a random new index that is not in order
                order[position] = pickRandomIndex();

                // if the list is larger than the max number of random entries,
                // clear the slot before the one just filled.
                if (size > MAX_RANDOM_ENTRIES) {
                    // This mirrors the forward case: the slot behind is cleared so stepping back
                    // again picks a fresh song.
                    order[
                            (position == 0) ? order.length - 1 : position - 1]
                            = -1;
                }
            }
            index = order[position];
        } else {
                index = position;
        }

        String previousGuid = getGuid(index);
        
        if (previousGuid == null) {
            return null;
        }

        if (BufferManager.getState(previousGuid) == 20) {
            if (position == startIndex) {
                return null;
            }
            previousGuid = previousGuid(startIndex);
            if (previousGuid == null) {
                return null;
            }
        }


        if (!DownloadThread.isOnline()
                && BufferManager.getState(previousGuid) != 19) {
            if (position == startIndex) {
                return null;
            }
                        previousGuid = previousGuid(startIndex);
        }

        return previousGuid;
    }

    /**
     * Chooses a song index randomly that is not currently in order.
     *
     * @return a random index that is not in order.
     */
    private int pickRandomIndex() {
        // Draws until it finds an index absent from order. Reaching j == order.length means no
        // slot matched. This ends because it is only called for an empty slot, so fewer than size
        // indices are taken. With one free index out of 500, expect about 500 draws.
        int index = -1;
        boolean foundIndex;
        do {
            foundIndex = false;
            index = random.nextInt(size);
            for (int j = 0; j <= order.length; ++j) {
                if (j == order.length) {
                    foundIndex = true;
                    break;
                }
                if (order[j] == index) {
                    break;
                }
            }
        } while (!foundIndex);
        return index;
    }
}
