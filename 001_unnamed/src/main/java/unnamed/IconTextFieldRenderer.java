/*
 * Measures and paints a one-line text field with an icon to the left of the text. onBind sizes the
 * item from font height, vertical padding and insets, and from text width, horizontal padding,
 * insets, icon gap and icon size. dispatchUpdate fills a background area behind the icon and text,
 * then draws the icon. It then draws the text shifted left by scrollOffset inside a clip
 * rectangle, and underlines it when the field is focusable and scrolled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconTextFieldRenderer
extends TextFieldRenderer
{

    public final void onBind( Item item )
    {
        ScrollingText field = ( ScrollingText )item;

        // The padding is doubled with << 1 so it applies on both sides. Example: font height 16,
        // padding 3 and insets 1 and 1 give a height of 24.
        item.setHeight( item.getFontStyle().getHeight() + 
            ( Config.defaults.textPaddingY << 1 ) + item.getBorderRight() + item.getBorderBottom() );

        // The width is measured with icon 26, which dispatchUpdate uses when the item is not
        // visible; the icon drawn when visible is 40.
        RouteHost icon = FontFactory.create( 26, 0 );

        item.setWidth( item.getFontStyle().stringWidth( 
            field.text ) + ( Config.defaults.textPaddingX << 1 ) + 
                item.getBorderTop() + item.getBorderLeft() + 
                    Config.defaults.iconGap + icon.getSize() );
    }

    public final void dispatchUpdate( GraphicsCanvas canvas, 
                       boolean full, Item item )
    {
        // Painting is skipped entirely when the item's rectangle does not intersect the canvas.
        if ( !canvas.intersects( 0, 0, item.getWidth(), item.getHeight() ) ) {
            return;
        }

        ScrollingText field = ( ScrollingText )item;
        RouteHost icon = null;
        String text = field.text;

        if ( field.getFontStyle() != null ) {
            canvas.setFont( field.getFontStyle() );
        }

        // The isVisible result picks both the icon and the colours returned by measureWidth and
        // measureHeight below.
        boolean sel = item.isVisible();
        if ( sel ) {
            icon = FontFactory.create( 40, 0 );
        }
        else {
            icon = FontFactory.create( 26, 0 );
        }

        if ( text != null && icon != null ) {
            // ltw is the width of the filled background region covering the icon, gap, padding and
            // text.
            int ltw = canvas.getFont().stringWidth( text ) + icon.getSize()
                + ( Config.defaults.textPaddingX << 1 ) + Config.defaults.iconGap;

            canvas.setColor( item.measureWidth( sel ) );
            // adjust region to fill with solid color
            canvas.setClip( item.getBorderTop(),
                item.getBorderRight(), ltw, item.getHeight() - item.getBorderRight() -
                    item.getBorderBottom() );
        }

        if ( icon != null ) {
            canvas.drawImage( icon,
                item.getBorderTop() + Config.defaults.textPaddingX, item.getHeight() / 2,
                    Graphics.LEFT | Graphics.VCENTER );
        }

        canvas.setColor( item.measureHeight( sel ) );
        int   x = item.getBorderTop() + icon.getSize() + Config.defaults.textPaddingX + Config.defaults.iconGap,
              y = item.getBorderRight() + Config.defaults.textPaddingY,
              w = item.getWidth() - item.getBorderTop() - item.getBorderLeft(),
              h = item.getHeight() - item.getBorderRight() - item.getBorderBottom();

        String fieldText;
        if ( ( fieldText = field.text ) != null ) {
            // The text starts scrollOffset pixels left of x. The clipRect on the next line hides
            // whatever falls before x, so long text appears scrolled.
            int tx = x - field.scrollOffset;
            canvas.clipRect( x, y, w, h );

            canvas.drawString( fieldText, tx, y, Graphics.TOP | Graphics.LEFT );

            // draw underline
            int fh = y + ( canvas.getFont().getHeight() - 1 );
            if ( fieldText.length() > 0 && field.isFocusable() && field.scrolled ) {
                canvas.fillRect( tx, fh,
                    tx + canvas.getFont().stringWidth( fieldText ) - 1, fh );
            }

            // The canvas is reset after drawing the clipped text and underline, so later drawing
            // is not limited by this clip.
            canvas.reset();
            canvas.getFont().charsWidth( fieldText.toCharArray(), 0, fieldText.length() );
        }
    }
}
