package unnamed;

import java.util.Hashtable;

/**
 * Route geometry for map layers, covering shapes, points, zoom, level and the data loaded by
 * loadTiles.
 */
public interface MapLayerData {
	
    public RouteShape getShape(int index);
    
    int getShapeCount();

    public void setShapes(RouteShape[] route);

    public int getZoom();
    
    public void setZoom(int zoom);

    public int[][] getPoints();

    public void setPoints(int[][] routePoints);

	public int getLevel();

	/** The length of the route, in the unit PoiUtil.formatDistance takes. */
	public int getDistance();

	/** The driving time of the route in milliseconds. */
	public long getDuration(boolean traffic, int index);

	public void loadTiles(Hashtable route, Hashtable zoomLevel, int[] paths, PackedNumberCodec longCodec);

    public int findIndex(boolean ignoreTaken, int angle);
}
/* @(#)MapLayerData.java */
