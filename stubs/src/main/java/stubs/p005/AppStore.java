/*
 * Stand-in for the phone's app store, where part 005 buys its full version. No purchase can be
 * made here: every answer is unpaid, so the game stays in its trial.
 */
package stubs.p005;

public class AppStore {

    /** Whether the full version of the product is already paid for: never. */
    public boolean isPaid(String product) {
        return false;
    }

    /** Asks to buy the full version of the product; answers whether it is now paid: never. */
    public boolean buy(String product) {
        return false;
    }
}
