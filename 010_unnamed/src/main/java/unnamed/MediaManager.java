/*
 * Holds a single eagerly created instance that starts playback tasks and forwards place and route
 * queries. setSources records the location sources and the player type. startPlayer then builds a
 * tone or sample player for that type and adds it to a task queue, which isPlaying, pause and stop
 * control. All find methods delegate to a DefaultRouteFinder created in the constructor.
 */
package unnamed;

import java.util.Vector;

public final class MediaManager {
    private static MediaManager instance = new MediaManager();

    public LocationSource primarySource;
    public LocationSource secondarySource;

    private TaskQueue queue;
    private int playerType;
    private int volume;
    private RouteFinder router;
    private boolean disabled;

    public static MediaManager getInstance() {
        return instance;
    }

    /**
     * This must be called with type 1 or 3 before startPlayer: the constructor leaves playerType
     * at -1, and startPlayer throws for any other type.
     */
    public static synchronized void setSources(LocationSource primary, LocationSource secondary, int type) {
        instance.primarySource = primary;
        instance.secondarySource = secondary;
        instance.playerType = type;
    }

    private MediaManager() {
        queue = new TaskQueue(1);
        playerType = -1;
        // -1 means no volume; only values from 0 up are passed to a TonePlayer.
        volume = -1;
        router = new DefaultRouteFinder();
    }

    public final void startPlayer(Place[] places, String text) throws Exception {
        // When disabled, the request is dropped silently rather than throwing.
        if(disabled) return;
        PlayerTask task = null;
        switch (this.playerType) {
            case 1:
                task = new TonePlayer(places, text);
                if (volume > -1) {
                    ((TonePlayer) task).setVolume(volume);
                }
                break;
            case 3:
                task = new SamplePlayer(places, text);
                break;
            default:
                throw new Exception("Unsupported player type");
        }
        // The task is queued, not played here; isPlaying reports true while the queue is not idle.
        queue.add(task);
    }

    public final Vector findRoutes(Point from, Point to, Point via, byte mode, long time, int limit)
            throws Exception {
        return router.findRoutes(from, to, via, mode, time, limit);
    }

    public final Place[] findNearby(DataBuffer first, DataBuffer second) {
        return router.findNearby(first, second);
    }

    public final Place[] findByIndex(DataBuffer buffer, int index) {
        return router.findByIndex(buffer, index);
    }

    public final Place[] findFiltered(DataBuffer first, DataBuffer second, PlaceRecord filter) {
        return router.findFiltered(first, second, filter);
    }

    public final Vector findTrips(byte fromType, DataBuffer from, byte toType, DataBuffer to, int first, int second, boolean flag)
            throws Exception {
        return router.findTrips(fromType, from, toType, to, first, second, flag);
    }

    public final boolean isPlaying() {
        return !queue.isIdle();
    }

    public final void pause() {
        queue.pause();
    }

    public final void stop() {
        queue.stop();
    }
}
