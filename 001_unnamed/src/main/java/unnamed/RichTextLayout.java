/*
 * Measures or draws text containing a small set of inline tags: bold, br, font with color and size
 * attributes, and u. render walks the text tag by tag and passes each run between tags to
 * wrapWords. wrapWords wraps the run with TextUtil and moves a shared pen cursor. Opening tags
 * push the current ViewState and end tags pop it, so styles nest. measure runs without a canvas,
 * while draw moves the canvas origin to x, y and back. The methods are synchronized because the
 * cursor, style and canvas live in fields.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichTextLayout
{

    private static String tagOpen = "<";
    private static String tagClose = ">";
    /**
     * Tags are matched with startsWith in this order, so a name such as "bolder" counts as bold,
     * and any name beginning with "u" counts as underline.
     */
    private static String[] tagNames = new String[] { "bold", "br", "font", "u" };

    private ContextFactory host;
    private Stack styleStack = new Stack();
    private ViewState currentStyle;
    private GraphicsCanvas canvas;
    private TextLayoutSource font;
    private int color;

    private Vector lineWords = new Vector();

    private RichTextLayout( ContextFactory host, TextLayoutSource font )
    {
        this.host = host;
        this.font = font;
        this.color = -16777216;
    }

    public RichTextLayout( ContextFactory parent )
    {
        // The default font is the host's segment 4.
        this( parent, parent.getSegment( 4 ) );
    }

    public final void setFont( TextLayoutSource font )
    {
        // A null font is ignored and the previous font is kept.
        if ( font == null ) return;

        this.font = font;
    }

    public final void setColor( int color )
    {
        this.color = color;
    }

    public final synchronized int[] measure( String text, int width, int maxHeight )
    {
        // measure passes Integer.MAX_VALUE as render's height limit and its own maxHeight argument
        // into the rowHeight slot, so measuring never stops early.
        return render( text.trim(), null, 0, 0, new int[ 2 ],
            width, Integer.MAX_VALUE, maxHeight, false );
    }

    public final synchronized int[] draw( String text, GraphicsCanvas canvas, int x, int y,
                                 int width, int maxHeight, int rowHeight )
    {
        int[] dims = render( text.trim(), canvas, x, y, new int[ 2 ], width, maxHeight, rowHeight, true );
        // render works relative to the shifted origin, so x and y are added back to give absolute
        // extents.
        dims[ 0 ] += x;
        dims[ 1 ] += y;
        return dims;
    }

    private synchronized int[] render( String text, GraphicsCanvas canvas, int x, int y,
                           int[] outBounds, int maxWidth, int maxHeight, int rowHeight, boolean draw )
    {
        int[] dims = new int[ 2 ];
        // When measuring, the canvas field is null, which makes applyStyle skip all drawing calls.
        this.canvas = draw ? canvas : null;
        if ( draw ) {
            canvas.setOrigin( x, y );
        }

        // The style stack and base style are rebuilt on every call, so no state carries over
        // between calls.
        styleStack.removeAllElements();
        currentStyle = new ViewState();
        currentStyle.payload = font;
        currentStyle.index = color;
        currentStyle.enabled = false;
        if ( draw ) {
            canvas.setFont( currentStyle.payload );
            canvas.setColor( currentStyle.index );
        }

        int[] cursor = new int[] { 0, 0 }; // pen position x and y
        int tagIndex = text.indexOf( tagOpen );
        while ( tagIndex != -1 ) {
            if ( tagIndex > 0 ) {
                int usedWidth = wrapWords( text.substring( 0, tagIndex ),
                    cursor, maxWidth, maxHeight, rowHeight, draw );
                if ( dims[ 0 ] < usedWidth ) dims[ 0 ] = usedWidth;

                // The height reported is the bottom of the current line: cursor y plus the current
                // font height.
                dims[ 1 ] = cursor[ 1 ] + currentStyle.payload.getHeight();
                // Once the cursor passes the height limit, the origin is restored and the partial
                // dimensions are returned.
                if ( cursor[ 1 ] > maxHeight ) {
                    if ( draw ) canvas.setOrigin( -x, -y );
                    outBounds[ 0 ] = cursor[ 0 ];
                    outBounds[ 1 ] = cursor[ 1 ];
                    return dims;
                }
            }

            int spacing = rowHeight;
            int opening = tagIndex, closeIndex;
            // The tag must have a '>' after its '<'. Otherwise the branch at 756 empties the text,
            // so the rest is dropped.
            if ( ( closeIndex = text.indexOf( tagClose, opening ) ) > opening ) {
                // The name includes any attributes. Example: "<font color=#ff0000>" gives "font
                // color=#ff0000", and "</u>" becomes "u" with isEnd set.
                String tagName = text.substring( opening + 1, closeIndex ).trim().toLowerCase();
                boolean isEnd = false;
                if ( tagName.length() > 0 && tagName.charAt( 0 ) == '/' ) {
                    isEnd = true;
                    tagName = tagName.substring( 1 ).trim();
                }

                int tagType = 0;
                if ( tagName.startsWith( tagNames[ 0 ] ) ) {
                    tagType = 1;
                }
                else if ( tagName.startsWith( tagNames[ 1 ] ) ) {
                    tagType = 2;
                }
                else if ( tagName.startsWith( tagNames[ 2 ] ) ) {
                    tagType = 3;
                }
                else if ( tagName.startsWith( tagNames[ 3 ] ) ) {
                    tagType = 4;
                }

                switch ( tagType ) {
                case 1: // bold
                    if ( isEnd ) {
                        popStyle();
                    }
                    else {
                        styleStack.push( currentStyle );
                        ViewState fs;
                        ( fs = new ViewState() ).copyFrom( currentStyle );

                        // Bold asks selectFont for the font closest to the current font's
                        // getLineCount among those whose isWrapped is true.
                        fs.payload = selectFont( fs.payload.getLineCount(), true );
                        applyStyle( fs );
                        currentStyle = fs;
                    }
                    break;
                case 2: // newline
                    if ( !isEnd ) {
                        cursor[ 0 ] = 0;
                        // br starts a new line one font height plus rowHeight lower; </br> does
                        // nothing.
                        cursor[ 1 ] += currentStyle.payload.getHeight() + spacing;
                    }
                    break;
                case 3: // font
                    if ( isEnd ) {
                        popStyle();
                    }
                    else {
                        styleStack.push( currentStyle );
                        ViewState fs;
                        ( fs = new ViewState() ).copyFrom( currentStyle );
                        boolean wrapped = fs.payload.isWrapped();

                        try {
                            String v;
                            // The colour is parsed as hexadecimal into a long and then cast, so
                            // eight-digit values fit. Example: "#ff0000" becomes 16711680.
                            if ( ( v = RichTextLayout.getAttribute( tagName, "color=" ) ).length() > 0 ) {
                                if ( v.charAt( 0 ) == '#' ) {
                                    v = v.substring( 1 );
                                }
                                fs.index = ( int )Long.parseLong( v, 16 );
                            }
                            if ( ( v = RichTextLayout.getAttribute( tagName, "size=" ) ).length() > 0 ) {
                                // size keeps the current wrapped flag and picks the font whose
                                // getLineCount is nearest the requested number.
                                fs.payload = selectFont( Integer.parseInt( v ), wrapped );
                            }
                        }
                        catch( Exception ex ) {
                        }

                        // A bad size after a valid colour still keeps the colour, because fs.index
                        // was set before the exception.
                        applyStyle( fs );
                        currentStyle = fs;
                    }
                    break;
                case 4: // underline
                    if ( isEnd ) {
                        popStyle();
                    }
                    else {
                        styleStack.push( currentStyle );
                        ViewState fs;
                        ( fs = new ViewState() ).copyFrom( currentStyle );
                        // Underline changes only the flag; font and colour stay the same, so
                        // applyStyle is not needed.
                        fs.enabled = true;
                        currentStyle = fs;
                    }
                    break;
                }

                // Unknown tags fall through the switch and are simply removed, and scanning
                // continues after '>'.
                text = ( text.length() > closeIndex + 1 ? text.substring( closeIndex + 1 ) : "" );
            }
            else {
                text = "";
            }

            tagIndex = text.indexOf( tagOpen );
        }

        if ( text.length() > 0 ) {
            int usedWidth = wrapWords( text, cursor, maxWidth, maxHeight, rowHeight, draw );
            if ( dims[ 0 ] < usedWidth ) dims[ 0 ] = usedWidth;

            dims[ 1 ] = cursor[ 1 ] + currentStyle.payload.getHeight();
        }

        styleStack.size();

        if ( draw ) {
            canvas.setOrigin( -x, -y );
        }

        outBounds[ 0 ] = cursor[ 0 ];
        outBounds[ 1 ] = cursor[ 1 ];
        return dims;
    }

    private static String getAttribute( String tagData, String name )
    {
        // The search starts after index 0 because tagData always begins with the tag name.
        int open = tagData.indexOf( name ), close;
        String value = "";
        if ( open > 0 ) {
            if ( ( close = tagData.indexOf( " ", open ) ) < 0 ) {
                close = tagData.length();
            }
            // The value runs to the next space. A quoted value loses its first and last
            // characters. Example: size='3' gives 3. An empty value makes charAt throw, and
            // render's catch absorbs that.
            int valueLen = ( value = tagData.substring( open + name.length(), close ) ).length();
            if ( ( value.charAt( 0 ) == '"' ) || ( value.charAt( 0 ) == '\'' ) ) {
                value = value.substring( 1, valueLen - 1 );
            }
        }

        if ( value == null ) {
            value = "";
        }

        return value;
    }

    /**
     * The parameter maxWidth receives render's height limit and is compared against the cursor's y
     * position.
     */
    private int wrapWords( String content, int[] cursor,
                    int totalWidth, int maxWidth, int rowHeight, boolean draw )
    {
        int maxWidthUsed = 0;

        lineWords.removeAllElements();
        // The first wrapped line gets only the width left after cursor x, and later lines get the
        // full width.
        TextUtil.wrapTextWithWidths( content, currentStyle.payload,
            totalWidth - cursor[ 0 ], totalWidth, lineWords );

        for ( int k = 0; k < lineWords.size(); k++ ) {
            String v = ( String )lineWords.elementAt( k );
            if ( draw ) {
                canvas.drawString( v, cursor[ 0 ], cursor[ 1 ], Graphics.TOP | Graphics.LEFT );
                if ( currentStyle.enabled ) {
                    int y;
                    canvas.fillRect( cursor[ 0 ], y = cursor[ 1 ] + currentStyle.payload.getHeight() - 1, 
                        cursor[ 0 ] + currentStyle.payload.stringWidth( v ), y );
                }
            }
            int xRight;
            if ( maxWidthUsed < ( xRight = currentStyle.payload.stringWidth( v ) + cursor[ 0 ] ) ) {
                maxWidthUsed = xRight;
            }

            // Only the last line leaves the cursor at its right end, so the next run or tag
            // continues on the same line.
            if ( k == lineWords.size() - 1 ) {
                cursor[ 0 ] += currentStyle.payload.stringWidth( v );
            }
            else {
                cursor[ 0 ] = 0;
                cursor[ 1 ] += currentStyle.payload.getHeight() + rowHeight;
                // Wrapping stops as soon as a new line starts below the height limit.
                if ( cursor[ 1 ] > maxWidth ) {
                    return maxWidthUsed;
                }
            }
        }

        return maxWidthUsed;
    }

    private void applyStyle( ViewState fs )
    {
        if ( canvas != null ) {
            canvas.setFont( fs.payload );
            canvas.setColor( fs.index );
        }
    }

    private void popStyle()
    {
        // An end tag with nothing pushed is ignored, and the style is left as it is.
        if ( styleStack.size() > 0 ) {
            ViewState fs = ( ViewState )styleStack.pop();
            applyStyle( fs );
            this.currentStyle = fs;
        }
    }

    /**
     * Select appropriate font for required line height and wrapping.
     */
    private TextLayoutSource selectFont( int lineHeight, boolean wrapped )
    {
        // Looks through segments 1 to 11 with a matching isWrapped flag and keeps the smallest
        // difference between getLineCount and lineHeight. The search breaks at the first matching
        // segment whose difference exceeds the best so far. If no segment matches the flag,
        // getSelected is used.
        int min = Integer.MAX_VALUE, f = 0;
        for ( int i = 1; i <= 11; i++ ) {
            TextLayoutSource fnt;
            if ( ( fnt = host.getSegment( i ) ).isWrapped() == wrapped ) {
                int d;
                if ( ( d = Math.abs( fnt.getLineCount() - lineHeight ) ) < min ) {
                    min = d;
                    f = i;
                }
                else if ( d > min ) break;
            }
        }

        if ( f > 0 ) {
            return host.getSegment( f );
        }

        return host.getSelected();
    }
}
