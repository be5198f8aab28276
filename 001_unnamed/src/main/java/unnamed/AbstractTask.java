/*
 * Base for executable tasks that hold a priority, a bundle loader and a widget factory; subclasses
 * supply execute.
 */
package unnamed;

public abstract class AbstractTask implements Executable {
    public int priority;
    public WidgetFactory host;
    public BundleLoader resources;

    public AbstractTask(int n, BundleLoader bundleLoader, WidgetFactory widgetFactory) {
        this.priority = n;
        this.host = widgetFactory;
        this.resources = bundleLoader;
    }

    public abstract void execute();
}
