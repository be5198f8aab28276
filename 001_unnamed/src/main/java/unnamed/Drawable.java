package unnamed;

/**
/** Drawable Interface
/**
/** Represents a Drawable graphical element, eg an Icon, Pattern, 
/** Image or Shape.
/******************************************************************/
public interface Drawable {

	/**
     * Returns the width of this object.
	 * @return the drawable width as an integer.
     */		
	public int getWidth();

	/**
	 * Returns the height of this object, used together with getWidth when it is drawn at a
	 * position.
	 */
	public int getHeight();	
	
	/**
     * Draws this object onto the canvas at the supplied position.
	 * @param theCanvas the canvas to draw on.
	 * @param theX the x position.
	 * @param theY the y position.
     */	
	public void draw(GraphicsCanvas theCanvas, int theX, int theY);	
	
	/**
     * Tests for visibility.
	 * @return true if this object is visible.
     */		
	public boolean isVisible();
}
/* @(#)Drawable.java */
