package unnamed;

/**
 * Timeout setting of the connections, made by TimeoutSettingFactory and handed to each
 * ConnectionTask; the tasks only check that one is present.
 */
public final class TimeoutSetting {
}
