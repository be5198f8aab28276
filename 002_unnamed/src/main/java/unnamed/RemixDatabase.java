package unnamed;

import com.lanbedex.midlet.Remix;
import com.lanbedex.util.PersistentHashTable;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Provides access to the song database and is the top-level entry point into
 * navigation of the loaded song database.
 */
public final class RemixDatabase
{
    /**
     * The lock is the Class object loaded by name here. Static fields initialize in textual order,
     * so databaseClass is still null at this point and the load always runs. A missing class fails
     * class initialization with NoClassDefFoundError.
     */
    private static final Object LOCK = RemixDatabase.databaseClass == null
                                       ? (RemixDatabase.databaseClass = loadClass("unnamed.RemixDatabase")) : RemixDatabase.databaseClass;

    /**
     * Whether a database rebuild has already been requested after the database
     * was found to be corrupt.
     */
    private static boolean rebuildRequired = false;

    /**
     * The name of the current database. Valid only after successful database
     * initialization.
     *
     * @see init
     */
    private static volatile String databaseName = null;

    /**
     * The version of the current database. Valid only after successful database
     * initialization.
     *
     * @see init
     */
    private static volatile int databaseVersion = Integer.MIN_VALUE;

    /**
     * Tracks the state of the database; starts as DBSTATUS_UNKNOWN (11).
     */
    private static volatile int status = 11;

    /**
     * Root nodes of the four top-level menus, replaced on every successful load. Top-level id 0 is
     * artists, 1 albums, 2 playlists and 3 songs, matching resolveNode and the menu objects below.
     */
    private static MenuNode songsNode;
    private static MenuNode artistsNode;
    private static MenuNode albumsNode;
    private static MenuNode playlistsNode;

    /**
     * Array of alpha offsets files: alpha_artist_list_offsets,
     * alpha_album_list_offsets, alpha_playlist_list_offsets, alpha_maindb_offsets.
     * Filenames are relative to the active database directory.
     */
    private static final String[] alphaOffsetFiles = new String[4];

    /**
     * {@code artist_list} file for the active database. This is a transient
     * variable, set each time database is initialized.
     */
    private static String artistListFile = null;

    /**
     * {@code album_list} file for the active database. This is a transient
     * variable, set each time database is initialized.
     */
    private static String albumListFile = null;

    /**
     * {@code playlist_list} file for the active database. This is a transient
     * variable, set each time database is initialized.
     */
    private static String playlistListFile = null;

    /**
     * Path to the {@code maindb} file for the active database. This is a transient
     * variable, set each time database is initialized.
     */
    private static String mainDbPath = null;

    /**
     * A single, shared zone of memory used by database services.
     */
    private static final byte[] buffer = new byte[4096];

    /**
     * The reader for data blocks, both inventory and main database.
     */
    private static final BufferedStreamReader dataReader = new BufferedStreamReader(buffer);

    /**
     * Explicit settings handler for database files. This is where this class
     * stores the active database directory, "db1/" or "db2/".
     */
    private static final PersistentHashTable settings = new PersistentHashTable();

    /**
     * RemixDatabase.DatabaseMenuObject for songs.
     */
    public static final MenuObject songsMenu = new DatabaseMenu(new int[]
    {
        3
    });

    /**
     * RemixDatabase.DatabaseMenuObject for artists.
     */
    public static final MenuObject artistsMenu = new DatabaseMenu(new int[]
    {
        0
    });

    /**
     * RemixDatabase.DatabaseMenuObject for albums.
     */
    public static final MenuObject albumsMenu = new DatabaseMenu(new int[]
    {
        1
    });

    /**
     * RemixDatabase.DatabaseMenuObject for playlists.
     */
    public static final MenuObject playlistsMenu = new DatabaseMenu(new int[]
    {
        2
    });

    /**
     * Timings in milliseconds and counters from the last loadDatabase. songCount is the expected
     * total of entries across the four offset tables, and entriesRead grows by one for each entry
     * the static readOffsets reads.
     */
    public static volatile int songsLoadTime;
    public static volatile int artistsLoadTime;
    public static volatile int albumsLoadTime;
    public static volatile int playlistsLoadTime;
    public static volatile int totalLoadTime;
    public static volatile int songCount;
    public static volatile int entriesRead;
    public static volatile int lastMenuTime;

    /**
     * Event sent to listeners once the database has been loaded.
     */
    private static final TypedMessage readyEvent = new TypedMessage(10013);

    /**
     * Cache for the lock class, filled when LOCK is initialized.
     */
    public static Class databaseClass;

    /**
     * Prevent instances.
     */
    private RemixDatabase()
    {
    }

    /**
     * Walks a key from a top-level root. key[0] picks the root and the rest of the key is passed
     * on with the level index starting at 1. An empty key has no root and throws
     * NodeNotFoundException.
     */
    private static MenuNode resolveNode(int[] key) throws NodeNotFoundException, IOException
    {
        if (key.length == 0)
        {
            throw new NodeNotFoundException(null);
        }

        MenuNode n = null;

        switch (key[0])
        {
            case 0:
                n = artistsNode.getChild(key, 1);
                break;

            case 1:
                n = albumsNode.getChild(key, 1);
                break;

            case 2:
                n = playlistsNode.getChild(key, 1);
                break;

            case 3:
                n = songsNode.getChild(key, 1);
                break;

            default:
                Remix.fail("Unknown top-level menu id: " + key[0]);
                break;
        }

        Remix.remixAssert(n != null, "RemixDatabase.lookupNode(): post-condition not met");
        return n;
    }

    /**
     * Loads the state of the current song database from disk.
     */
    public static void init()
    {
        // Everything runs under LOCK, so menu objects, which resolve nodes under the same lock,
        // never see a half-built tree.
        synchronized (LOCK)
        {
            // checkState runs before taking the lock, so menu calls made during the load see this
            // busy status and fail at once instead of waiting.
            status = 17; // DBSTATUS_BUSY_INITIALIZING

            // Load persistent settings for database files.
            // This is mainly to track which subdirectory is active: db1/ or db2/.
            settings.init(FileSystem.resolvePath("dbconf"));

            // Read after dbconf is loaded, so a directory saved by swapDatabaseDirectory takes
            // effect here.
            String databaseDirectory = getCurrentDirectory();

            DirectoryValidator dbValidator = new DirectoryValidator(null);

            // The validator only ever clears its flag, so each walk needs a fresh instance.
            CacheStore.fetch(FileSystem.resolvePath(databaseDirectory), dbValidator, true);

            if (dbValidator.valid)
            {
                try
                {
                    // Name and version are stored before the tree is loaded. A changed version
                    // makes menu objects made for the previous version fail checkState with code
                    // 600.
                    MasterHeader masterHeader = RemixDatabase.readMasterHeader(databaseDirectory);
                    databaseName = masterHeader.dbName;
                    databaseVersion = masterHeader.dbVersion;
                    // On success loadDatabase itself sets the status to available, and the ready
                    // event is sent only after that.
                    RemixDatabase.loadDatabase();
                    AlertDisplay.postMessage(readyEvent);
                }
                catch (Exception ex)
                {
                    // Any failure while reading headers or offsets leaves the status at
                    // init-failed, which menu objects report as code 300.
                    Log.logException("RemixDatabase.init()", ex);
                    status = 29; // DBSTATUS_UNAVAILABLE_INIT_FAILED
                }
            }
            else
            {
                status = 27; // DBSTATUS_UNAVAILABLE_NO_DATABASE
            }
        }
    }

    /**
     * Returns the absolute paths of the database files of the active directory
     * together with the 'inventory' file.
     *
     * @return array of full paths to database files, or an empty array if the
     * database status is still unknown
     */
    public static String[] getDatabaseFilePaths()
    {
        synchronized (LOCK)
        {
            // Before the first init the directory setting has not been loaded, so no paths are
            // reported.
            if (status == 11)
            {
                return new String[0];
            }
            else
            {
                String dir = getCurrentDirectory();
                // The eleven files of the active directory, the same names DirectoryValidator
                // requires, plus the inventory file, which is resolved without the directory
                // prefix.
                return new String[]
                        {
                            FileSystem.resolvePath(dir + "master_header"), FileSystem.resolvePath(dir + "index_header"),
                            FileSystem.resolvePath(dir + "artist_list"), FileSystem.resolvePath(dir + "album_list"),
                            FileSystem.resolvePath(dir + "playlist_list"), FileSystem
                            .resolvePath(dir + "alpha_maindb_offsets"), FileSystem.resolvePath(dir
                                                                                           + "guid_maindb_offsets"),
                            FileSystem.resolvePath(dir + "alpha_artist_list_offsets"), FileSystem.resolvePath(dir
                                                                                                      + "alpha_album_list_offsets"),
                            FileSystem.resolvePath(dir + "alpha_playlist_list_offsets"), FileSystem.resolvePath(dir
                                                                                                        + "maindb"), FileSystem
                            .resolvePath("inventory")
                        };
            }
        }
    }

    public static String getDatabaseName()
    {
        return databaseName;
    }

    public static int getDatabaseVersion()
    {
        return databaseVersion;
    }

    public static int getStatus()
    {
        return status;
    }

    /**
     * Returns a human-readable version of the current database status.
     */
    public static String getStatusName()
    {
        // Read once so the switch and the numeric fallback refer to the same value.
        int currentStatus = getStatus();

        switch (currentStatus)
        {
            case 11:
                return "DBSTATUS_UNKNOWN";

            case 13:
                return "DBSTATUS_AVAILABLE";

            case 23:
                return "DBSTATUS_UNAVAILABLE_NO_MEMORY_CARD";

            case 19:
                return "DBSTATUS_BUSY_DOING_SOMETHING_ELSE";

            case 17:
                return "DBSTATUS_BUSY_INITIALIZING";

            case 27:
                return "DBSTATUS_UNAVAILABLE_NO_DATABASE";

            case 29:
                return "DBSTATUS_UNAVAILABLE_INIT_FAILED";

            default:
                return String.valueOf(currentStatus);
        }
    }

    /**
     * Makes the database directory that is not the current one the active
     * directory, then reloads the database. Thread-safe.
     */
    public static void swapDatabaseDirectory()
    {
        // LOCK is held across saving the setting and reloading. init takes the same monitor again,
        // which Java allows for the thread that owns it.
        synchronized (LOCK)
        {
            // Saved before init because init reloads dbconf and would otherwise read the old
            // directory.
            settings.putAndSave("DatabaseDirectory", getOtherDirectory());
            init();
        }
    }

    /**
     * Returns the highest-level directory containing the current database, "db1/"
     * or "db2/". "db1/" is the default if no setting has been stored yet.
     *
     * @return the current database directory
     */
    private static String getCurrentDirectory()
    {
        String activeDbDir = settings.get("DatabaseDirectory");

        // Any stored value is returned as it is. Only an absent setting falls back to "db1/".
        if (activeDbDir == null)
        {
            activeDbDir = "db1/";
        }

        return activeDbDir;
    }

    /**
     * Returns the highest-level directory <B>not</B> containing the current
     * database. This is enough information for callers to determine where to write
     * new data without stomping on the existing database.
     *
     * @return the next database directory, either "db1/" or "db2/"
     */
    public static String getOtherDirectory()
    {
        String dbDir = RemixDatabase.getCurrentDirectory();
        Remix.remixAssert(dbDir != null, "null database directory");

        // Anything other than "db1/" maps to "db1/", so the two names always alternate.
        if (dbDir.equals("db1/"))
        {
            return "db2/";
        }
        else
        {
            return "db1/";
        }
    }

    /**
     * The indexes of alphaOffsetFiles follow the top-level menu ids: 0 artists, 1 albums, 2
     * playlists, and 3 songs in maindb.
     */
    private static void loadFilePaths(String path)
    {
        Remix.remixAssert
                (path.equals("db1/") || path.equals("db2/"), "unexpected database directory");

        artistListFile = FileSystem.resolvePath(path + "artist_list");
        albumListFile = FileSystem.resolvePath(path + "album_list");
        playlistListFile = FileSystem.resolvePath(path + "playlist_list");

        alphaOffsetFiles[3] = FileSystem.resolvePath(path + "alpha_maindb_offsets");
        alphaOffsetFiles[0] = FileSystem.resolvePath(path + "alpha_artist_list_offsets");
        alphaOffsetFiles[1] = FileSystem.resolvePath(path + "alpha_album_list_offsets");
        alphaOffsetFiles[2] = FileSystem.resolvePath(path + "alpha_playlist_list_offsets");
        mainDbPath = FileSystem.resolvePath(path + "maindb");
    }

    private static void loadDatabase()throws IOException
    {
        String dir = getCurrentDirectory();
        Remix.remixAssert(dir.equals("db1/") || dir.equals("db2/"), "bad database directory");

        // Paths must be set before any node is built, since the nodes and getMainDbPath read them.
        loadFilePaths(dir);

        long totalStartTime = System.currentTimeMillis();

        IndexHeader hdr = readIndexHeader(dir);
        // Total number of offset entries to be read. The album count is albumEndIndex minus
        // artistCount. For example, 100 songs, 10 artists, albumEndIndex 25 and 3 playlists give
        // 100 + 10 + 15 + 3 = 128.
        songCount = hdr.songCount + hdr.artistCount + (hdr.albumEndIndex - hdr.artistCount) + hdr.playlistCount;
        entriesRead = 0;

        // Placeholders for child nodes that do not yet stand for any item. getChild resets them
        // with real offsets and an index of 0 or more before use, and MIN_VALUE never matches such
        // an index.
        final int[] EMPTY_INT_ARRAY = new int[0];
        final int INVALID_MENU_INDEX = Integer.MIN_VALUE;

        long startTime = System.currentTimeMillis();
        int[] songOffsets = new int[hdr.songCount];
        CaseInsensitiveAlphaToIntMap songCharMap = new CaseInsensitiveAlphaToIntMap();
        // This calls the static loader, which fills the array in file order and marks the map
        // valid, so root nodes never need buildAsciiMap.
        loadOffsets(alphaOffsetFiles[3], songOffsets, songCharMap);
        songsNode = new SongNode(3, songOffsets, songCharMap, null);

        long endTime = System.currentTimeMillis();
        songsLoadTime = (int) (endTime - startTime);

        startTime = System.currentTimeMillis();
        int[] artistOffsets = new int[hdr.artistCount];
        CaseInsensitiveAlphaToIntMap artistCharMap = new CaseInsensitiveAlphaToIntMap();
        loadOffsets(alphaOffsetFiles[0], artistOffsets, artistCharMap);
        // Artists lead to a reused album-list node, which leads to a reused song node. Albums and
        // playlists lead straight to a song node.
        artistsNode = new SonglistNode(artistListFile, 0, artistOffsets,
                                       artistCharMap,
                                       new SonglistNode(albumListFile, INVALID_MENU_INDEX, EMPTY_INT_ARRAY,
                                                        new CaseInsensitiveAlphaToIntMap(),
                                                        new SongNode(INVALID_MENU_INDEX, EMPTY_INT_ARRAY,
                                                                     new CaseInsensitiveAlphaToIntMap(), null))
        {
            // Overridden because the inherited SonglistNode version calls Remix.fail. This child's
            // map is cleared on every reset and rebuilt lazily through getMenuIndex.
            public final void buildAsciiMap() throws IOException
            {
                loadOffsets(filePath, offsets, charMap);
            }

            private void loadOffsets(String path, int[] offsets, CaseInsensitiveAlphaToIntMap charMap) throws IOException
            {
                InputStream in = null;

                try
                {
                    in = Connector.openInputStream(path);
                    readOffsets(in, offsets, charMap);
                }
                finally
                {
                    AbstractDataSource.close(in);
                }
            }

            // Album entries hold only a name, so the first character of each name is mapped directly.
            private void readOffsets(InputStream in, int[] outOffsets, CaseInsensitiveAlphaToIntMap outCharMap) throws IOException
            {
                int[] unsortedOffsets = new int[outOffsets.length];
                int[] unsortedIndices = new int[outOffsets.length];

                // Offsets are sorted ascending so the list file is read forward. With a start of 0
                // the indices are absolute item positions.
                int numOffsetsToRead = MenuNode.collectOffsets
                        (0, outOffsets, unsortedOffsets, unsortedIndices, outOffsets.length);

                dataReader.init(in);

                for (int i = 0; i < numOffsetsToRead; ++i)
                {
                    // Equal offsets are adjacent after sorting, and only the first of each run is
                    // read.
                    if (i <= 0 || unsortedOffsets[i] != unsortedOffsets[i - 1])
                    {
                        // Album entries hold a length-prefixed name two bytes past the offset, and
                        // only its first character is mapped.
                        dataReader.seek(unsortedOffsets[i] + 2);

                        int nameLength = ParsingUtils.readShortFromSource(dataReader);
                        outCharMap.put(dataReader.readCString(nameLength).charAt(0), unsortedIndices[i]);
                    }
                }
            }
        });

        endTime = System.currentTimeMillis();
        artistsLoadTime = (int) (endTime - startTime);

        startTime = System.currentTimeMillis();
        // Album indices follow the artist range, so the table size is albumEndIndex minus
        // artistCount.
        int[] albumOffsets = new int[hdr.albumEndIndex - hdr.artistCount];
        CaseInsensitiveAlphaToIntMap albumCharMap = new CaseInsensitiveAlphaToIntMap();
        loadOffsets(alphaOffsetFiles[1], albumOffsets, albumCharMap);

        albumsNode = new SonglistNode(albumListFile, 1,
                                      albumOffsets, albumCharMap,
                                      new SongNode(INVALID_MENU_INDEX, EMPTY_INT_ARRAY, new CaseInsensitiveAlphaToIntMap(), null));

        endTime = System.currentTimeMillis();
        albumsLoadTime = (int) (endTime - startTime);

        startTime = System.currentTimeMillis();
        int[] playlistOffsets = new int[hdr.playlistCount];
        CaseInsensitiveAlphaToIntMap playlistCharMap = new CaseInsensitiveAlphaToIntMap();
        loadOffsets(alphaOffsetFiles[2], playlistOffsets, playlistCharMap);
        playlistsNode = new SonglistNode(playlistListFile, 2,
                                         playlistOffsets, playlistCharMap,
                                         new SongNode(INVALID_MENU_INDEX, EMPTY_INT_ARRAY, new CaseInsensitiveAlphaToIntMap(), null));

        endTime = System.currentTimeMillis();
        playlistsLoadTime = (int) (endTime - startTime);
        totalLoadTime = (int) (System.currentTimeMillis() - totalStartTime);
        // Set only after all four roots exist. An exception before this point leaves the status
        // for init to set.
        status = 13; // DBSTATUS_AVAILABLE
    }

    public static void startDatabaseService()
    {
        DownloadThread.sendClientInfo();
    }

    /**
     * Opens the file, reads it, and closes the stream whether reading succeeds or throws.
     */
    private static void loadOffsets(String path, int[] outOffsets, CaseInsensitiveAlphaToIntMap outCharMap) throws IOException
    {
        InputStream in = null;

        try
        {
            in = Connector.openInputStream(path);
            readOffsets(in, outOffsets, outCharMap);
        }
        finally
        {
            AbstractDataSource.close(in);
        }
    }

    /**
     * Shares the 4096-byte buffer with dataReader, so this must not run while dataReader is in
     * use.
     */
    private static void readOffsets(InputStream in, int[] outOffsets, CaseInsensitiveAlphaToIntMap outCharMap) throws IOException
    {
        BufferedOffsetTableReader r = new BufferedOffsetTableReader(buffer);
        r.start(in);

        int index = 0;

        // The file must hold no more entries than outOffsets has room for. An extra entry throws
        // ArrayIndexOutOfBoundsException.
        while (r.next())
        {
            ++entriesRead;
            outOffsets[index] = r.getOffset();

            if (r.getNameLength() > 0)
            {
                // A value outside 0 to 0xFFFF cannot be a char and is left out of the map. Entries
                // with empty names are also skipped.
                int first = r.getFirstByteOfName();

                if ((first >= 0) && (first <= 0xFFFF))
                {
                    outCharMap.put((char) first, index);
                }
            }

            ++index;
        }

        // Marked valid even for an empty file, so getMenuIndex never tries to rebuild a root map.
        outCharMap.valid = true;
    }

    /**
     * Reads the database master header file.
     *
     * @param path the database directory, "db1/" or "db2/"
     * @return the parsed master header
     * @throws IOException if file cannot be opened or read
     */
    public static MasterHeader readMasterHeader(String path) throws IOException
    {
        Remix.remixAssert
                (path.equals("db1/") || path.equals("db2/"), "unexpected database directory");

        InputStream masterHdrStream = null;

        try
        {
            masterHdrStream = Connector.openInputStream(FileSystem.resolvePath(path + "master_header"));

            return parseMasterHeader(masterHdrStream);
        }
        finally
        {
            AbstractDataSource.close(masterHdrStream);
        }
    }

    /**
     * Fields are read in the file's order. Values read and not stored, and the single bytes from
     * s.read(), only advance the stream, so removing any read shifts every later field.
     */
    private static MasterHeader parseMasterHeader(InputStream s) throws IOException
    {
        MasterHeader m = new MasterHeader();

        m.dbName = ParsingUtils.readString(s, 0x24);
        s.read();
        m.dbVersion = ParsingUtils.readIntFromStream(s);
        ParsingUtils.readIntFromStream(s);
        s.read();
        m.maindbOffset = ParsingUtils.readIntFromStream(s);
        m.maindbEnd = ParsingUtils.readIntFromStream(s);
        ParsingUtils.readIntFromStream(s);

        return m;
    }

    /**
     * Reads the database index header file.
     *
     * @param path the database directory, "db1/" or "db2/"
     * @return the parsed index header
     * @throws IOException if file cannot be opened or read
     */
    public static IndexHeader readIndexHeader(String path) throws IOException
    {
        Remix.remixAssert
                (path.equals("db1/") || path.equals("db2/"), "unexpected database directory");

        InputStream hdrStream = null;

        try
        {
            hdrStream = Connector.openInputStream(FileSystem.resolvePath(path + "index_header"));

            return parseIndexHeader(hdrStream);
        }
        finally
        {
            AbstractDataSource.close(hdrStream);
        }
    }

    /**
     * Thirteen values are read in fixed order. songCount, artistCount, albumEndIndex and
     * playlistCount are the ones loadDatabase uses.
     */
    private static IndexHeader parseIndexHeader(InputStream in) throws IOException
    {
        IndexHeader h = new IndexHeader();

        h.artistListOffset = ParsingUtils.readIntFromStream(in);
        h.albumListOffset = ParsingUtils.readIntFromStream(in);

        h.playlistListOffset = ParsingUtils.readIntFromStream(in);
        h.alphaMaindbOffsetsOffset = ParsingUtils.readIntFromStream(in);
        h.alphaArtistListOffsetsOffset = ParsingUtils.readIntFromStream(in);
        h.alphaAlbumListOffsetsOffset = ParsingUtils.readIntFromStream(in);
        h.alphaPlaylistListOffsetsOffset = ParsingUtils.readIntFromStream(in);
        h.guidMaindbOffsetsOffset = ParsingUtils.readIntFromStream(in);

        h.songCount = ParsingUtils.readIntFromStream(in);
        h.artistCount = ParsingUtils.readIntFromStream(in);
        h.albumEndIndex = ParsingUtils.readIntFromStream(in);
        h.playlistCount = ParsingUtils.readIntFromStream(in);
        h.guidMaindbOffsetsEnd = ParsingUtils.readIntFromStream(in);

        return h;
    }

    /**
     * Loads a class by name wrapping any exception in {@code NoClassDefFoundError}.
     *
     * @param className fully-qualified name of class to load
     *
     * @return loaded {@code Class} object
     */
    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Gets the absolute path to the current database main db file.
     * @return path to main db file
     */
    public static String getMainDbPath()
    {
        // Null until the first loadDatabase runs loadFilePaths.
        return mainDbPath;
    }

    /**
     * Gets the database reader instance. This object is used by <B>all</B> database
     * services.
     *
     * @return shared database reader
     */
    public static BufferedStreamReader getDataReader()
    {
        // The reader keeps its position and buffer between calls, so each user must hold LOCK and
        // call init with its own stream before seeking.
        return dataReader;
    }

    /**
     * Gets the mutex for database operations.
     * @return database lock
     */
    public static Object getLock()
    {
        return LOCK;
    }

    /**
     * Resolves keys to nodes in the menu hierarchy.
     * @param subkey path of menu indices, starting with the top-level menu id
     * @return the node the key leads to
     * @throws NodeNotFoundException if the key does not lead to a node
     * @throws IOException if the database cannot be read
     */
    public static MenuNode getNode(int[] subkey) throws NodeNotFoundException, IOException
    {
        return RemixDatabase.resolveNode(subkey);
    }

    public static boolean isRebuildRequired()
    {
        return rebuildRequired;
    }

    public static boolean setRebuildRequired(boolean b)
    {
        return rebuildRequired = b;
    }

    public static int setStatus(int s)
    {
        return status = s;
    }

    public static int getStatusValue()
    {
        return status;
    }

    /**
     * Leaf node listing songs read from the main database file.
     */
    private static final class SongNode extends MenuNode
    {
        /**
         * Leaf of every path. Under a list node it starts with MIN_VALUE and no offsets until the
         * parent resets it.
         */
        SongNode(int index, int[] offsets, CaseInsensitiveAlphaToIntMap charMap, MenuNode child)
        {
            super(index, offsets, charMap, child);
        }

        /**
         * A key that goes on past a leaf does not lead to a node.
         */
        public final MenuNode getChild(int[] key, int i) throws NodeNotFoundException
        {
            if (key.length == i)
            {
                return this;
            }

            // the message is built but not reported
            String message = "SongNode.getChild() hit a leaf node but key not exhausted: key.length=" + key.length
                             + ", i=" + i;
            throw new NodeNotFoundException(null);
        }

        public final int getMenu(int startingIndex, String[] namesBuffer, boolean[] iconsBuffer) throws IOException
        {
            return readNames(RemixDatabase.getMainDbPath(), startingIndex, offsets, namesBuffer, iconsBuffer);
        }

        public final void buildAsciiMap() throws IOException
        {
            loadOffsets(RemixDatabase.getMainDbPath(), offsets, charMap);
        }

        /**
         * An index outside the offsets gives false instead of an exception.
         */
        public final boolean getSong(int itemIndex, SongInfo entry) throws IOException
        {
            if (itemIndex >= 0 && itemIndex < offsets.length)
            {
                return readSong(RemixDatabase.getMainDbPath(), offsets[itemIndex], entry);
            }

            // the message is built but not reported
            String message = "SongNode.getSong(): index out of bounds: " + itemIndex;
            return false;
        }

        private final int readNames(String path, int startIndex, int[] offsets, String[] outNames,
                                    boolean[] outIsCsdb) throws IOException
        {
            if (startIndex >= offsets.length || startIndex < 0)
            {
                return 0;
            }
            else
            {
                InputStream in = null;

                try
                {
                    in = Connector.openInputStream(path);
                    readNamesFrom(in, startIndex, offsets, outNames, outIsCsdb);
                }
                finally
                {
                    AbstractDataSource.close(in);
                }

                // The number of names filled is the smaller of the buffer size and the items left.
                // For example, 50 offsets, start 45 and a buffer of 10 give 5.
                return Math.min(outNames.length, offsets.length - startIndex);
            }
        }

        private final void readNamesFrom(InputStream in, int startIndex, int[] offsets, String[] outNames,
                                         boolean[] outIsCsdb) throws IOException
        {
            // Sorted by file offset so the main file is read forward. The indices give each
            // offset's slot in the output buffers.
            int[] unsortedOffsets = new int[outNames.length];
            int[] unsortedIndices = new int[outNames.length];

            int numOffsetsToRead = MenuNode.collectOffsets
                    (startIndex, offsets, unsortedOffsets, unsortedIndices, outNames.length);

            dataReader.init(in);

            for (int i = 0; i < numOffsetsToRead; ++i)
            {
                int positionInFile;

                // Two items may share an entry. The earlier slot is already filled, so its name
                // and icon flag are copied.
                if (i > 0 && unsortedOffsets[i] == unsortedOffsets[i - 1])
                {
                    outNames[unsortedIndices[i]] = outNames[unsortedIndices[i - 1]];
                    outIsCsdb[unsortedIndices[i]] = outIsCsdb[unsortedIndices[i - 1]];
                }
                else
                {
                    positionInFile = unsortedOffsets[i];

                    // entry data starts two bytes past its offset
                    dataReader.seek(positionInFile + 2);
                    // Entry layout after the two bytes: a type byte; the song id as a 37-byte
                    // string for type 0, or as a one-byte length and a string for type 2; then a
                    // short-prefixed name.
                    int songEntryType = dataReader.readByte();
                    String metaInfo = null;

                    // The song entry type tells how the meta information of this entry is stored
                    switch (songEntryType)
                    {
                        case 0:
                            // fixed-size GUID
                            metaInfo = dataReader.readCString(37);
                            break;

                        case 2:
                            // length-prefixed string
                            int size = dataReader.readByte();
                            metaInfo = dataReader.readCString(size);
                            break;

                        default:
                            Remix.fail("RemixDatabase.getSong(): Unknown song type: " + songEntryType);
                    }

                    // Next the song name is read
                    int songNameLength = ParsingUtils.readShortFromSource(dataReader);
                    outNames[unsortedIndices[i]] = dataReader.readCString(songNameLength);
                    // The icon flag is set for every type 2 entry, and for type 0 when CodeTable
                    // gives 0x13 for its id.
                    outIsCsdb[unsortedIndices[i]] = (songEntryType == 2)
                                                    || (BufferManager.getState(metaInfo) == 0x13);
                }
            }
        }

        private final void loadOffsets(String path, int[] offsets, CaseInsensitiveAlphaToIntMap charMap) throws IOException
        {
            InputStream in = null;

            try
            {
                in = Connector.openInputStream(path);
                readOffsets(in, offsets, charMap);
            }
            finally
            {
                AbstractDataSource.close(in);
            }
        }

        /**
         * Same walk as readNamesFrom, but only the first character of each name is kept and the id
         * is skipped rather than read.
         */
        private final void readOffsets(InputStream in, int[] outOffsets, CaseInsensitiveAlphaToIntMap outCharMap) throws IOException
        {
            int[] unsortedOffsets = new int[outOffsets.length];
            int[] unsortedIndices = new int[outOffsets.length];

            int numOffsetsToRead = MenuNode.collectOffsets
                    (0, outOffsets, unsortedOffsets, unsortedIndices, outOffsets.length);

            dataReader.init(in);

            for (int i = 0; i < numOffsetsToRead; ++i)
            {
                int positionInFile;

                // Only the first slot of a run of equal offsets goes into the map.
                if (i > 0 && unsortedOffsets[i] == unsortedOffsets[i - 1])
                {
                    continue;
                }
                else
                {
                    positionInFile = unsortedOffsets[i];
                }

                // entry data starts two bytes past its offset
                dataReader.seek(positionInFile + 2);

                int songEntryType;

                // The song entry type tells how the meta information of this entry is stored
                if ((songEntryType = dataReader.readByte()) == 0)
                {
                    // Skip the GUID
                    dataReader.skip(37);
                }
                else if (songEntryType == 2)
                {
                    // Skip the length-prefixed string
                    int size = dataReader.readByte();

                    dataReader.skip(size);
                }
                else
                {
                    Remix.fail("Unsupported song type: " + songEntryType);
                }

                // Next the song name is read
                int songNameLength = ParsingUtils.readShortFromSource(dataReader);
                outCharMap.put(dataReader.readCString(songNameLength).charAt(0),
                               unsortedIndices[i]);

            }
        }

        private final boolean readSong(String path, int offset, SongInfo entry) throws IOException
        {
            InputStream in = null;

            try
            {
                in = Connector.openInputStream(path);
                return readSongInfo(in, offset, entry);
            }
            finally
            {
                AbstractDataSource.close(in);
            }
        }

        /**
         * Reads one full entry in order: id, title, artist, album, rating and track bytes, and a
         * short duration. The result is always true; unknown types go to Remix.fail.
         */
        private static boolean readSongInfo(InputStream in, int offset, SongInfo entry) throws IOException
        {
            int size;

            dataReader.init(in);

            // Set position
            dataReader.seek(offset + 2);

            int songEntryType;
            String metaInfo;

            // The song entry type tells how the meta information of this entry is stored
            if ((songEntryType = dataReader.readByte()) == 2)
            {
                // Length-prefixed string
                size = dataReader.readByte();
                metaInfo = dataReader.readCString(size);
                entry.songId = metaInfo;
            }
            else if (songEntryType == 0)
            {
                // Fixed-size GUID
                metaInfo = dataReader.readCString(37);
                entry.songId = metaInfo;
            }
            else
            {
                Remix.fail("RemixDatabase.getSong(): Unknown song type: " + songEntryType);
            }
            // Next the song name is read
            size = ParsingUtils.readShortFromSource(dataReader);
            entry.title = dataReader.readCString(size);

            size = ParsingUtils.readShortFromSource(dataReader);
            entry.artist = dataReader.readCString(size);
            size = ParsingUtils.readShortFromSource(dataReader);
            entry.album = dataReader.readCString(size);
            entry.rating = (byte) dataReader.readByte();
            entry.track = (byte) dataReader.readByte();
            entry.duration = (short) ParsingUtils.readShortFromSource(dataReader);

            return true;
        }
    }

    /** The database's master_header file: name, version and where maindb lies in the download. */
    public static final class MasterHeader
    {
        public String dbName;
        public int dbVersion;
        public int maindbOffset;
        public int maindbEnd;
    }

    /** The database's index_header file: where each list lies in the download, and the counts. */
    public static final class IndexHeader
    {
        public int artistListOffset;
        public int albumListOffset;
        public int playlistListOffset;
        public int alphaMaindbOffsetsOffset;
        public int alphaArtistListOffsetsOffset;
        public int alphaAlbumListOffsetsOffset;
        public int alphaPlaylistListOffsetsOffset;
        public int guidMaindbOffsetsOffset;
        public int guidMaindbOffsetsEnd;
        public int songCount;
        public int artistCount;
        public int albumEndIndex;
        public int playlistCount;
    }
}
