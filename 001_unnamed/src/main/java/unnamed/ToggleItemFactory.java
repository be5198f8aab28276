/*
 * Keeps the four collaborators given to its constructor and builds a new ToggleItem from them on
 * each createHandler call, taking the navigator from dataSource at that moment.
 */
package unnamed;

public final class ToggleItemFactory {
	public NavigationController dataSource;
	public WidgetFactory context;
	public BundleLoader sourceModel;
	public PackedNumberCodec settings;

	public ToggleItemFactory(WidgetFactory context, BundleLoader sourceModel, NavigationController dataSource, PackedNumberCodec settings) {
		this.context = context;
		this.sourceModel = sourceModel;
		this.dataSource = dataSource;
		this.settings = settings;
	}

	public final Executable createHandler(DataListener callback) {
		return new ToggleItem(dataSource.getNavigator(), sourceModel, context, dataSource, callback);
	}
}
