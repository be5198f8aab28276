/*
 * Carries one map view request: a tile position, a zoom level, an interactive flag and a lazily
 * created list of markers to draw.
 */
package unnamed;

import java.util.Vector;

public final class TileRequest
{
	public int tileX;
	public int tileY;
	public int zoomLevel;
	Vector markers;
	public boolean interactive;

	TileRequest()
	{
		new Vector(50);
		interactive = false;
	}

	public final void addMarker(Drawable marker)
	{
		if (markers == null)
		{
			markers = new Vector();
		}

		markers.addElement(marker);
	}
}
