/*
 * Wraps a platform font and maps its native size and style constants to small codes through two
 * static tables: sizes 2 to 4 and styles 5 to 8. One constructor wraps a given font. The other
 * scans the tables to turn codes back into native constants. Both then adjust leading and extra
 * height by size code, and the line height adds those adjustments to the platform height.
 * getInstance lazily builds one shared medium plain system font.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 *The Font wrapper
 */
public final class FontWrapper {

	private static Hashtable sizeToCode = new Hashtable();
	private static FontWrapper instance = null;
	private static Hashtable styleToCode = new Hashtable();
	
	private int padding = 2;
	private int leading = -1;
	private int extraHeight = 0;
	public Font font;
	
	static {
		sizeToCode.put(new Integer(Font.SIZE_LARGE), new Integer(2));
		sizeToCode.put(new Integer(Font.SIZE_MEDIUM), new Integer(3));
		sizeToCode.put(new Integer(Font.SIZE_SMALL), new Integer(4));
		styleToCode.put(new Integer(Font.STYLE_BOLD), new Integer(5));
		styleToCode.put(new Integer(Font.STYLE_ITALIC), new Integer(6));
		styleToCode.put(new Integer(Font.STYLE_PLAIN), new Integer(7));
		styleToCode.put(new Integer(Font.STYLE_UNDERLINED), new Integer(8));
		instance = null;
	}
	
	public FontWrapper(Font font) {
		this.font = font;
		computeMetrics();
	}
	private void computeMetrics() {
		// size code 2 is the large font, 4 the small one
		if(getSizeCode() == 2) {

			// For the large font, leading becomes -3.
			leading-=2;
		}
		else if(getSizeCode() == 4) {

			// For the small font, leading becomes 0 and extraHeight becomes 1.
			leading++;
			extraHeight++;
		}
	}
	public final int getSizeCode() {

		// A size missing from the table makes get return null, and the unboxing then throws.
		return ((Integer)sizeToCode.get(new Integer(font.getSize()))).intValue();
	}
	public final int getStyleCode() {

		return ((Integer)styleToCode.get(new Integer(font.getStyle()))).intValue();
	}
	/**
	 * Creates a new font
	 * @param styleCode
	 * @param sizeCode
	 */
	public FontWrapper(int styleCode, int sizeCode) {
		int style = Font.STYLE_PLAIN; 
		Integer nativeValue;
		int code;
		Enumeration styles = styleToCode.keys();
		// Hashtable enumeration order is unspecified, but the codes are distinct, so at most one
		// key matches.
		while(styles.hasMoreElements()) {
			nativeValue = (Integer)styles.nextElement();
			code = ((Integer)styleToCode.get(nativeValue)).intValue();
			if(code == styleCode) {
				style = nativeValue.intValue();
				break;
			}
		}
		// An unmatched code falls back to Font.SIZE_SMALL and Font.STYLE_PLAIN.
		int fontSize = Font.SIZE_SMALL; 
		Enumeration fontSizes = sizeToCode.keys();
		while(fontSizes.hasMoreElements()) {
			nativeValue = (Integer)fontSizes.nextElement();
			code = ((Integer)sizeToCode.get(nativeValue)).intValue();
			if(code == sizeCode) {
				fontSize = nativeValue.intValue();
				break;
			}
		}
		font = Font.getFont(Font.FACE_SYSTEM, style, fontSize);
		computeMetrics();
	}
	public final int getLineHeight() {
		// For example, a medium font 16 pixels high gives -1 + 16 + 0 = 15.
		return leading + font.getHeight () + extraHeight;
	}
	public final int charWidth(char ch) {
		// Adds one pixel to the platform width of each character.
		return font.charWidth(ch) + 1;
	}
	public final int getPadding(){
		return padding;
	}
	public final int getLeading() {
		return leading;
	}
	
	public final Object getFontObject() {
		return font;
	}
	public final int stringWidth(String str) {
		str = str == null ? "" : str;
		// Adds 3 pixels; null is measured as an empty string, which gives 3.
		return font.stringWidth(str) + 3;
	}
	public final int getOne() {
		return 1;
	}
	public final int getZero() {
		return 0;
	}
	public static FontWrapper getInstance() {
		if(instance == null) {
			// The medium size keeps leading at -1.
			instance = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		}
		return instance;
	}
}
