/*
 * Checks Controller.validatePin directly, with no emulator. Each case gives the exact message, or
 * "no errors", for a PIN and its confirmation typed as characters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The PIN rules of Controller.validatePin, in the order it checks them.
 */
public class PinRulesTest {

    private static String check(String pin, String confirm) {
        return Controller.validatePin(pin.toCharArray(), confirm.toCharArray());
    }

    @Test
    public void emptyShortAndSameDigitPinsAreRefused() {
        // An empty PIN is reported first, even with a valid-looking confirmation.
        assertEquals("Please enter and confirm a PIN.", check("", "135790"));
        assertEquals("PIN must be 6 digits.", check("13579", "13579"));
        // The length passes here, so the same-digit rule is the one that refuses it.
        assertEquals("The PIN cannot be all of the same digit.  Please enter a different PIN.", check("777777", "777777"));
    }

    @Test
    public void sequencesCountZeroAsTenAtTheEnds() {
        String sequential = "The PIN cannot be sequential. Please enter a different PIN.";
        // 0 counts as ten after 9 (567890, 098765) and as zero before 1 (543210, 012345). Runs
        // either way are refused.
        assertEquals(sequential, check("567890", "567890"));
        assertEquals(sequential, check("098765", "098765"));
        assertEquals(sequential, check("543210", "543210"));
        assertEquals(sequential, check("012345", "012345"));
        // A single break in the step, 6 to 7 instead of 6 to 6, is enough to pass.
        assertEquals("no errors", check("123457", "123457"));
    }

    @Test
    public void aGoodPinMustBeConfirmed() {
        // Confirmation is compared only after the PIN itself passes the rules.
        assertEquals("PINs don't match.", check("135790", "135791"));
        assertEquals("no errors", check("135790", "135790"));
    }
}
