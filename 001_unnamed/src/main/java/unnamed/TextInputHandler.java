/*
 * Reacts to text typed into an AddressField that applyText must set first; until then commitKey
 * does nothing. A trailing space while the zip value is 2 switches the field to 1048576 and type
 * 2. Numeric text then switches it back to 2. commitKey also looks the text up in PlaceStore,
 * keeps the match in currentWord and passes the unmatched tail of its formatted address to
 * setStreet. It always returns false.
 */
package unnamed;

public final class TextInputHandler
extends AddressInputHandler
{

    private AddressField target;
    private boolean composing = false;

    ErrorRecord currentWord;

    protected final void applyText( AddressField target )
    {
        this.target = target;
    }

    protected final boolean commitKey( int key, String resultText )
    {
        if ( target == null ) {
            return false;
        }

        if ( !composing && target != null && target.getZip() == 2 ) {
            if ( resultText.length() >= 1 && resultText.charAt( 
                resultText.length() - 1 ) == ' ') {
                // a trailing space switches the input constraints
                target.setZip( 1048576 );
                target.setType( 2 );
                composing = true;
            }
        }
        if ( composing && AddressInputHandler.isNumeric( resultText ) ) {
            composing = false;
            target.setZip( 2 );
        }

        if ( resultText.trim().length() > 0 ) {
            ItemState fullCity;
            // try to resolve first word
            if ( ( fullCity = PlaceStore.getInstance().findPlace( resultText ) ) != null ) {

                ErrorRecord city = PoiUtil.toRecord( fullCity );
                String fullName = PoiUtil.formatFullAddress( city );
                // The prediction is the formatted address minus as many characters as were typed.
                // Example: "Spr" against "Springfield" gives "ingfield".
                String prediction = fullName.substring( resultText.length() );
                this.currentWord = city;

                target.setStreet( prediction );
            }
            else {
                // No match or blank text clears both currentWord and the street text.
                this.currentWord = null;
                target.setStreet( "" );
            }
        } else {
            this.currentWord = null;
            target.setStreet( "" );
        }
        return false;
    }
}
