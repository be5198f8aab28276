/*
 * Abstract hook; subclasses implement layout to arrange a given Panel.
 */
package unnamed;

public abstract class LayoutHandler {

    public abstract void layout(Panel panel);
}
