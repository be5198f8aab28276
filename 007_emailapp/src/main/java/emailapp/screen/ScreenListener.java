package emailapp.screen;

/** A screen that the store tells when its accounts change. */
public interface ScreenListener {
    void flagRefresh(String name);
}
