package unnamed;

// This class applies a layout update and hides the components.
public final class LayoutRefresher extends Task
{
    protected LayoutRefresher()
    {
    }

    /**
     * The layout is updated before the items are hidden. Refresh runs once, after every item is
     * hidden.
     */
    public final void run(ItemContainer container)
    {
        container.update();
        container.setEditable(false);
        for (int i = 0; i < container.getItemCount(); i++)
        {
            Item item = container.getItem(i);
            item.hide();
        }
        container.refresh();
    }
}
