package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The memory card through JSR-75: its root, its space, the application's paths and the creation
 * and deletion of files and folders.
 */
public final class FileSystem {
    /** The memory card root as a file URL, from JAD Mspot-MemoryCardRoot (e.g. "e/"). */
    public static final String cardRoot = "file:///" + AppProperties.getString("Mspot-MemoryCardRoot", "e/");
    /** Where the configuration lives; the device has one storage root, the card. */
    public static final String privateRoot = cardRoot;
    /** The file type of the songs, the first of JAD Mspot-SupportedCodecs. */
    public static final String extension = new Tokenizer(AppProperties.requireString("Mspot-SupportedCodecs"), ",").nextToken();

    private FileSystem() {
    }

    /** False only while the device is in airplane mode (system property remix.airplane=true). */
    public static boolean isNetworkAvailable() {
        return !"true".equals(System.getProperty("remix.airplane"));
    }

    public static boolean isMemoryCardAvailable() {
        for (Enumeration roots = javax.microedition.io.file.FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
            if (cardRoot.equals("file:///" + roots.nextElement())) {
                return true;
            }
        }
        return false;
    }

    /** The full URL of a path under the application folder mspot/remix/ on the card. */
    public static String resolvePath(String path) {
        return cardRoot + "mspot/remix/" + path;
    }

    public static long getFreeSpace(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        try {
            return fc.availableSize();
        } finally {
            fc.close();
        }
    }

    public static long totalSpace(String url) {
        try {
            FileConnection fc = (FileConnection) Connector.open(url);
            try {
                return fc.totalSize();
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            Log.logException("FileSystem.totalSpace()", e);
            return 0;
        }
    }

    /** Bytes held in the folder, 0 if it does not exist yet. */
    public static long getUsedSpace(String url, boolean includeSubDirs) {
        try {
            FileConnection fc = (FileConnection) Connector.open(url);
            try {
                return fc.exists() ? fc.directorySize(includeSubDirs) : 0;
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            Log.logException("FileSystem.getUsedSpace()", e);
            return 0;
        }
    }

    /** Makes the folder if it is missing. */
    public static void createFile(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        try {
            if (!fc.exists()) {
                fc.mkdir();
            }
        } finally {
            fc.close();
        }
    }

    /** Empties the folder, so that files written into it start from nothing. */
    public static void prepareFile(String url) {
        try {
            FileConnection fc = (FileConnection) Connector.open(url);
            try {
                if (fc.exists()) {
                    for (Enumeration files = fc.list(); files.hasMoreElements();) {
                        delete(url + files.nextElement());
                    }
                }
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            Log.logException("FileSystem.prepareFile()", e);
        }
    }

    /** Deletes a file, or a folder with all it holds; a name without "file:" is under mspot/remix/. */
    public static void delete(String path) throws IOException {
        String url = path.startsWith("file:") ? path : resolvePath(path);
        FileConnection fc = (FileConnection) Connector.open(url);
        try {
            if (!fc.exists()) {
                return;
            }
            if (fc.isDirectory()) {
                for (Enumeration files = fc.list("*", true); files.hasMoreElements();) {
                    delete(url + files.nextElement());
                }
            }
            fc.delete();
        } finally {
            fc.close();
        }
    }

    /** delete that logs a failure instead of throwing it. */
    public static void deleteFile(String path) {
        try {
            delete(path);
        } catch (IOException e) {
            Log.logException("FileSystem.deleteFile()", e);
        }
    }
}
