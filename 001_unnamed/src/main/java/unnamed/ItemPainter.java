/*
 * Draws a choice group's label at a fixed position from Config.defaults, using the colour from
 * measureHeight(false). onBind sets the item to sentinel sizes, font segment 5 and fixed bounds.
 * It also sets the width and height to Integer.MAX_VALUE and installs host palette 2 as the
 * container's listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPainter
extends ToggleItemListener
{

    public ItemPainter( Window host )
    {
        super( host );
    }

    public final void dispatchUpdate( GraphicsCanvas canvas,
                       boolean full, Item item )
    {
        ChoiceGroup cg = ( ChoiceGroup )item;
        canvas.setFont( cg.style );

        canvas.setColor( item.measureHeight( false ) );
        canvas.drawString( cg.label, Config.defaults.labelX, Config.defaults.labelY, Graphics.TOP | Graphics.LEFT );
    }

    public final void onBind( Item item )
    {
        item.setSize( -16777216, -16777216 );
        item.setFontStyle( host.getSegment( 5 ) );

        item.setBounds( 0, 0, Config.defaults.choiceBoundsWidth, 0 );

        item.setWidth( Integer.MAX_VALUE );
        item.setHeight( Integer.MAX_VALUE );

        ( ( ItemContainer )item ).setListener( host.getPalette( 2 ) );
    }
}
