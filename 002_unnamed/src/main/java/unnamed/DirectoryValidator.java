package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

/**
 * Checks that a database directory exists and contains all required database files.
 */
public final class DirectoryValidator extends DataHandler
{

    /**
     * Starts true and is only ever cleared, so an instance serves one walk.
     */
    public boolean valid = true;
    private String[] requiredNames;

    private DirectoryValidator()
    {
        // Must stay in step with the files listed by RemixDatabase.getDatabaseFilePaths.
        this.requiredNames = new String[]
                             {
                                 "master_header", "index_header", "artist_list", "album_list", "playlist_list",
                                 "alpha_maindb_offsets",
                                 "guid_maindb_offsets",
                                 "maindb",
                                 "alpha_artist_list_offsets",
                                 "alpha_album_list_offsets",
                                 "alpha_playlist_list_offsets",};
    }

    public DirectoryValidator(CtorMarker dummy)
    {
        this();
    }

    /**
     * Accepts a visitor for inspection.
     * @param path the path being visited
     * @param v the visitor who wishes to inspect this instance
     */
    public final void handle(String path, AbstractDataSource v)
    {
        v.fetch(path, this);
    }

    /**
     * Marks this validator invalid if the given connection is not an existing
     * directory or lacks any of the required files.
     *
     * @param dir the directory connection to check
     * @return always {@code false}
     */
    public final boolean prepare(Connection dir) throws IOException
    {
        FileConnection fc = (FileConnection) dir;

        if (fc.exists() && fc.isDirectory())
        {
            for (int i = 0; i < requiredNames.length; i++)
            {
                // Each required name must match at least one entry, hidden files included. The
                // check goes on after a miss.
                Enumeration matches = fc.list(requiredNames[i], true);

                if (!matches.hasMoreElements())
                {
                    this.valid = false;
                }
            }
        }
        else
        {
            this.valid = false;
        }

        return false;
    }
}
