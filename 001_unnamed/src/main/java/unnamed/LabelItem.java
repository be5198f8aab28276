/*
 * Builds a container of non-focusable text items describing a place. The items are a name or
 * explicit title, the region name, the formatted address and a formatted phone number, each
 * created through the factory with a name or address style. paintLayer fills the background in a
 * colour chosen by visibility, draws icon 49 or 48 right-aligned and vertically centred, and draws
 * a separator line on the bottom row. invalidate and reset move every item and size it with
 * measureHeight(true) or measureHeight(false).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem
extends AbstractContainer
{

    public LabelItem( String title, ItemState poi, TextLayoutSource nameStyle,
                   TextLayoutSource addressStyle, int imageFlags, WidgetFactory factory )
    {
        super( 0, ( Window )factory );

        setBounds( Config.defaults.labelBoundsX, Config.defaults.labelBoundsY,
            Config.defaults.labelBoundsWidth, Config.defaults.labelBoundsHeight );
        setMargin( Config.defaults.labelMargin );

        // These are the same sentinel values HorizontalLayout checks, so that layout treats the
        // label as having no fixed width or height.
        int key = 2147483646;
        minHeight = key;
        minWidth = key = Integer.MAX_VALUE;
        setPosition( Config.defaults.labelPositionX, -1 );
        setSize( -1, -16777216 );

        String name = null, phone = null;
        boolean showEnon = true;

        if ( poi != null ) {
            // When the place has no name text, the region name stands in as the name. showEnon is
            // then cleared so the region is not added twice.
            if ( ( name = PoiUtil.getNameText( poi ) ) == null ) {
                name = PoiUtil.getRegionName( poi );
                showEnon = false;
            }
            phone = PoiUtil.getPhoneNumber( poi );
        }

        // an explicit title replaces the place name
        if ( title != null && title.trim().length() > 0 ) {
            // A non-blank title overrides the name and restores the region line. Example: a place
            // without a name, titled "Home", yields the lines Home, region, address and phone.
            name = title;
            showEnon = true;
        }

        if ( name != null && name.trim().length() > 0 ) {
            Item field;
            ( field = factory.createHit( name, 0 ) ).setFontStyle( nameStyle );
            field.setFocusable( false );
            this.addItem( field );
        }

        if ( poi != null ) {
            if ( showEnon ) {
                Item field;
                ( field = factory.createHit( PoiUtil.getRegionName( poi ),
                    0 ) ).setFontStyle( addressStyle );
                field.setFocusable( false );
                this.addItem( field );
            }

            // The formatted address line is added for every non-null place, whatever the name
            // logic decided.
            Item field;
            ( field = factory.createHit( PoiUtil.getFormattedAddress( poi ),
                0 ) ).setFontStyle( addressStyle );
            field.setFocusable( false );
            this.addItem( field );    
        }
        // Blank or missing phone numbers add no line.
        if ( phone != null && phone.trim().length() > 0 ) {
            Item field;
            ( field = factory.createHit( TextUtil.formatPhone( phone ),
                0 ) ).setFontStyle( addressStyle );
            field.setFocusable( false );
            this.addItem( field );
        }
    }

    public final void paintLayer( GraphicsCanvas canvas )
    {

        // The background colour comes from measureWidth with the visibility flag, as in
        // IconTextFieldRenderer.
        int c = this.measureWidth( this.isVisible() );
        canvas.setColor( c );

        RouteHost icon = null;
        canvas.setClip( 0, 0, this.width, this.height );

        if ( this.isVisible() ) {
            // Icon 49 is drawn when visible and icon 48 otherwise, inset by arrowInset from the
            // right edge.
            icon = FontFactory.create( 49, 0 );
        }
        else {
            icon = FontFactory.create( 48, 0 );
        }

        canvas.drawImage( icon, 
            this.width - Config.defaults.arrowInset,
            this.height / 2, 
                Graphics.RIGHT | Graphics.VCENTER );

        canvas.setColor( Config.defaults.separatorColor );
        // The separator is drawn along the last pixel row.
        canvas.fillRect( 0, this.height - 1, this.width, this.height - 1 );
    }

    /**
     * Resets every item and sizes it with measureHeight( true ).
     */
    public final void invalidate()
    {
        for ( int i = 0; i < getItemCount(); i++ ) {
            Item item;
            ( item = getItem( i ) ).setPosition( 16777215, 16777215 );
            // Both size arguments come from the same measureHeight(true) call result.
            item.setSize( measureHeight( true ), measureHeight( true ) );
        }
    }

    /**
     * Resets every item and sizes it with measureHeight( false ).
     */
    public final void reset()
    {
        for ( int i = 0; i < getItemCount(); i++ ) {
            Item item;
            ( item = getItem( i ) ).setPosition( 16777215, 16777215 );
            item.setSize( measureHeight( false ), measureHeight( false ) );
        }
    }
}
