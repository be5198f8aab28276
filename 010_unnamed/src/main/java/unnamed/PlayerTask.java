package unnamed;

import javax.microedition.media.Manager;

/**
 * A spoken prompt to play: the places and text it tells.
 */
public abstract class PlayerTask implements Runnable {
    public Place[] places;
    public String text;

    public PlayerTask(Place[] places, String text) {
        this.places = places;
        this.text = text;
    }

    protected static void tone(int note, int millis, int volume) {
        try {
            Manager.playTone(note, millis, volume);
        } catch (Exception e) {
        }
    }
}
