/*
 * A menu node whose items are names stored in a list file at the given offsets; opening an item
 * fills the single reused child node with the offsets chained from that item's entry. Names are
 * read in ascending file order through the shared RemixDatabase data reader, so calls are expected
 * to run under the database lock, as DatabaseMenu does. Repeated descents into the same item skip
 * reloading because the child remembers its index, and reset invalidates the child so new offsets
 * never match a stale index.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * A menu node whose items are names read from a list file. Every item leads
 * to the single, reused child node. It cannot read song info.
 */
public class SonglistNode extends MenuNode
{
    /**
     * Path of the list file the offsets point into; public so a subclass can read it, as the
     * artist child built in RemixDatabase does for its alphabet map.
     */
    public String filePath;

    public SonglistNode(String path, int index, int[] offsets, CaseInsensitiveAlphaToIntMap charMap, MenuNode submenuGenerator)
    {
        super(index, offsets, charMap, submenuGenerator);
        this.filePath = path;

        // getChild and reset dereference the child without checks, so a null child is refused
        // here.
        Remix.remixAssert(submenuGenerator != null, "SonglistNode<init>: null child");
    }

    public final void reset(int index, int[] offsets)
    {
        super.reset(index, offsets);
        // The child's offsets came from this node's old entries, so its index is cleared to force
        // a reload on the next descent.
        this.submenu.invalidate();
    }

    public final int getMenu(int startingIndex, String[] namesBuffer, boolean[] iconsBuffer) throws IOException
    {
        return this.readNames(filePath, startingIndex, offsets, namesBuffer);
    }

    public final boolean getSong(int itemIndex, SongInfo result) throws IOException
    {
        // List entries hold no song data; DatabaseMenu.addItemsTo passes this false through.
        return false;
    }

    public void buildAsciiMap() throws IOException
    {
        // Nodes that need alphabet lookup after a reset override this, as the anonymous album-list
        // node in RemixDatabase does; the top-level list maps are marked valid when loaded.
        Remix.fail("SonglistNode.buildAsciiMap() should never be called");
    }

    public final MenuNode getChild(int[] key, int i) throws IOException, NodeNotFoundException
    {
        Remix.remixAssert(submenu != null, "SonglistNode.getChild(): null child");

        // Key used up at this depth, so this node is the target, e.g. key {1} resolved at i = 1.
        if (key.length == i)
        {
            return this;
        }

        int indice = key[i];

        // Same item as last time: the child already holds its offsets, so nothing is read.
        if (this.submenu.index == indice)
        {
            Remix.remixAssert(this.submenu.offsets != null,
                              "SonglistNode.getChild(): submenu offsets not initialized");
        }
        else
        {
            if ((indice >= 0) && (indice < offsets.length))
            {
                // Example: key {0, 4, 2} at i = 1 loads artist 4's entries into the child, which
                // resolves index 2 at i = 2, and the song node below returns itself at i = 3.
                this.submenu.reset(indice, loadChildOffsets(this.filePath, offsets[indice]));
            }
            else
            {
                // the message is built but not reported
                String message = "SonglistNode.getChild(): child index out of bounds: " + indice;
                // Out-of-range indices, negative ones included, end the lookup; DatabaseMenu maps
                // this exception to code 700.
                throw new NodeNotFoundException(null);
            }
        }

        return this.submenu.getChild(key, i + 1);
    }

    /**
     * Loads all offsets of song children for a given list entry. The contents of
     * this array are {@code SongInfo} file offsets <B>not</B> offsets in the list
     * file.
     *
     * @param path the list file
     * @param initialOffset the offset of the list entry whose children are loaded
     *
     * @return the array of child offset values
     * @throws IOException if the data cannot be loaded
     */
    private final int[] loadChildOffsets(String path, int initialOffset) throws IOException
    {
        InputStream in = null;

        try
        {
            in = Connector.openInputStream(path);
            // The stream is closed in finally whether or not parsing succeeds.
            return readChildOffsets(in, initialOffset);
        }
        finally
        {
            AbstractDataSource.close(in);
        }
    }

    private static int[] readChildOffsets(InputStream in, int initialOffset) throws IOException
    {
        int nextPosition = initialOffset;

        int[] childOffsets = null;

        int size = 0;
        int idx = 0;

        RemixDatabase.getDataReader().init(in);

        // Each entry, as read: two bytes skipped, a short name length and the name bytes, a short
        // count, that many int offsets, then an int pointer to the next entry; a zero pointer ends
        // the chain.
        do
        {
            // Skip the entry name, then read the child array
            RemixDatabase.getDataReader().seek(nextPosition + 2);
            int songNameLength = ParsingUtils.readShortFromSource(RemixDatabase.getDataReader());
            RemixDatabase.getDataReader().skip(songNameLength);
            size = ParsingUtils.readShortFromSource(RemixDatabase.getDataReader());

            int[] entryOffsets = new int[size];

            for (idx = 0; idx < entryOffsets.length; idx++)
            {
                entryOffsets[idx] = ParsingUtils.readIntFromSource(RemixDatabase.getDataReader());
            }

            if (childOffsets == null)
            {
                childOffsets = entryOffsets;
            }
            else
            {
                Remix.fail("SonglistParser.handleData(): Should not be in this code path yet");
                int[] combined = new int[childOffsets.length + entryOffsets.length];
                System.arraycopy(childOffsets, 0, combined, 0, childOffsets.length);
                System.arraycopy(entryOffsets, 0, combined, childOffsets.length, entryOffsets
                                 .length);
                childOffsets = combined;
            }

            // Read pointer to next item
            nextPosition = ParsingUtils.readIntFromSource(RemixDatabase.getDataReader());
        }
        while (nextPosition != 0);

        // For a single-entry chain this is that entry's array, empty when its count is zero.
        return childOffsets;
    }

    private final int readNames(String path, int startIndex, int[] offsets, String[] outNames) throws IOException
    {
        if (startIndex >= offsets.length || startIndex < 0)
        {
            // An out-of-range start returns 0 without opening the file, which getMenu reports as
            // no items.
            return 0;
        }
        else
        {
            InputStream in = null;

            try
            {
                in = Connector.openInputStream(path);
                return readNamesFrom(in, startIndex, offsets, outNames);
            }
            finally
            {
                AbstractDataSource.close(in);
            }
        }
    }

    private final int readNamesFrom(InputStream in, int startIndex, int[] offsets, String[] outNames) throws IOException
    {
        int[] unsortedOffsets = new int[outNames.length];
        int[] unsortedIndices = new int[outNames.length];

        // Offsets come back sorted with their original positions, so the file is read in ascending
        // order while names still land at their list positions; e.g. 10 offsets, start 8 and a
        // 5-slot buffer give 2 names.
        int numOffsetsToRead = MenuNode.collectOffsets
                (startIndex, offsets, unsortedOffsets, unsortedIndices, outNames.length);

        RemixDatabase.getDataReader().init(in);

        for (int i = 0; i < numOffsetsToRead; ++i)
        {
            int positionInFile;

            if (i > 0 && unsortedOffsets[i] == unsortedOffsets[i - 1])
            {
                // Equal offsets are adjacent after sorting, so a repeated entry copies the name
                // already read instead of seeking again.
                outNames[unsortedIndices[i]] = outNames[unsortedIndices[i - 1]];
            }
            else
            {
                positionInFile = unsortedOffsets[i];

                // entry data starts two bytes past its offset
                RemixDatabase.getDataReader().seek(positionInFile + 2);

                int songNameLength = ParsingUtils.readShortFromSource(RemixDatabase.getDataReader());
                outNames[unsortedIndices[i]] = RemixDatabase.getDataReader().readCString
                        (songNameLength);
            }
        }

        // Only the first numOffsetsToRead slots of outNames are written; later slots keep their
        // previous contents.
        return numOffsetsToRead;
    }
}
