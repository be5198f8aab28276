package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;

/**
 * A node in the menu hierarchy. Apart from the key, which is opaque to
 * nodes, a node knows nothing of its position in relation to other nodes. For
 * example, a node for an album has no knowledge of the artist node that's
 * above it, or the siblings across from it.
 *
 * @see reset
 */
public abstract class MenuNode
{
    /**
     * The index of this menu within its parent, or {@code Integer.MIN_VALUE}
     * once invalidated.
     */
    public int index;

    /**
     * File offsets of the items of this menu.
     */
    public int[] offsets;

    /**
     * Alpha offsets. This is lazily initialized, and can be invalidated or
     * uninitialized at any time.
     */
    public final CaseInsensitiveAlphaToIntMap charMap;

    /**
     * A single child node, reused for whichever item of this menu is opened.
     */
    public final MenuNode submenu;

    /**
     * @param index the index within the parent
     * @param offsets file offsets of the items of this menu
     * @param charMap a table to make navigating alphabetically easier
     * @param child a single possible child, which will be reused by the parent for each
     * child request
     */
    public MenuNode(int index, int[] offsets, CaseInsensitiveAlphaToIntMap charMap, MenuNode child)
    {
        this.index = index;
        this.offsets = offsets;
        this.charMap = charMap;
        this.submenu = child;
    }

    /**
     * Resets this element to its baseline state, initializing it with a given
     * collection of offsets and clearing the 'ascii map'.
     *
     * @param index the index within the parent
     * @param offsets file offsets of the items of this menu; callers must
     * make a copy of any long-lived arrays
     */
    public void reset(int index, int[] offsets)
    {
        // The map is cleared because its indices belong to the previous item list; getMenuIndex
        // rebuilds it.
        this.index = index;
        this.offsets = offsets;
        this.charMap.clear();
    }

    /**
     * @return the number of menu items
     */
    public final int getSize()
    {
        return this.offsets.length;
    }

    /**
     * Attempts to load a node, which may be a descendant of this node.
     *
     * @param key array of indices descending the tree.
     * @param i the index into the key array of the current level
     *
     * @return the last node in the key
     * @see #getSong
     * @see #getMenu
     */
    public abstract MenuNode getChild(int[] key, int i) throws IOException, NodeNotFoundException;

    public abstract boolean getSong(int itemIndex, SongInfo result) throws IOException;

    /**
     * Converts a character to its position in the menu, to assist with
     * jumping around the screen when scrolling alphabetically.
     *
     * @param c character to look up
     *
     * @return the character's rough position in the list
     */
    public final int getMenuIndex(char c) throws IOException
    {
        // Built on first use only. A cleared or never-built map triggers buildAsciiMap.
        if (charMap.valid == false)
        {
            buildAsciiMap();
            charMap.valid = true;
        }

        return charMap.lookup(c);
    }

    /**
     * Builds a map of alphabetic character to array indices, for use in rapid menu
     * navigation.
     */
    public abstract void buildAsciiMap() throws IOException;

    /**
     *
     * @param startIndex the position of the first element (inclusive)
     * @param namesBuffer the array of strings to hold contents read from disk
     * @param iconsBuffer a parallel to {@code namesBuffer} indicating whether each
     * string should have an icon
     *
     * @return the number of strings filled in, 0 if invalid menu
     */
    public abstract int getMenu(int startIndex, String[] namesBuffer, boolean[] iconsBuffer) throws IOException;

    /**
     * Invalidates the index and the alpha offsets of this instance. The offsets
     * themselves are kept.
     */
    public final void invalidate()
    {
        // MIN_VALUE never equals a valid item index, so the parent reloads offsets on the next
        // descent.
        index = Integer.MIN_VALUE;
        charMap.clear();
    }

    /**
     * Appends offsets taken by a given index out of a large underlying array,
     * maintaining a sorted structure. This is useful in reading from maindb,
     * since it has to read all offsets in order, regardless of whether those
     * items will be displayed on the screen.
     *
     * @param startIndex index into the bigger offset array to start the
     * collection and insertion sort
     * @param offsets the big array of offsets for the entire database
     * @param outSortedOffsets exactly the same length as {@code outIndeces}
     * @param outIndeces exactly the same length as {@code outOffsets}
     * @param maxOutLength the number of items this routine may insert into the
     * output arrays; the underlying {@code offsets} array may be even larger
     *
     * @return the number of entries in each of (outOffsets, outIndeces) now
     * initialized, considering the given (offsets, maxOutLength); this may be
     * less than {@code maxOutLength} if there are not more valid offsets in
     * the given array
     */
    public static int collectOffsets(int startIndex, int[] offsets, int[] outSortedOffsets, int[] outIndeces,
                                     int maxOutLength)
    {
        // Example: offsets {40, 30, 10, 20} with startIndex 1 and maxOutLength 2 take 30 and 10.
        // This gives sorted offsets {10, 30} and indices {1, 0}; the indices are slots counted
        // from startIndex, not positions in offsets.
        Remix.remixAssert
                (outSortedOffsets.length == outIndeces.length,
                 "orderOffsets(): precondition not met");

        int numValidOutEntries;

        // Stops at maxOutLength or at the end of offsets. The result is therefore the smaller of
        // maxOutLength and offsets.length minus startIndex, or 0 when startIndex is past the end.
        // Both output arrays must hold at least maxOutLength entries.
        for (numValidOutEntries = 0; numValidOutEntries < maxOutLength && startIndex < offsets.length; ++startIndex)
        {
            SortUtil.insertSortedInt(offsets[startIndex], outSortedOffsets, numValidOutEntries, outIndeces,
                                      numValidOutEntries);
            ++numValidOutEntries;
        }


        return numValidOutEntries;
    }
}
