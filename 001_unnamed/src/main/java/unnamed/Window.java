/*
 * Serves as the MIDP factory for the rest of the UI. It builds screens, list items, text boxes,
 * images, events and stacks, most of them new on every call with this window as owner. Some things
 * are made once and reused: the five tasks handed out by getPalette, the fonts cached by
 * getSegment, the canvas painter, and the renderers stored in the painter set. setPainters must
 * come before getTextures, getIcon, getClock and createItem, and setTimer before the size queries,
 * since both are read without null checks. reset reaches a screen only after setEventSink.
 */
package unnamed;

public class Window implements ScreenListener, WidgetFactory, Timestamped {
    /**
     * Masks the top eight bits, so isLayerVisible is true only when none of them is set. For
     * example, 0x00FF00FF gives true and 0x80000000 gives false.
     */
    private static int colorMask = 0xff000000;
    protected GraphicsCanvas menuHelper;
    /**
     * The five tasks are created once per window. getPalette returns the same instance for ids 0
     * to 4 on every call.
     */
    private final Task homeTab = new LayoutRefresher();
    private final Task searchTab = new HorizontalLayout();
    private final Task addressTab = new ContainerLayout();
    private final Task favoriteTab = new StackLayout();
    private final Task settingsTab = new ColumnLayout();
    private TextLayoutSource defaultFont;
    /**
     * Slot 0 is never filled. Ids 1 to 11 are each filled on first request and then reused.
     */
    private TextLayoutSource[] fontCache = new TextLayoutSource[12];
    private KeyMap colorScheme;
    /**
     * Fixed at 100 and returned by getTicks. No method here changes it.
     */
    private long timeout = 100;
    /**
     * Starts at -1. setTicks writes it and getInterval reads it.
     */
    private long selectedId = -1;    
    protected Screen eventSink;
    private PainterSet painters;
    private ItemSource config;
    
    public final long getTicks() {
        return timeout;
    }

    public final long getInterval() {
        return selectedId;
    }

    /**
     * The value passed here is what getInterval returns, while getTicks keeps returning timeout.
     */
    public final void setTicks(long ticks) {
        this.selectedId = ticks;
    }    
      
    /**
     * Does nothing until setEventSink has given a screen.
     */
    public final void reset() {
        if (eventSink != null) {          
            ActionEvent event;
            (event = createEvent(52, 0, null)).value = 52;
            event.action = 0;            
            event.sender = null;
            event.payload = null;
            eventSink.handleEvent(event);
        }
    }
    
    public final void setEventSink(final Screen e) {
        this.eventSink = e;
    }
    
    public final ScrollingText createHit(final String title, final int itemId) {
        return new ScrollingText(title, itemId, this);
    }
    
    public final PainterSet getPainters() {
        return this.painters;
    }
    
    public void setPainters(final PainterSet ctx) {
        this.painters = ctx;
    }

    /**
     * Registration with the registry is the first step. Field initialisers have already created
     * the tabs and the empty font cache. No painter set, color scheme or event sink is set yet.
     */
    public Window(final TaskQueueRunner modlistener, final ItemSource config) {
        modlistener.enqueue(this);
    	this.config = config;
    }
    
    /**
     * Bytes are wrapped in a GraphicsImage without further checks.
     */
    public final RouteHost decodeResource(final byte[] buffer) {
        return new GraphicsImage(buffer);
    }

    public final RouteHost loadResource(final int i, final int drawableId) {
        return new GraphicsImage(i, drawableId);
    }
    
    /**
     * Null bytes give null. Otherwise the bytes are decoded into an lcdui Image, and masks 1 to 7
     * replace it with a transformed copy. For example, mask 6 gives the image mirrored and turned
     * 180 degrees, while 0 or any other value returns it as decoded.
     */
    public final Object decodeObject(final byte[] resId, final int invertMask) {
        if (resId == null)
            return null;
        // Image.createImage throws IllegalArgumentException when the bytes are not a decodable
        // image.
        javax.microedition.lcdui.Image original = javax.microedition.lcdui.Image.createImage(resId, 0, resId.length);
        switch (invertMask) {
            case 1: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90); 
                break;
            }
            case 2: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
                break;
            }
            case 3: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270); 
                break;
            }
            case 4: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR); 
                break;
            }
            case 5: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90);
                break;
            }
            case 6: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
                break;
            }
            case 7: {
                original = javax.microedition.lcdui.Image.createImage(original, 0, 0, original.getWidth(), original.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270);
                break;
            }
        } 
        return (Object) original;
    }
    
    public final boolean isLayerVisible(final int mask) {
        return (mask & Window.colorMask) == 0;
    }    

    /**
     * Any id outside 0 to 4 returns null.
     */
    public final Task getPalette(final int paletteId) {
        switch(paletteId) {
            case 0: {
                return this.homeTab;
            }
            case 1: {
                return this.searchTab;
            }
            case 2: {
                return this.addressTab;
            }
            case 3: {
                return this.favoriteTab;
            }
            case 4: {
                return this.settingsTab;
            }
        }
        return null;
    }

    public final KeyMap getTimer() {
        return this.colorScheme;
    }
        
    public final void setTimer(final KeyMap timer) {
        this.colorScheme = timer;
    }
    
    /**
     * Font 2 is read once through getSegment and kept here, so later calls skip the lookup.
     */
    public TextLayoutSource getSelected() {
        if (this.defaultFont == null) this.defaultFont = getSegment(2);
        return this.defaultFont;
    }

    /**
     * Ids outside 1 to 11 fall back to the default font. The default asks for id 2, which is in
     * range, so this fallback cannot recurse without end.
     */
    public TextLayoutSource getSegment(final int styleId) {
        // fontCache has 12 slots, so 0 and 12 are the nearest rejected ids. Both resolve to font 2
        // through getSelected.
        if (styleId < 1 || styleId >= fontCache.length) return getSelected();
        if (fontCache[styleId] == null) {
            // All fonts use the system face. The style runs plain, bold, italic and the size steps
            // each three ids: 1 to 3 small, 4 to 6 medium, 7 to 9 large. Ids 10 and 11 repeat 8's
            // bold large, each as its own JavaFont.
            switch(styleId) {
                case 1: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 2: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 3: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_ITALIC, javax.microedition.lcdui.Font.SIZE_SMALL);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 4: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 5: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 6: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_ITALIC, javax.microedition.lcdui.Font.SIZE_MEDIUM);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 7: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_LARGE);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 8: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 9: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_ITALIC, javax.microedition.lcdui.Font.SIZE_LARGE);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 10: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
                case 11: {
                    final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
                    fontCache[styleId] = new JavaFont(font);
                    break;
                }
            }
        }
        return fontCache[styleId];
    }
        
    public GraphicsCanvas getMenuHelper() {
        // The check is repeated inside the lock so that two threads passing the outer test
        // together do not each create a painter.
        if (menuHelper == null) {
            synchronized(this) {
                if (menuHelper == null) menuHelper = new CanvasPainter();
            }
        }
        return menuHelper;
    }
   
    public final DisplayWrapper findLayer(Object obj) {
        // obj must be an lcdui Display; any other object fails the cast with ClassCastException.
        return new DisplayWrapper((javax.microedition.lcdui.Display) obj);
    }

    /**
     * Makes a new command label on each call; ToggleItem uses it to swap its command text.
     */
    public final CommandEntry createLabel(final int placeholderStyleId, final String type, final int categoryId) {
        return new CommandEntry(placeholderStyleId, type, categoryId);
    }

    public final RouteHost loadStyledResource(final int i, final int drawableId, final BundleLoader cache) {
        return new ImageHandle(i, drawableId, cache);
    }
    
    /**
     * Every event built here, including the one in reset, comes from this method.
     */
    public final ActionEvent createEvent(final int actionId, final int itemId, final Object payload) {
        return new ActionEvent(actionId, itemId, payload);
    }
    
    public final EntryList createLayer(final DisplayWrapper displayDecorGroup) {
        return new ScreenStack(displayDecorGroup);
    }

    /**
     * Needs the painters set through setPainters first. Without it this throws
     * NullPointerException.
     */
    public Screen getTextures(final int imgId) {
        return new GameScreenCanvas(imgId, painters.getRouteLayer(this), this, false);
    }

    /**
     * Needs the painters set through setPainters first, as getTextures does.
     */
    public ListMenu getIcon(final int atlasId) {
        return new ListMenu(atlasId, painters.getAltRouteLayer(this), this);
    }
    
    public final ItemContainer getCache(final int slotId) {
        return new DefaultLayer(slotId, this);
    }
    
    /**
     * All arguments pass through in order, with this window as owner, and the result is typed as
     * AddressField.
     */
    public final AddressField createText(final String hint, final String phrase, final int layoutStyleId, final int itemViewId, final String text, final int fieldType) {
    	return new MultiTapTextBox(hint, phrase, layoutStyleId, itemViewId, text, fieldType, this);
    }

    public final ImageItem createMarker(final int tileMapId, final RouteHost resourceId) {
        return new ImageItem(tileMapId, this, resourceId);
    }
    
    public final TitledItem createBitmap(final int resId, final RouteHost home) {
        return new TitledItem(resId, this, home);
    }

    public final ScrollPanel getBounds(final int spriteId) {
        return new ScrollPanel(spriteId, this);
    }

    /**
     * Creates the History on first use and stores it in the painter set. Every model returned
     * afterwards wraps that same history.
     */
    public final ProgressTracker getClock() {
        if (painters.shadowPainter == null) {
            this.painters.shadowPainter = new EntryRenderer();
        }
        return new ProgressTracker(this.painters.shadowPainter, this);
    }

    public final TxSession createRenderer(final TileView appInfo) {
        return new SelectionPanel(this, appInfo);
    }
    
    /**
     * The four size queries read the key map set by setTimer: width from getRightSoftKey, height
     * from getFireKey, depth from getUpKey, scale from getDownKey. Before setTimer they throw
     * NullPointerException.
     */
    public final int getWidth() {
        return colorScheme.getRightSoftKey();
    }

    public final int getHeight() {
        return colorScheme.getFireKey();
    }

    public final int getDepth() {
        return colorScheme.getUpKey();
    }

    public final int getScale() {
        return colorScheme.getDownKey();
    }

    /**
     * The resolver is created once and kept in the painter set. All paths share it.
     */
    public final ChoiceGroup createItem(final String dir, final int iconId, final int mask) {
        if (painters.fillPainter == null) {
            painters.fillPainter = new DropdownRenderer(this);
        }
        return new ChoiceGroup(dir, iconId, painters.fillPainter, mask, this);
    }  

    /**
     * Unlike the other context users, this returns null when no painter set has been set.
     */
    public final BundleLoader getStyle() {
        return painters != null ? painters.theme : null;
    }

    /**
     * Returns a new list screen on each call, owned by this window. HomeMenu builds its own with
     * index 0.
     */
    public final ResultListScreen getSprite(final int index) {
        return new ResultListScreen(index, this);
    }
    
    public final ItemSource getRoot() {
        // Returns the source given to the constructor; nothing here replaces it.
        return this.config;
    }    
}
