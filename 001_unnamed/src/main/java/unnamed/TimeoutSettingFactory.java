/*
 * Lazily creates one shared instance under double-checked locking. createTimeoutSetting is static
 * and returns a new TimeoutSetting on each call, independent of that instance.
 */
package unnamed;

public final class TimeoutSettingFactory {
    private static TimeoutSettingFactory factory;
    private static Object lock = new Object();

    public static TimeoutSettingFactory getInstance() {
        if (factory == null) {
            synchronized(lock) {
                if (factory == null) {
                    factory = new TimeoutSettingFactory();
                }
            }
        }

        return factory;
    }

    private TimeoutSettingFactory() {
    }

    public static TimeoutSetting createTimeoutSetting() {
        return new TimeoutSetting();
    }
}
