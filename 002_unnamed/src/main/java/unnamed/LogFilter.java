/*
 * Asked by Log once per message whether to keep it.
 */
package unnamed;

public interface LogFilter {
      boolean accept();
}
