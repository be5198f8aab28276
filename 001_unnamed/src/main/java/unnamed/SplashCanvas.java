/*
 * Paints a logo image centred on the canvas. The logo is loaded from a classpath resource on the
 * first paint and cached in logoImage. If the resource is missing or fails to decode, nothing is
 * drawn, and loading is tried again on the next paint.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
extends Canvas
{

    private Image logoImage;
    private String logoPath = "/global/all/app/logo.png";

    protected final void paint( Graphics g )
    {
        final int HW = this.getWidth() / 2, HH = this.getHeight() / 2;

        // Errors are swallowed, so a bad image only leaves the screen blank.
        if ( logoImage == null ) {
            try {
                InputStream is;
                if ( ( is = this.getClass().getResourceAsStream( logoPath ) ) != null ) {
                    byte[] v = LatLonTable.readAll( is );

                    is.close();
                    logoImage = Image.createImage( v, 0, v.length );
                }
            }
            catch( Throwable t ) {
            }
        }

        if ( logoImage != null ) {
            g.drawImage( logoImage, HW, HH,
                Graphics.HCENTER | Graphics.VCENTER );
        }
    }
}
