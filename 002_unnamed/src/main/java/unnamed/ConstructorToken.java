package unnamed;

/**
 * Parameter type of NullNavigator's accessible constructor.
 */
public final class ConstructorToken {
}
