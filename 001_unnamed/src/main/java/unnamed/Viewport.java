/*
 * A Screen subtype that declares no members beyond those of Screen.
 */
package unnamed;

public interface Viewport extends Screen
{
}
