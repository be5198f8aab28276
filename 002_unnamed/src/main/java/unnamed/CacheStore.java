package unnamed;

/**
 * Hands a URL to its handler through a data source of the URL's scheme (http, file, else a jar
 * resource), taken from DataSourceFactory's pools (filled by Remix.startApp) and given back
 * afterwards.
 */
public final class CacheStore {
    private CacheStore() {
    }

    /**
     * Runs handler.handle(url, source). DataSourceFactory.acquire always waits for a free source,
     * so blocking is true at every call.
     */
    public static void fetch(String url, DataHandler handler, boolean blocking) {
        int scheme = url.startsWith("http") ? 0 : url.startsWith("file:") ? 1 : 2;
        AbstractDataSource source = DataSourceFactory.getInstance().acquire(scheme);
        try {
            handler.handle(url, source);
        } finally {
            DataSourceFactory.getInstance().release(source);
        }
    }
}
