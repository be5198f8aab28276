package unnamed;

////////////////////////////////////////////////////////////////
/**
/* Layout metrics of a component: border offsets, font size,
/* spacing and text tables.
/******************************************************************/
public interface LayoutMetrics extends AddressField {

	/** 
	 * Retrieves the offset into the parent.
     * @return the top border offset.
     */
	public int getBorderTop();
	
	/** 
	 * Retrieves the offset into the parent.
     * @return the Left border offset.
     */
	public int getBorderLeft();
	
	/** 
	 * Retrieves the offset into the parent.
     * @return the right border offset.
     */
	public int getBorderRight();
	
	/** 
	 * Retrieves the offset into the parent.
     * @return the bottom border offset.
     */
	public int getBorderBottom();
		
	/** 
	 * Retrieves the Font size.
     * @return the Font size.
     */
	public int getFontSize();

	/**
	 * Returns the margin of this component.
	 */
	public int getMarginValue();

	/**
	 * Returns the border width of this component.
	 */
	public int getBorderWidth();
		
	/**
     * Gets the height of the line.
     */
	public int getLineHeight();
	
	/**
     * Gets the Separator Character used by this component.
     */
	public char getSeparatorChar();

	/**
	 * True when the text is rendered bold.
	 */
	public boolean isBold();

	/**
	 * The text tables below take one char array per entry.
	 */
	public void setLabels(char[][] arr);
	
	public void setValues(char[][] arr);	
	
	public void setNames(char[][] arr);
	
	public void setTitles(char[][] arr);

	public void setTexts(char[][] arr);
	public int getCaret();
	
}
/* @(#)LayoutMetrics.java */
