/*
 * Gives UI code a menu handle that names a position in the database tree by a path of indices,
 * tagged with the database version seen when it was made. Every read checks state, then takes the
 * database lock, resolves the path through RemixDatabase.getNode and asks that node for names,
 * alphabet positions, counts or song data. Any failure is logged and turned into an
 * ErrorCodeException by translateError. A version mismatch makes operations fail, so menus bound
 * to one loaded database stop working once another loads, unless update refreshes a top-level
 * menu.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;

public final class DatabaseMenu implements MenuObject
{
    /**
     * Path of child indices from the top; the first element picks the top-level list (0 artists, 1
     * albums, 2 playlists, 3 songs, per RemixDatabase.resolveNode). Held by reference, and clone
     * shares the same array.
     */
    private final int[] path;
    /**
     * Database version this menu belongs to; Integer.MIN_VALUE means no database had loaded when
     * it was made, and checkState then adopts the current one on first use.
     */
    private int version;

    /**
     * Creates a new menu object.
     *
     * @param path the position of the menu in the overall database tree
     */
    public DatabaseMenu(int[] path)
    {
        this.path = path;
        this.version = RemixDatabase.getDatabaseVersion();
    }

    public final int getMenu(int startIndex, String[] outStringsBuff, boolean[] outIconsBuff) throws ErrorCodeException
    {
        // Names and icon flags are filled in parallel, so both buffers must have the same length.
        Remix.remixAssert
                (outStringsBuff.length == outIconsBuff.length,
                 "DatabaseMenuObject.getMenu(): precondition not met");

        // The measured time includes the state check and any wait for the lock.
        long startTime = System.currentTimeMillis();
        int n = 0;
        this.checkState();

        // Nodes reuse one child object and share one data reader, so resolving and reading must
        // not interleave with other database work.
        synchronized (RemixDatabase.getLock())
        {
            try
            {
                MenuNode p = RemixDatabase.getNode(path);
                n = p.getMenu(startIndex, outStringsBuff, outIconsBuff);
            }
            catch (Throwable x)
            {
                // translateError always throws, so n is returned only after a successful read.
                translateError("getMenu()", x);
            }
        }

        long endTime = System.currentTimeMillis();
        RemixDatabase.lastMenuTime = (int) (endTime - startTime);

        return n;
    }

    /**
     * @param c character to convert to a menu index
     */
    public final int getMenuIndex(char c) throws ErrorCodeException
    {
        int rc = -1;
        this.checkState();

        synchronized (RemixDatabase.getLock())
        {
            try
            {
                MenuNode p = RemixDatabase.getNode(path);
                // The node builds its alphabet map on the first lookup, which may read a file
                // while this lock is held.
                rc = p.getMenuIndex(c);
            }
            catch (Throwable x)
            {
                translateError("getMenuIndex()", x);
            }
        }

        return rc;
    }

    public final int getMenuCount() throws ErrorCodeException
    {
        int n = 0;
        this.checkState();

        synchronized (RemixDatabase.getLock())
        {
            try
            {
                MenuNode p = RemixDatabase.getNode(path);
                n = p.getSize();
            }
            catch (Throwable x)
            {
                translateError("getMenuSize()", x);
            }
        }

        return n;
    }

    public final boolean addItemsTo(int index, SongInfo result) throws ErrorCodeException
    {
        boolean success = false;
        this.checkState();

        synchronized (RemixDatabase.getLock())
        {
            try
            {
                MenuNode p = RemixDatabase.getNode(path);
                // Only song nodes fill result; list nodes return false.
                success = p.getSong(index, result);
            }
            catch (Throwable x)
            {
                translateError("getSong()", x);
            }
        }

        return success;
    }

    /**
     * Get a submenu of this object. If the submenu does not exist, an exception
     * will occur when {@code MenuObject.getMenuCount()} is called on it.
     *
     * @return the submenu below the one we have now
     * @see #path
     */
    public final MenuObject createSubmenu(int index)
    {
        // Copies the path and appends index, e.g. {0} with index 4 gives {0, 4}; the database is
        // not touched here.
        int[] childPath = new int[path.length + 1];

        for (int i = 0; i < path.length; ++i)
        {
            childPath[i] = path[i];
        }

        childPath[path.length] = index;

        return new DatabaseMenu(childPath);
    }

    public final MenuObject clone()
    {
        // The clone takes the current database version, not this menu's.
        return new DatabaseMenu(path);
    }

    public final boolean update()
    {
        synchronized (RemixDatabase.getLock())
        {
            // only top-level menus take on the current database version
            if (path.length == 1)
            {
                version = RemixDatabase.getDatabaseVersion();
                return true;
            }

            // Deeper menus keep their old version, so after a reload checkState rejects them with
            // code 600.
            return false;
        }
    }

    /**
     * Menus are equal when their paths and database versions match.
     */
    public boolean equals(Object o)
    {
        if (o instanceof DatabaseMenu)
        {
            DatabaseMenu other = (DatabaseMenu) o;

            if (this.path.length == other.path.length)
            {
                for (int i = 0; i < this.path.length; ++i)
                {
                    if (this.path[i] != other.path[i])
                    {
                        return false;
                    }
                }

                // Equal paths still differ when the menus were bound to different database
                // versions.
                return this.version == other.version;
            }
        }

        return false;
    }

    public int hashCode()
    {
        // Example: path {0} at version 5 gives 37*29+0 = 1073, then 37*1073+5 = 39706; the version
        // is mixed in to stay consistent with equals.
        int h = 29;

        for (int i = 0; i < path.length; ++i)
        {
            h = 37 * h + path[i];
        }

        h = 37 * h + version;
        return h;
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer(getClass().getName() + "@" + Integer
                                          .toHexString(System.identityHashCode(this)) + "[key={");

        for (int i = 0; i < path.length; ++i)
        {
            b.append(path[i]);

            if (i + 1 < path.length)
            {
                b.append(", ");
            }
        }

        b.append("} version=").append(version).append("]");
        return b.toString();
    }

    /**
     * Logs the error and rethrows it as a {@code MenuException}.
     *
     * @param msg descriptive error string
     * @param e the exception that occured
     * @throws MenuException always
     */
    private static void translateError(String msg, Throwable e) throws ErrorCodeException
    {
        Log.logException("RemixDatabase.DatabaseMenuObject." + msg, e);

        if (e instanceof NodeNotFoundException)
        {
            throw new ErrorCodeException(700);
        }

        if (e instanceof CorruptDatabaseException)
        {
            // The rebuild flag lets startDatabaseService run only for the first corruption found
            // until the flag is cleared.
            if (! RemixDatabase.isRebuildRequired())
            {
                RemixDatabase.startDatabaseService();
                RemixDatabase.setRebuildRequired(true);
            }

            throw new ErrorCodeException(300);
        }

        if (e instanceof IOException)
        {
            // With no memory card, the status is set so later checkState calls fail with code 500
            // before any file access.
            if (! FileSystem.isMemoryCardAvailable())
            {
                RemixDatabase.setStatus(23); // DBSTATUS_UNAVAILABLE_NO_MEMORY_CARD
                StartupThread.showMemoryCardError();
                throw new ErrorCodeException(500);
            }

            throw new ErrorCodeException(400, e);
        }

        if (e instanceof DbAccessException)
        {
            throw new ErrorCodeException(400, e);
        }

        throw new ErrorCodeException(400, e);
    }

    /**
     * Determines whether the database is in a state where <B>any</B> menu
     * operation can succeed.
     *
     * @throws MenuException if the database version has changed or the database
     * is unavailable
     */
    private void checkState() throws ErrorCodeException
    {
        // Menus created before the first load, such as the static top-level menus in
        // RemixDatabase, carry Integer.MIN_VALUE and bind here to whatever version has loaded
        // since.
        if (this.version == Integer.MIN_VALUE)
        {
            this.version = RemixDatabase.getDatabaseVersion();
        }

        // Version is checked before status, so a stale menu reports 600 even while the database is
        // busy.
        if (this.version != RemixDatabase.getDatabaseVersion())
        {
            throw new ErrorCodeException(600);
        }

        switch (RemixDatabase.getStatus())
        {
            case 13: // DBSTATUS_AVAILABLE
                break;

            case 11: // DBSTATUS_UNKNOWN
            case 27: // DBSTATUS_UNAVAILABLE_NO_DATABASE
            case 23: // DBSTATUS_UNAVAILABLE_NO_MEMORY_CARD
                throw new ErrorCodeException(500);

            case 29: // DBSTATUS_UNAVAILABLE_INIT_FAILED
                throw new ErrorCodeException(300);

            case 17: // DBSTATUS_BUSY_INITIALIZING
            case 19: // DBSTATUS_BUSY_DOING_SOMETHING_ELSE
                throw new ErrorCodeException(200);

            // Any status value not listed reaches Remix.fail with the raw value.
            default:
                Remix.fail("RemixDatabase.DatabaseMenuObject.checkState(): unexpected database status: "
                           + RemixDatabase.getStatusValue());
        }
    }
}
