package unnamed;

/**
 * A page's store of entered values and search state; its events reach the page's onSessionEvent.
 */
public class SessionStore extends AlertEvent {
}
