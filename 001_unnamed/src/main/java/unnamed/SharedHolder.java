/*
 * Keeps one shared instance and one shared ConfigLoader. The instance is created lazily under a
 * double-checked lock on a private object. The loader is built from the context of the first
 * getProvider call, and later calls return it whatever context they pass.
 */
package unnamed;

public final class SharedHolder {

    private static SharedHolder dictionary;
    private static Object  lock=new Object();
    private static ConfigLoader provider;

    public static SharedHolder getInstance() {
        if (dictionary==null) { //fast dirty check
            synchronized (SharedHolder.lock) {
                if (dictionary==null) { //for threads which blocked on synchronized before value has been set
                    dictionary=new SharedHolder();
                }
            }
        }
        return dictionary;
    }
    protected SharedHolder() {
        super();
    }
    public static ConfigLoader getProvider(AppContext canvas) {
        if (provider==null) {
        	PackedNumberCodec zLib=canvas.getController();
        	canvas.getFont();
            provider = new ConfigLoader(zLib,AppContext.getLocale());
        }
        return provider;
    }
}
