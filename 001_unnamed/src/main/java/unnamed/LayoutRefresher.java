package unnamed;

// This class applies a layout update and lays out each component (hide runs its pending layout).
public final class LayoutRefresher extends Task
{
    protected LayoutRefresher()
    {
    }

    /**
     * The layout is updated before the items are laid out. Refresh runs once, after every item is
     * laid out.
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
