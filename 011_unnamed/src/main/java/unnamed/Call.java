package unnamed;

/** An asynchronous call; its outcome reaches a {@link ResultCallback}. */
public class Call {
}
