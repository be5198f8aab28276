/*
 * A single shared instance holds the UI fonts and images, tracks the active and previous screens,
 * and draws each frame. reset() must run before any painting, because it loads every resource and
 * records the canvas size. pushScreen and popScreen start a horizontal slide that each paint call
 * advances until the new screen fills the display. A frame is drawn in this order: background,
 * status icons, either the slide or the titled active screen, then the loading animation or a
 * toast, the soft keys, and the sync overlay.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenManager
{
	public Image				   upOnImage;
	public Image				   upOffImage;
	public Image				   downOnImage;
	public Image				   downOffImage;
	public CustomFont			   whiteOnBlackFont;
	public CustomFont			   blackOnWhiteFont;
	public CustomFont			   grayOnBlackFont;
	public CustomFont			   largeAlphaOnlyWhiteOnBlackFont;
	public CustomFont			   largeGrayOnBlackFont;
	public CustomFont			   smallNumbersFont;
	/**
	 * Created eagerly with an empty constructor, so every field stays null until reset() runs.
	 */
	private static final ScreenManager instance = new ScreenManager();
	public RemixScreen				   currentScreen;
	public RemixScreen				   screenStack;
	public RemixScreen				   pendingScreen;
	public RemixScreen[]				   screens;
	public RemixScreen				   activeScreen;
	private RemixScreen				   previousScreen;
	private boolean				   transitioning;
	private boolean				   transitionReverse;
	private int				   transitionOffset;
	/**
	 * Number of paint calls a slide takes, read from an app property with a default of 7.
	 */
	private final static int	   transitionSteps = AppProperties.getInt("Mspot-TransitionSteps", 7);
	private int				   screenWidth;
	private int				   screenHeight;
	private NowPlayingScreen	   audioPlaybackScreen;
	private Image				   backgroundImage;
	public Image				   highlightImage;
	private Image				   softKeyBackground;
	private Image				   softKeyHighlight;
	private Image				   ipodImage;
	private Image				   ipodDataImage;
	private Image				   ipodNoNetImage;
	private Image				   repeatImage;
	private Image				   shuffleImage;
	private Image				   airplaneImage;
	private Image				   offlineImage;
	private Image				   sequenceImage;
	private Image				   currentIpodImage;
	/**
	 * Time of the last icon blink, which limits blinking to one change per 200 ms.
	 */
	private long				   lastIpodToggleTime;
	private SyncIndicator		   messageOverlay;
	private AnimatedImage		   loadingScreen;
	private boolean				   loading;
	private Image				   toastImage;
	private long				   toastStartTime;
	
	private ScreenManager()
	{
	}
	
	public static ScreenManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Restores every field to its starting state. The canvas size is read only here. loadImage
	 * returns null on failure, so any image field may be null. The background is skipped in
	 * low-memory mode, and drawBackground then fills a solid colour instead.
	 */
	public final void reset()
	{
		currentScreen = null;
		screenStack = null;
		pendingScreen = null;
		screens = new RemixScreen[0];
		activeScreen = null;
		previousScreen = null;
		audioPlaybackScreen = NowPlayingScreen.getInstance();
		transitioning = false;
		loading = false;
		transitionReverse = false;
		loadingScreen = null;
		messageOverlay = new SyncIndicator();
		transitionOffset = 0;
		screenWidth = ((Canvas) GameMenuCanvas.getInstance()).getWidth();
		screenHeight = ((Canvas) GameMenuCanvas.getInstance()).getHeight();
		lastIpodToggleTime = 0;
		whiteOnBlackFont = CustomFont.createFont("WhiteOnBlack");
		blackOnWhiteFont = CustomFont.createFont("BlackOnWhite");
		grayOnBlackFont = CustomFont.createFont("GrayOnBlack");
		largeAlphaOnlyWhiteOnBlackFont = CustomFont.createFont("LargeAlphaOnlyWhiteOnBlack");
		largeGrayOnBlackFont = CustomFont.createFont("LargeGrayOnBlack");
		smallNumbersFont = CustomFont.createFont("SmallNumbersOnlyWhiteOnBlack");
		highlightImage = loadImage("/highlight.png");
		
		if (!AppProperties.getBoolean("Mspot-LowMemory", false))
		{
			backgroundImage = loadImage("/bkgd.jpg");
		}
		
		softKeyBackground = loadImage("/softkey_bkgd_long.png");
		softKeyHighlight = loadImage("/softkey_highlight_long.png");
		upOnImage = loadImage("/Up_On.png");
		upOffImage = loadImage("/Up_Off.png");
		downOnImage = loadImage("/Down_On.png");
		downOffImage = loadImage("/Down_Off.png");
		ipodImage = loadImage("/remix_ipod20.png");
		ipodDataImage = loadImage("/remix_ipod20DATA.png");
		ipodNoNetImage = loadImage("/remix_ipod20NoNET.png");
		shuffleImage = loadImage("/shuffle.png");
		repeatImage = loadImage("/repeat.png");
		airplaneImage = loadImage("/airplane.png");
		offlineImage = loadImage("/offline.png");
		sequenceImage = loadImage("/sequence.png");
		currentIpodImage = ipodImage;
	}
	
	/**
	 * Switches immediately with no slide, and does not call onHide on the screen being replaced.
	 */
	public final void showScreen(RemixScreen screen)
	{
		currentScreen = screen;
		activeScreen = currentScreen;
		activeScreen.onShow();
	}
	
	/**
	 * Built on first use and reused afterwards. It uses 3 frames in low-memory mode and 24
	 * otherwise, centred on the canvas.
	 */
	private AnimatedImage getLoadingScreen()
	{
		if (loadingScreen != null)
		{
			return loadingScreen;
		}
		
		loadingScreen = new AnimatedImage(loadImage("/loading.png"), loadImage("/load_bkgd.png"), (AppProperties.getBoolean("Mspot-LowMemory", false)) ? 3 : 24, ((Canvas) GameMenuCanvas.getInstance()).getWidth() / 2, ((Canvas) GameMenuCanvas.getInstance()).getHeight() / 2, AppProperties.getInt("Mspot-LoadingAnimationPeriod", 100));
		return loadingScreen;
	}
	
	public final NowPlayingScreen getAudioPlaybackScreen()
	{
		Remix.remixAssert(audioPlaybackScreen != null, "ScreenManager.getAudioPlaybackScreen(): audio playback screen is null");
		return audioPlaybackScreen;
	}
	
	/**
	 * Inserts the pending screen at child index 0, or removes it. Nothing happens when there is no
	 * pending screen. screenStack must already be set, because reset leaves it null.
	 */
	public final void setPendingVisible(boolean visible)
	{
		if (pendingScreen != null)
		{
			if (visible)
			{
				screenStack.insertChild(pendingScreen, 0);
			}
			else
			{
				screenStack.removeChild(pendingScreen);
			}
		}
	}
	
	public final void setScreensVisible(boolean visible)
	{
		for (int i = 0; i < screens.length; i++)
		{
			RemixScreen screen = screens[i];
			
			if (visible)
			{
				screenStack.addChild(screen);
			}
			else
			{
				screenStack.removeChild(screen);
			}
		}
	}
	
	/**
	 * The direction flag is set after switchScreen, but paint is the only place that reads it.
	 */
	public final void pushScreen(RemixScreen screen)
	{
		switchScreen(screen);
		transitionReverse = false;
	}
	
	public final void popScreen(RemixScreen screen)
	{
		switchScreen(screen);
		transitionReverse = true;
	}
	
	/**
	 * Code 10011 goes to the now-playing screen, and 10012 or 10013 goes to the current screen.
	 * Code 10014 turns an Alert into a text screen, passing the active screen along, and slides to
	 * it in reverse. Any other code fails.
	 */
	public final void handleMessage(TypedMessage message)
	{
		switch(message.status)
		{
		case 10011:
			getAudioPlaybackScreen().onEvent((MediaEntry)message);
			break;
		case 10012:
		case 10013:
			currentScreen.handleEvent(message);
			break;
		case 10014:
			Alert alert = (Alert)message;
			popScreen(new WrappedTextMenuItem(alert.title, alert.message, alert.alertType, alert.leftAction, alert.timeout, alert.rightAction, activeScreen));
			break;
		default:
			Remix.fail("Unknown message type: " + message.status);
		}
	}
	
	public final void setLoading(boolean newLoading)
	{
		// Hides only on a true-to-false change, and only if loadingScreen has been built by paint
		// on a frame drawn while loading.
		if (!newLoading && (newLoading != loading) && (loadingScreen != null))
		{
			loadingScreen.reset();
		}
		
		loading = newLoading;
	}
	
	/**
	 * The toast is shown centred for 1000 ms from now, but only on frames without the loading
	 * animation. An image that fails to load leaves nothing to draw.
	 */
	public final void showToast(String imageName)
	{
		toastImage = loadImage(imageName);
		toastStartTime = System.currentTimeMillis();
	}
	
	public final void paint(Graphics graphics)
	{
		long curTime = System.currentTimeMillis();
		drawBackground(graphics);
		drawIpodIcons(graphics, curTime);

		// A slide ends on the first frame after the offset reaches the full width, and onPause is
		// then called on the screen that is now active.
		if (transitioning && (transitionOffset >= screenWidth))
		{
			transitioning = false;
			transitionOffset = screenWidth;
			activeScreen.onPause();
		}

		if (transitioning)
		{
			// Worked example: width 176 and 7 steps give a step of 25, so the offset runs 25, 50,
			// ..., 175, and is then capped at 176.
			transitionOffset = Math.min(transitionOffset + screenWidth / transitionSteps, screenWidth);
			// Forward: the previous screen moves right by offset, and the new one is drawn at
			// offset - width, entering from the left. Reverse: the previous screen moves left, and
			// the new one sits at width - offset. With width 176 and offset 50 going forward, the
			// screens sit at 50 and -126.
			int newTranslate = transitionReverse ? (-transitionOffset) : (transitionOffset); 
			graphics.translate(newTranslate, 0);
			paintWithHeader(previousScreen, graphics);
			// translate adds to the current translation, so subtracting getTranslateX() returns x
			// to zero before the second screen is placed.
			graphics.translate(-graphics.getTranslateX(), 0);
			graphics.translate((transitionReverse ? screenWidth : transitionOffset) - (transitionReverse ? transitionOffset : screenWidth), 0);
			paintWithHeader(activeScreen, graphics);
			graphics.translate(-graphics.getTranslateX(), 0);
		}
		else
		{
			// The title is drawn only when no slide is running.
			drawScreenTitle(activeScreen, graphics);
			paintWithHeader(activeScreen, graphics);
		}

		if (loading)
		{
			getLoadingScreen().draw(graphics, curTime);
		}
		else
		{
			// The toast's timer keeps running while loading, so a toast can expire unseen.
			drawToast(graphics, curTime);
		}

		drawSoftKeys(graphics);
		messageOverlay.paint(graphics, curTime);
	}
	
	/**
	 * State 6 shows the airplane, offline and no-network icons. State 4 shows offline and
	 * no-network, and states 2, 3 and 5 show only no-network. Any other state blinks between the
	 * plain and data icons while a download message type is set, and shows the plain icon
	 * otherwise.
	 */
	private void drawIpodIcons(Graphics graphics, long curTime)
	{
		Image airplaneIcon = null;
		Image offlineIcon = null;
		int state = DownloadThread.getStateUnsynchronized();
		
		switch(state)
		{
		case 6:
			airplaneIcon = airplaneImage;
			// falls through: this state also shows the offline icon
		case 4:
			offlineIcon = offlineImage;
			// falls through
		case 2:
		case 3:
		case 5:
			currentIpodImage = ipodNoNetImage;
			break;
		default:
			if (((curTime - lastIpodToggleTime) > 200))
			{
				lastIpodToggleTime = curTime;
				
				if (DownloadThread.currentMessageType == null)
				{
					currentIpodImage = ipodImage;
				}
				else
				{
					currentIpodImage = (currentIpodImage == ipodImage) ? ipodDataImage : ipodImage;
				}
			}
			break;
		}
		
		PlaybackControl playControl = PlaybackControl.getInstance();
		// The icons sit in one row at y = 2 with 2-pixel gaps, and the airplane and offline icons
		// go on a second row. Positions use the widths of shuffle and repeat even when those icons
		// are not drawn.
		graphics.drawImage(currentIpodImage, 2, 2, Graphics.TOP | Graphics.LEFT);
		
		if (playControl.shuffle)
		{
			graphics.drawImage(shuffleImage, currentIpodImage.getWidth() + 2, 2, Graphics.TOP | Graphics.LEFT);
		}
		
		if (playControl.repeat)
		{
			graphics.drawImage(repeatImage, currentIpodImage.getWidth() + 2 + shuffleImage.getWidth() + 2, 2, Graphics.TOP | Graphics.LEFT);
		}
		
		if (Remix.getInstance().config.getBoolean("SINGLE SONG MODE"))
		{
			graphics.drawImage(sequenceImage, currentIpodImage.getWidth() + 2 + shuffleImage.getWidth() + 2 + repeatImage.getWidth() + 2, 2, Graphics.TOP | Graphics.LEFT);
		}
		
		if (airplaneIcon != null)
		{
			graphics.drawImage(airplaneIcon, currentIpodImage.getWidth() + 2, shuffleImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
		}
		
		if (offlineIcon != null)
		{
			graphics.drawImage(offlineIcon, currentIpodImage.getWidth() + 2 + airplaneImage.getWidth() + 2, repeatImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Without a background image, whether from low-memory mode or a failed load, the frame is
	 * filled with a solid colour.
	 */
	private void drawBackground(Graphics graphics)
	{
		if (backgroundImage != null)
		{
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			graphics.setColor(0x511e04);
			graphics.fillRect(0, 0, ((Canvas) GameMenuCanvas.getInstance()).getWidth(), ((Canvas) GameMenuCanvas.getInstance()).getHeight());
		}
	}
	
	/**
	 * The toast is cleared on the first frame drawn 1000 ms or more after showToast.
	 */
	private void drawToast(Graphics graphics, long curTime)
	{
		if (toastImage != null)
		{
			if ((curTime - toastStartTime) < 1000)
			{
				graphics.drawImage(toastImage, ((Canvas) GameMenuCanvas.getInstance()).getWidth() / 2, ((Canvas) GameMenuCanvas.getInstance()).getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			else
			{
				toastImage = null;
			}
		}
	}
	
	/**
	 * Shifts painting below the header. The finally block undoes the shift even if the screen's
	 * paint throws.
	 */
	private static void paintWithHeader(RemixScreen screen, Graphics graphics)
	{
		int headerHeight = AppProperties.requireInt("Mspot-HeaderHeight");
		
		try
		{
			graphics.translate(0, headerHeight);
			screen.paint(graphics);
		}
		finally
		{
			graphics.translate(0, -headerHeight);
		}
	}
	
	/**
	 * Logs the failure and returns null when the resource cannot be loaded.
	 */
	private static Image loadImage(String imageName)
	{
		Image image = null;
		
		try
		{
			image = Image.createImage(imageName);
		}
		catch (IOException e)
		{
			Log.logException("ScreenManager.loadImage(): cannot load image " + imageName, e);
		}
		
		return image;
	}
	
	/**
	 * With a back title, that title is drawn large and gray at y 24, and the screen title small
	 * and white at y 32. Without one, the screen title is drawn large at y 24. A null title
	 * becomes empty, and the title is truncated to screenWidth - 58.
	 */
	private void drawScreenTitle(RemixScreen screen, Graphics graphics)
	{
		String screenTitle = screen.getName();
		String backButtonTitle = screen.getBackTitle();
		
		if (screenTitle == null)
		{
			screenTitle = "";
		}
		
		if (backButtonTitle != null)
		{
			drawText(largeGrayOnBlackFont, backButtonTitle, 24, graphics, 58);
		}
		
		CustomFont smallFont;
		String textToDraw;
		int drawHeight;
		
		if (backButtonTitle != null)
		{
			smallFont = whiteOnBlackFont;
			textToDraw = whiteOnBlackFont.truncate(screenTitle, screenWidth - 58);
			drawHeight = 32;
		}
		else
		{
			smallFont = largeAlphaOnlyWhiteOnBlackFont;
			textToDraw = largeAlphaOnlyWhiteOnBlackFont.truncate(screenTitle, screenWidth - 58);
			drawHeight = 24;
		}
		
		drawText(smallFont, textToDraw, drawHeight, graphics, 58);
	}
	
	/**
	 * Right-aligns the text against the screen edge but never starts it left of minX. Anchor 36 is
	 * Graphics.BOTTOM | Graphics.LEFT, so y is the text's bottom. With width 176, a 100-pixel
	 * string starts at 76, while a 150-pixel string would start at 26 and is clamped to 58.
	 */
	private void drawText(CustomFont font, String string, int y, Graphics graphics, int minX)
	{
		int stringWidth = font.measureString(string);
		int x = screenWidth - stringWidth;
		font.drawString(graphics, string, Math.max(minX, x), y, 36);
	}
	
	private static String softKeyLabel(int softKey)
	{
		String label = "";
		
		// Only the low 24 bits choose the label, so flag bits such as the gray-out bit do not
		// affect it. Code 2 gives an empty label, and an unknown code fails.
		switch (softKey & 0xffffff)
		{
		case 4:
			label = "Back";
			break;
		case 256:
			label = "Pause";
			break;
		case 512:
			label = "Play";
			break;
		case 64:
			label = "Quit";
			break;
		case 128:
			label = "No";
			break;
		case 16:
			label = "Okay";
			break;
		case 2:
			label = "";
			break;
		case 32:
			label = "Yes";
			break;
		case 8:
			label = "Cancel";
			break;
		case 1024:
			label = "Set";
			break;
		default:
			Remix.fail("Unknown soft key: " + softKey);
		}
		
		return label;
	}
	
	/**
	 * The right key's code comes from getFlags(). Both images are anchored bottom-left at
	 * screenHeight, so they sit on the bottom edge. The right label ends 1 pixel from the right
	 * edge.
	 */
	private void drawSoftKeys(Graphics graphics)
	{
		int leftSoftKey = activeScreen.getSoftKeys();
		int rightSoftKey = activeScreen.getFlags();
		String leftLabel = softKeyLabel(leftSoftKey);
		String rightLabel = softKeyLabel(rightSoftKey);
		// a set high bit draws the key grayed out
		CustomFont leftFont = (leftSoftKey & 0x80000000) == 0 ? whiteOnBlackFont : grayOnBlackFont;
		CustomFont rightFont = (rightSoftKey & 0x80000000) == 0 ? whiteOnBlackFont : grayOnBlackFont;
		graphics.drawImage(softKeyBackground, 0, screenHeight, 36);
		
		leftFont.drawString(graphics, leftLabel, 2, screenHeight - (leftFont.lineHeight - 2), Graphics.BASELINE | Graphics.LEFT);
		rightFont.drawString(graphics, rightLabel, screenWidth - (rightFont.measureString(rightLabel) + 1), screenHeight - (rightFont.lineHeight - 2), Graphics.BASELINE | Graphics.LEFT);
		graphics.drawImage(softKeyHighlight, 0, screenHeight, 36);
	}
	
	/**
	 * Null and the already active screen are ignored. A screen that is not focusable only gets
	 * onShow, without becoming active or sliding. Interrupting a slide restarts at width minus the
	 * old offset, so width 176 at offset 100 resumes at 76. A new slide starts at 0.
	 */
	private void switchScreen(RemixScreen toShow)
	{
		if ((toShow != null) && !toShow.equals(activeScreen))
		{
			if (toShow.isFocusable())
			{
				activeScreen.onHide();
				toShow.onShow();
				previousScreen = activeScreen;
				activeScreen = toShow;
				transitionOffset = transitioning ? Math.max(0, screenWidth - transitionOffset) : 0;
				transitioning = true;
			}
			else
			{
				toShow.onShow();
			}
		}
	}
}
