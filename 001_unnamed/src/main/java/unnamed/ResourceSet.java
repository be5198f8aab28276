/*
 * Exposes three getters, each returning a different component type.
 */
package unnamed;

public interface ResourceSet
{
  public TimeoutSetting getFont();

  public EventLog getPainter();

  public TaskQueueRunner getPalette();
}
