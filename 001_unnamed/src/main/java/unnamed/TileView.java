/*
 * Draws a tiled map view onto a host's canvas and pans it in response to key events. paint takes
 * the current request, gets tile data or placeholder shapes from GetTileRequests, draws them
 * through paintTiles (optionally into swapped off-screen buffers), then draws the request's
 * markers. handleEvent turns press, release and tick events into viewport shifts, blink toggles
 * and route updates. setRequest, paint and handleEvent share the request, buffers, offsets and
 * dirty flag under one lock. setHost must run before anything that needs the view size, because
 * getWidth and getHeight delegate to the host.
 */
package unnamed;

import java.util.Vector;

public final class TileView
{
	protected TxSession host;
	private TileRequest request;
	private NavigationController session;
	private MapScale projection;
	private MapCamera viewport;
	private int markerId;
	private ContextFactory resources;
	/**
	 * Guards request, buffers, offsets and dirty across setRequest, paint and handleEvent; getLock
	 * hands it out so callers can synchronize on the same object.
	 */
	private Object lock = new Object();
	/**
	 * Two off-screen images swapped after each buffered paint; frontBuffer holds the last
	 * completed frame.
	 */
	private RouteHost frontBuffer = null;
	private RouteHost backBuffer = null;
	/**
	 * Pixel shift applied to the viewport since the last buffered paint; a buffered paint resets
	 * both to zero.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean dirty = true;
	/**
	 * Integer.MAX_VALUE means no key is held; a press event (value 2) sets it and a release (value
	 * 8) clears it.
	 */
	private int pressedKey = Integer.MAX_VALUE;
	private int lastKey = Integer.MAX_VALUE;
	private long keyTime = -1;
	private BundleLoader palette;
	/**
	 * Decoded base-tile and overlay images, each keyed by tile key and obtained from the resource
	 * factory with capacity cacheSize.
	 */
	private ObjectCache tileCache;
	private ObjectCache overlayCache;
	private static int cacheSize = 30;
	private boolean useBuffer = true;
	/**
	 * Whether the interactive overlay is currently drawn; handleEvent keeps it visible for 1500 ms
	 * and hidden for 500 ms.
	 */
	private boolean blinkPhase;
	private long nextBlinkTime;

	/**
	 * Takes projection, resources, palette and camera from the session once, so these stay fixed
	 * for the view's life.
	 */
	protected TileView(NavigationController session, int markerId)
	{
		new Integer(8);
		this.blinkPhase = true;
		this.nextBlinkTime = -1;
		this.markerId = markerId;
		this.session = session;
		this.projection = session.routeListener;
		this.resources = session.displayConfig;
		this.palette = session.screenContext;
		this.viewport = session.getMapRenderer();
		tileCache = session.resourceFactory.getImageResource(cacheSize, true);
		overlayCache = session.resourceFactory.getImageResource(cacheSize, true);
	}

	/**
	 * Only a true argument sets dirty; it is cleared at the end of paint, not here. A missing host
	 * still lets the request be stored.
	 */
	public final void setRequest(TileRequest request, boolean dirty)
	{
		synchronized (lock)
		{
			this.request = request;

			if (host != null)
			{
				host.setRequest(request);
			}

			if (dirty)
			{
				this.dirty = dirty;
			}
		}
	}

	/**
	 * Runs the view's centre pixel through the camera's projectPointDefault and decodes x with
	 * ScaleUtil; getOriginY does the same for y.
	 */
	public final int getOriginX()
	{
		int[] coord = new int[]{getWidth() / 2, getHeight() / 2};
		viewport.projectPointDefault(coord, false);

		int worldX = coord[0];
		this.session.getCompassOverlay();
		return ScaleUtil.decodeSize(worldX);
	}

	public final int getOriginY()
	{
		int[] coord = new int[]{getWidth() / 2, getHeight() / 2};
		viewport.projectPointDefault(coord, false);

		int worldY = coord[1];
		this.session.getCompassOverlay();
		return ScaleUtil.decodeCoordinate(worldY);
	}

	/**
	 * Drops all decoded images and both frames; the next buffered paint allocates new buffers at
	 * the current size.
	 */
	public final void releaseBuffers()
	{
		tileCache.clear();
		overlayCache.clear();
		frontBuffer = null;
		backBuffer = null;
	}

	public final Object getLock()
	{
		return this.lock;
	}

	public final int getWidth()
	{
		return host.getWidth();
	}

	public final int getHeight()
	{
		return host.getHeight();
	}

	/**
	 * A null clipPolygon paints the whole view; otherwise corners 0 and 2 give top-left and
	 * bottom-right, so {{0,220},{320,220},{320,240},{0,240}} gives x=0, y=220, width=320,
	 * height=20.
	 */
	private void paintTiles(GraphicsCanvas context, int[][] clipPolygon)
	{
		int x = 0;
		int y = 0;
		int width = getWidth();
		int height = getHeight();

		if (clipPolygon != null)
		{
			x = clipPolygon[0][0];
			y = clipPolygon[0][1];
			width = clipPolygon[2][0] - x;
			height = clipPolygon[2][1] - y;
		}

		Vector<RangeResult> resultCache = null;
		Vector<ScreenRect> requestQueue = null;
		Vector<?> tileRequests = this.GetTileRequests(clipPolygon);

		// The list from GetTileRequests is mixed: RangeResult entries are tiles with data,
		// ScreenRect entries are placeholders for tiles not yet available.
		for (int i = 0; i < tileRequests.size(); i++)
		{
			if (tileRequests.elementAt(i) instanceof RangeResult)
			{
				if (resultCache == null)
				{
					resultCache = new Vector<>(20);
				}

				resultCache.addElement((RangeResult)tileRequests.elementAt(i));
			}
			else if (tileRequests.elementAt(i) instanceof ScreenRect)
			{
				if (requestQueue == null)
				{
					requestQueue = new Vector<>(20);
				}

				requestQueue.addElement((ScreenRect)tileRequests.elementAt(i));
			}
		}

		// clipRect saves the caller's clip; the reset at the end of this method restores it.
		context.clipRect(x, y, width, height);
		context.setColor(MapScale.getDefaultColor());
		context.setClip(x, y, width, height);

		if (requestQueue != null)
		{
			for (int i = 0; i < requestQueue.size(); i++)
			{
				ScreenRect shape = requestQueue.elementAt(i);
				int shapeCenterX = (shape.x1 + shape.x3) >> 1;
				int shapeCenterY = (shape.y1 + shape.y3) >> 1;
				RouteHost loader = null;

				// A markerId of -1 means no placeholder image; otherwise the styled resource is
				// tried, with a gray outline and a centred Loading label as fallback.
				if (markerId != -1)
				{
					loader = resources.loadStyledResource(markerId, 0, palette);
				}

				if (loader != null)
				{
					context.drawImage(loader, shapeCenterX, shapeCenterY, 3);
				}
				else
				{
					context.setColor(0x808080);
					context.fillRect(shape.x1, shape.y1, shape.x2, shape.y2);
					context.fillRect(shape.x2, shape.y2, shape.x3, shape.y3);
					context.fillRect(shape.x3, shape.y3, shape.x4, shape.y4);
					context.fillRect(shape.x4, shape.y4, shape.x1, shape.y1);

					context.setColor(0xA0A0A0);
					context.setFont(resources.getSelected());
					context.drawString("Loading", shapeCenterX, shapeCenterY, 3);
				}
			}
		}

		if (resultCache != null)
		{
			MapCamera clip = this.session.getMapRenderer();
			RangeResult data = null;
			int[] is = new int[2];

			for (int i = 0; i < resultCache.size(); i++)
			{
				data = resultCache.elementAt(i);
				byte[] buffer;

				// Entries whose data is null draw nothing.
				if ((buffer = data.data) != null)
				{
					long key = data.value;
					int level = data.kind;
					MapScale proj = this.projection;
					this.session.getCompassOverlay();
					int pixels = proj.getPixelsPerTile(level);
					int screenX = 0;

					// The tile key and level give grid indices, which the session camera projects
					// to the screen point where the image is drawn.
					screenX = this.projection.getXIndex(key, level);
					int mapY = this.projection.getYIndex(key, level);
					is[0] = screenX;
					is[1] = mapY;
					clip.projectPoint(is, 0, false);
					this.session.getCompassOverlay();
					RouteHost icon = null;
					Long cacheKey = new Long(key);

					// Cached by tile key, so a tile is decoded once and reused on later paints
					// until releaseBuffers clears the caches.
					if (this.tileCache.contains(cacheKey))
					{
						icon = (RouteHost)this.tileCache.get(cacheKey);
					}
					else
					{
						icon = resources.decodeResource(buffer);
						this.tileCache.put(cacheKey, icon);
					}

					context.drawImage(icon, is[0], is[1], 20);

					// The overlay is drawn only in interactive mode during the visible blink
					// phase. It comes from the route guidance entry requested with true and is
					// cached separately under the same key.
					if (this.request.interactive && this.blinkPhase)
					{
						byte[] overlay = this.session.getRouteGuidance().getEntry(key, true).data;

						if (overlay != null)
						{
							RouteHost overlayImage = null;

							if (this.overlayCache.contains(cacheKey))
							{
								overlayImage = (RouteHost)this.overlayCache.get(cacheKey);
							}
							else
							{
								overlayImage = resources.decodeResource(overlay);
								this.overlayCache.put(cacheKey, overlayImage);
							}

							context.drawImage(overlayImage, is[0], is[1], 20);
						}
					}
				}
			}
		}

		context.reset();
	}

	/**
	 * Returns null without a request. Otherwise it sets up the session camera from the request,
	 * traces the visible boundary and, for each tile key found, adds the cached RangeResult or a
	 * one-tile ScreenRect placeholder.
	 */
	private Vector<?> GetTileRequests(int[][] clipPolygon)
	{
		TileRequest tileRequestHint = this.request;
		int[][] clip = clipPolygon;
		TileRequest hint = tileRequestHint;
		Vector<?> boundaryRequests;

		if (hint == null)
		{
			boundaryRequests = null;
		}
		else
		{
			int tilt = 0;
			int zoom = hint.tileX;
			int speedPxPerSecond = hint.tileY;
			int zoomLevel = hint.zoomLevel;
			// Camera state is overwritten on every call: tileX and tileY go to setZoom, tilt is
			// forced to 0, and the map index comes from the request's zoom level via findZoomLevel
			// and getScale. The matrix is rebuilt before any projection.
			int scale = this.projection.findZoomLevel(zoomLevel);
			int mapIndex = this.projection.getScale(scale);
			MapCamera tempViewport = this.session.getMapRenderer();
			tempViewport.setZoom(zoom, speedPxPerSecond);
			tempViewport.setTilt(tilt);
			tempViewport.setMapIndex(mapIndex);
			tempViewport.updateMatrix();
			// Clamping runs against the freshly rebuilt camera and also adjusts the offsets paint
			// uses.
			this.clampOffset();
			BoundaryTracer routeOverlay = this.session.getRouteOverlay();

			this.session.getCompassOverlay();
			this.session.getCompassOverlay();
			routeOverlay.trace(tempViewport, scale, false, true, clip, true);
			// The boundary sampler read after tracing supplies tileCount, level and tileKeys for
			// the loop below.
			RangeSampler boundaryCache = this.session.getRouteOverlay().boundary;

			// Route points are added here only while no key is held; on release, handleEvent
			// retraces and adds them itself.
			if (this.pressedKey == Integer.MAX_VALUE)
			{
				this.session.addRoutePoint(boundaryCache);
			}

			Vector<Object> tiles = new Vector<>();
			int tileCount = boundaryCache.tileCount;
			int minLevel = boundaryCache.level;
			ResponseCache routeGuidance = this.session.getRouteGuidance();
			int[] point = new int[2];
			int x = 0;
			int y = 0;
			MapCamera camera = tempViewport;
			this.session.getCompassOverlay();
			// Placeholders use level 0's pixels per tile on both axes, so they are square.
			int pixelsPerTileY = this.projection.getPixelsPerTile(0);
			int pixelsPerTileX = pixelsPerTileY;

			for (int j = 0; j < tileCount; j++)
			{
				long key = boundaryCache.tileKeys[j];
				RangeResult cachedData = routeGuidance.getEntry(key, false);
				boolean cached;

				if (this.request.interactive)
				{
					// both the base tile and its overlay must be present
					RangeResult overlayData = routeGuidance.getEntry(key, true);
					cached = cachedData != null && overlayData != null;
				}
				else
				{
					cached = cachedData != null;
				}

				if (cached)
				{
					tiles.addElement(cachedData);
				}
				else
				{
					ScreenRect tile = new ScreenRect();
					this.session.getCompassOverlay();
					this.projection.getPixelsPerTile(minLevel);
					x = this.projection.getXIndex(key, minLevel);
					y = this.projection.getYIndex(key, minLevel);
					point[0] = x;
					point[1] = y;
					camera.projectPoint(point, 0, false);
					// Corner 1 is the projected point, 2 is one tile below it, 3 is diagonally
					// opposite and 4 is one tile to the right. With a point of (100,50) and 256
					// pixels per tile, paintTiles centres the placeholder at ((100+356)>>1,
					// (50+306)>>1) = (228,178).
					tile.x1 = point[0];
					tile.y1 = point[1];
					tile.x2 = point[0];
					this.session.getCompassOverlay();
					tile.y2 = point[1] + pixelsPerTileY;
					tile.x3 = point[0] + pixelsPerTileX;
					this.session.getCompassOverlay();
					tile.y3 = point[1] + pixelsPerTileY;
					tile.x4 = point[0] + pixelsPerTileX;
					tile.y4 = point[1];
					tiles.addElement(tile);
				}
			}

			boundaryRequests = tiles;
		}

		return boundaryRequests;
	}

	/**
	 * Runs entirely under the lock and draws nothing without a request. With buffering it renders
	 * into backBuffer, copies that to the context, then swaps buffers. Markers are drawn directly
	 * onto the context afterwards. Any failure is caught and its text drawn in the centre of the
	 * view.
	 */
	public final void paint(GraphicsCanvas context)
	{
		try
		{
			long renderStart = System.currentTimeMillis();
			long phaseStart = 0;
			synchronized (lock)
			{
				if (request == null)
					return;

				RouteHost buffer = null;
				GraphicsCanvas useContext = null;

				if (useBuffer)
				{
					if (backBuffer == null)
					{
						backBuffer = resources.loadResource(getWidth(), getHeight());
					}

					buffer = backBuffer;
					useContext = buffer.getCanvas();
					dirty = true;

					if (dirty || frontBuffer == null)
					{
						phaseStart = System.currentTimeMillis();
						paintTiles(useContext, null);
					}
					else
					{
						// When the front frame is reused, it is drawn shifted by the pending
						// offset and only the newly exposed strip is repainted: offsetY=20 on a
						// 320x240 view repaints rows 220 to 240.
						useContext.drawImage(frontBuffer, -offsetX, -offsetY, 20);
						phaseStart = System.currentTimeMillis();
						int[][] clip = null;

						// Only a purely vertical or purely horizontal shift gets a strip; a
						// diagonal shift leaves clip null, so paintTiles repaints the whole view.
						if (this.offsetX == 0)
						{
							if (this.offsetY > 0)
							{
								int clipY = this.getHeight() - this.offsetY;

								if (clipY < 0)
								{
									clipY = 0;
								}

								clip = new int[][]{
										new int[]
										{ 0, clipY },
										new int[]
										{ this.getWidth(), clipY },
										new int[]
										{ this.getWidth(), this.getHeight() },
										new int[]
										{ 0, this.getHeight() }, };
							}
							else
							{
								int clipY = -this.offsetY;

								if (clipY > this.getHeight())
								{
									clipY = this.getHeight();
								}

								clip = new int[][]{
										new int[]
										{ 0, 0 },
										new int[]
										{ this.getWidth(), 0 },
										new int[]
										{ this.getWidth(), clipY },
										new int[]
										{ 0, clipY }, };
							}
						}
						else if (this.offsetY == 0)
						{
							if (this.offsetX > 0)
							{
								int clipX = this.getWidth() - this.offsetX;

								if (clipX < 0)
								{
									clipX = 0;
								}

								clip = new int[][]{
										new int[]
										{ clipX, 0 },
										new int[]
										{ this.getWidth(), 0 },
										new int[]
										{ this.getWidth(), this.getHeight() },
										new int[]
										{ clipX, this.getHeight() }, };
							}
							else
							{
								int clipX = -this.offsetX;

								if (clipX > this.getWidth())
								{
									clipX = this.getWidth();
								}

								clip = new int[][]{
										new int[]
										{ 0, 0 },
										new int[]
										{ clipX, 0 },
										new int[]
										{ clipX, this.getHeight() },
										new int[]
										{ 0, this.getHeight() }, };
							}
						}

						paintTiles(useContext, clip);
					}

					phaseStart = System.currentTimeMillis();
					context.drawImage(buffer, 0, 0, 20);

					// frontBuffer is allocated on the first buffered paint so that the swap below
					// has a second image for the next paint to draw into.
					if (frontBuffer == null)
					{
						frontBuffer = resources.loadResource(getWidth(), getHeight());
					}

					// The frame just shown becomes frontBuffer and the other image becomes the
					// next target. Offsets return to zero because the new front frame already
					// includes them.
					backBuffer = frontBuffer;
					frontBuffer = buffer;
					offsetX = 0;
					offsetY = 0;
				}
				else
				{
					phaseStart = System.currentTimeMillis();
					paintTiles(context, null);
					phaseStart = System.currentTimeMillis();
				}

				long overlayStart = System.currentTimeMillis();
				GraphicsCanvas g = context;

				if (request != null)
				{
					Vector<?> markers = null;

					if ((markers = this.request.markers) != null)
					{
						// The loop below draws from this copy of the request's marker list.
						Vector<Object> cloned = new Vector<>();

						for (int i = 0; i < markers.size(); i++)
						{
							if (cloned == null)
							{
								cloned = new Vector<>();
							}

							cloned.addElement(markers.elementAt(i));
						}

						Vector<?> markers2 = cloned;
						MapCamera camera = this.session.getMapRenderer();
						int[] coord = new int[2];

						for (int i = 0; i < markers2.size(); i++)
						{
							int originX = 0;
							int originY = 0;
							Drawable d;

							// A visible marker's getWidth and getHeight pass through MapScale and
							// the camera to give its screen origin; an invisible one is still
							// drawn with origin 0,0.
							if ((d = (Drawable)markers2.elementAt(i)).isVisible())
							{
								coord[0] = MapScale.getCellHeight(d.getWidth());
								coord[1] = MapScale.getColumnOffset(d.getHeight());
								camera.projectPoint(coord, 0, false);
								originX = coord[0];
								originY = coord[1];
							}

							g.setOrigin(originX, originY);
							d.draw(g, this.getWidth(), this.getHeight());
							g.setOrigin(-originX, -originY);
						}
					}
				}

				phaseStart = System.currentTimeMillis();
				long overlayTime = phaseStart - overlayStart;
				// Cleared only after a complete paint, while still holding the lock.
				dirty = false;
			}

			phaseStart = System.currentTimeMillis();
			long totalTime = phaseStart - renderStart;
			totalTime = Runtime.getRuntime().freeMemory();
		}
		catch (Throwable e)
		{
			String error = "";
			error = e.toString();
			context.drawString(error, getWidth() / 2, getHeight() / 2, 3);
		}
	}

	/**
	 * Event value 2 records the pressed key and pans at once. Value 8 clears key state, retraces
	 * the boundary and adds route points. Value 52 is a tick: a key held at least 500 ms pans
	 * again; otherwise, in interactive mode, the blink phase advances. Returns false without a
	 * request.
	 */
	public final boolean handleEvent(ActionEvent event)
	{
		if (request == null)
		{
			return false;
		}

		synchronized (lock)
		{
			boolean tempTap = false;

			if (event.value == 2)
			{
				tempTap = false;
				pressedKey = event.action;
				lastKey = event.action;
				keyTime = System.currentTimeMillis();
				tempTap = true;
			}
			else if (event.value == 8)
			{
				pressedKey = Integer.MAX_VALUE;
				lastKey = Integer.MAX_VALUE;
				keyTime = -1;
				tempTap = false;
				int requestZoom = request.zoomLevel;
				int zoomLevel = projection.findZoomLevel(requestZoom);
				BoundaryTracer routeOverlay = session.getRouteOverlay();
				MapCamera c = viewport;

				this.session.getCompassOverlay();
				this.session.getCompassOverlay();
				routeOverlay.trace(c, zoomLevel, false, true, null, true);
				RangeSampler boundaryCache = this.session.getRouteOverlay().boundary;
				this.session.addRoutePoint(boundaryCache);
			}
			else if (event.value == 52)
			{
				if (pressedKey != Integer.MAX_VALUE)
				{
					long renderStart = System.currentTimeMillis();
					tempTap = renderStart - keyTime >= 500;
				}

				if (request.interactive && !tempTap)
				{
					boolean aux = blinkPhase;
					long tick = System.currentTimeMillis();

					// After switching to visible the next toggle is 1500 ms later, and after
					// switching to hidden it is 500 ms later; hiding at t=1000 shows again on the
					// first tick after t=1500.
					if (tick > nextBlinkTime)
					{
						blinkPhase = !blinkPhase;

						if (blinkPhase)
						{
							nextBlinkTime = tick + 1500;
						}
						else
						{
							nextBlinkTime = tick + 500;
						}
					}

					// Only an actual phase change marks the view dirty, asks the host to pack and
					// consumes the event.
					if (aux != blinkPhase)
					{
						dirty = true;
						host.pack();
						return true;
					}
				}
			}

			if (tempTap)
			{
				boolean handled = true;

				// The key is compared with four codes taken from resources. The first two shift
				// the viewport 20 pixels vertically, and the last two shift it horizontally by 20
				// times the rotation, scaled through MapScale.shiftCoordinate. The same value is
				// kept in the offset fields for the buffered paint.
				if (lastKey == resources.getWidth())
				{
					long renderStart = System.currentTimeMillis();
					offsetY = -20;
					viewport.offsetY += offsetY;
				}
				else if (lastKey == resources.getHeight())
				{
					long renderStart = System.currentTimeMillis();
					offsetY = 20;
					viewport.offsetY += offsetY;
				}
				else if (lastKey == resources.getDepth())
				{
					long renderStart = System.currentTimeMillis();
					offsetX = -MapScale.shiftCoordinate(viewport.getRotation() * 20);
					viewport.offsetX += offsetX;
				}
				else if (lastKey == resources.getScale())
				{
					long renderStart = System.currentTimeMillis();
					offsetX = MapScale.shiftCoordinate(viewport.getRotation() * 20);
					viewport.offsetX += offsetX;
				}
				else
				{
					handled = false;
				}

				// Clamping runs on every tap, even for an unmatched key; only a matched key
				// restarts the route with the current request.
				clampOffset();

				if (handled)
				{
					session.startRoute(request, false);
				}

				return handled;
			}

			return false;
		}
	}

	/**
	 * Projects two fixed world corners to the screen and shifts the viewport back when the map's
	 * edges would come inside the view. Per axis, the second corner's check overrides the first.
	 * If the first corner projects to x=15, newOffsetX is -15, so offsetX and viewport.offsetX
	 * both grow by 15.
	 */
	private void clampOffset()
	{
		int[] topLeft = {9000000, -18000000};
		int[] bottomRight = {-9000000, 18000000};
		topLeft[0] = MapScale.getCellHeight(topLeft[0]);
		topLeft[1] = MapScale.getColumnOffset(topLeft[1]);
		bottomRight[0] = MapScale.getCellHeight(bottomRight[0]);
		bottomRight[1] = MapScale.getColumnOffset(bottomRight[1]);
		viewport.projectPoint(topLeft, 0, false);
		viewport.projectPoint(bottomRight, 0, false);
		int right = 0 + getWidth();
		int bottom = 0 + getHeight();
		int newOffsetX = 0;
		int newOffsetY = 0;

		if (topLeft[0] > 0)
		{
			newOffsetX = 0 - topLeft[0];
		}

		if (topLeft[1] > 0)
		{
			newOffsetY = 0 - topLeft[1];
		}

		if (bottomRight[0] < right)
		{
			newOffsetX = right - bottomRight[0];
		}

		if (bottomRight[1] < bottom)
		{
			newOffsetY = bottom - bottomRight[1];
		}

		offsetX -= newOffsetX;
		viewport.offsetX -= newOffsetX;
		offsetY -= newOffsetY;
		viewport.offsetY -= newOffsetY;
	}

	public final void setZoom(int maskIndex)
	{
		viewport.setWidth(maskIndex);
	}

	public final void setRotation(int index)
	{
		viewport.setHeight(index);
	}

	/**
	 * getWidth and getHeight fail until a host is set. Setting one also clears any held key and
	 * asks the session to refresh the route.
	 */
	public final void setHost(TxSession host)
	{
		this.host = host;
		pressedKey = Integer.MAX_VALUE;
		session.refreshRoute();
	}

	public final TxSession getHost()
	{
		return host;
	}
}
