/*
 * Holds one route shape made of Route pieces and produces a thinned list of x,y points across a
 * range of those pieces. Under a per-shape lock, simplify returns the cached list only when the
 * zoom and all four range arguments match the last computation; minDeltaX and minDeltaY are not
 * part of that match, and a change of zoom drops the cache. computeSimplified walks the chosen
 * pieces and always keeps the first and the final point. It keeps a point in between only when it
 * has moved more than the given x or y delta from the last point it kept. A result is stored for
 * reuse only when the zoom is above 5.
 */
package unnamed;

public final class RouteShape {
    /**
     * Sizes the weight and direction arrays and sets every cache field to -1 or null, so no range
     * counts as cached yet.
     */
    RouteShape() {
        this.weights = new int[5];
        this.fromDirs = new int[3];
        this.toDirs = new int[3];
        boolean[] flags = {false, false, false};
        this.hidden = false;
        this.cachedPoints = null;
        this.cachedZoom = -1;
        this.cachedFrom = -1;
        this.cachedTo = -1;
        this.cachedStepX = -1;
        this.cachedStepY = -1;
        this.lock = new Object();
    }
    
	public int[][] segments;
	public byte roadClass, surface;
    int level;	
	public int minX, minY;		
    public int[] coords;
	public int pointCount;	
    String label;
    public int maxZoom;
	int[] weights;
    int[] fromDirs;
    int[] toDirs;
	public boolean hidden = false;
    Route[] points;
	
	/**
	 * The last simplified list and the arguments it was built from; these are read and written
	 * only while lock is held.
	 */
	private int[][] cachedPoints = null;
    private int cachedZoom = -1;
    private int cachedFrom = -1;
    private int cachedTo = -1;
    private int cachedStepX = -1;
    private int cachedStepY = -1;
    private Object lock = new Object();			
	
    public final Route getPoint(int index) {
    	// A missing points array or an index at or past its end gives null, and computeSimplified
    	// skips a null piece.
    	if(points != null && index < points.length)
    		return points[index];
		return null;
	}
    
    public final int[][] simplify(int zoom, int startIndex, int endIndex, int startTurnNode, int endTurnNode, int minDeltaX, int minDeltaY) {            
        synchronized(lock) {
            
            // The cache is cleared before any comparison, so a list built at another zoom is never
            // returned.
            if (this.cachedZoom != zoom) {            	
                this.cachedPoints = null;
                this.cachedZoom = zoom;
            }
            
            if(this.cachedPoints == null)
                return computeSimplified(zoom, startIndex, endIndex, startTurnNode, endTurnNode, minDeltaX, minDeltaY);
                        
            if(startIndex == cachedFrom && endIndex == cachedTo && startTurnNode == cachedStepX && endTurnNode == cachedStepY)
            	return this.cachedPoints;
            else
            	return computeSimplified(zoom, startIndex, endIndex, startTurnNode, endTurnNode, minDeltaX, minDeltaY);            
        }
    }
    
    private int[][] computeSimplified(int zoom, int startIndex, int endIndex, int startTurnNode, int endTurnNode, int minDeltaX, int minDeltaY) {            
		int pointIndex = startIndex;
		int routeIndex = 0;
        int finalIndex = endIndex;
        
        int[][] t;
        int[][] s;
        s = new int[8][];
        
        int lastX = 0, lastY = 0;
        boolean firstPhase = true;
        
        // The piece range is inclusive, so pieces startIndex through endIndex are all visited.
        for (int p = pointIndex; p < finalIndex + 1; p++) {                    	
            Route thePoint = this.getPoint(p);
            
            if (null == thePoint)
                continue;
            
            // iterate over the new range
            int startNode = 1, endNode = thePoint.pointCount - 1;
            
            // on the first point, start after the start turn node if one is given
            if (p == pointIndex && startTurnNode != -1)
            	startNode = startTurnNode + 1;
            
            // likewise for when this point is the final one
            if (p == finalIndex && endTurnNode != -1)
            	endNode = endTurnNode;
            
            // By default a piece is walked from index 1 to pointCount-1, with index 0 used only as
            // the very first anchor. With startTurnNode 3 on the first piece, the anchor is index
            // 3 and the walk starts at 4.
            for (int q = startNode; q < endNode + 1; q++) {
            	
                // Runs once for the whole walk: the point just before the first visited index is
                // stored without any distance test.
                if (firstPhase == true) {
                	
                    int x0 = thePoint.getX(q - 1);                
                    int y0 = thePoint.getY(q - 1);
                    s[routeIndex] = new int[2];
                    s[routeIndex][0] = x0;
                    s[routeIndex][1] = y0;
                    routeIndex++;
                    
                    lastX = x0;
                    lastY = y0;
                    firstPhase = false;
                }              
                // Example: with both deltas 2 and the last kept point (0,0), a point at (1,1) is
                // dropped and (3,0) is kept because 3 > 2. The very last point is kept whatever
                // its distance.
                int x1 = thePoint.getX(q);                
                int y1 = thePoint.getY(q);                                                
                
                // is this the last point?
                boolean s_this_is_last_point = (p == finalIndex && q == endNode);                
                                
                // has the point moved far enough from the last kept one?
                boolean s_need_decimal_places = Math.abs(x1 - lastX) > minDeltaX || Math.abs(y1 - lastY) > minDeltaY || s_this_is_last_point;                
                
                // if so, include this one
                if (s_need_decimal_places) {
                    // Grows the buffer by doubling when it is full (8, 16, 32 slots). The anchor
                    // write above needs no check because it always lands at index 0.
                    if (routeIndex >= s.length) {
                    	t = new int[s.length * 2][];
                        System.arraycopy(s, 0, t, 0, s.length);
                        s = t;
                    }
                    
                    lastX = x1;
                    lastY = y1;
                    
                    s[routeIndex] = new int[2];
                    s[routeIndex][0] = lastX;
                    s[routeIndex][1] = lastY;
                    routeIndex++;
                }                               
            }
        }
        
        // Copies exactly routeIndex entries; if no piece contributed a point, the result is an
        // empty array.
        int[][] q = new int[routeIndex][];
        for (int i = 0; i < routeIndex; i++)
            q[i] = s[i];
        
        // The range is recorded even when the list is not cached, so a repeat call at zoom 5 or
        // below still recomputes because cachedPoints stays null.
        this.cachedFrom = startIndex; this.cachedTo = endIndex;
        this.cachedStepX = startTurnNode; this.cachedStepY = endTurnNode;
        
        // only cache the result above zoom level 5
        if (this.cachedZoom > 5)
        	this.cachedPoints = q;        
        // At zoom 5 or below each call returns a new array; above 5, callers with matching
        // arguments share the cached array.
        return q;
    }
}
/* @(#)RouteShape.java */
