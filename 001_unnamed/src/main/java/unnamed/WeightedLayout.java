/*
 * Lays out its items side by side by splitting its width according to weights, and passes one
 * event value on to a chosen child. update sizes every item except the last from the weights and
 * gives the last item the remaining width. Border settings are copied down to the items present at
 * the time of the call. Painting happens only when the container is dirty or painting is forced,
 * and invalidate and reset give each child a square size taken from the measured height.
 */
package unnamed;

// This type represents a weighted layout item.
public final class WeightedLayout extends AbstractContainer
{
    int[] weights;
    
    int weightMode;
    
    /**
     * -1 means no child receives forwarded events.
     */
    int selectedIndex3 = -1;
    
    public RouteHost pinned;
    
    public WeightedLayout(int id, WidgetFactory locator)
    {
        super(id, (Window) locator);
        setBorder(0);
    }
    
    public final void update()
    {
        int[] weights = this.weights;
        int weightMode = this.weightMode;
        if ((weights != null) && (weights.length > 0))
        {
            int total = width - getBorderTop() - getBorderLeft();
            int x = getBorderTop();
            int space = getPadding();
            int i = 0;
            // Mode 1 reads the weights as percentages of the free width.
            for (i = 0;i < weights.length - 1; i++)
            {
                // Example with width 200, zero borders, padding 4, mode 1 and weights {30, 70}:
                // item 0 gets 200*30/100-4 = 56 and x becomes 60, so the last item gets 140. The
                // last weight is never read.
                int w = (weightMode == 1) ? (total * weights[i] / 100 - space) : weights[i];
                getItem(i).setWidth(w);
                x += w + space;
            }
            int remaining = total - x;
            getItem(i).setWidth(remaining);
        }
    }
    
    public final void setBorder(int border)
    {
        super.setBorder(border);
        for (int i = 0; i < getItemCount(); i++)
        {
            getItem(i).setBorder(border);
        }
    }
    
    public final boolean handleEvent(ActionEvent event)
    {
        boolean used = super.handleEvent(event);
        if (used)
        {
            return used;
        }
        
        // Only events that the superclass leaves unused and whose value is 52 reach the selected
        // child; the child's own result is not returned.
        if (event.value != 52)
        {
            return used;
        }
        
        if ((selectedIndex3 >= 0) && (selectedIndex3 < getItemCount()))
        {
            getItem(selectedIndex3).handleEvent(event);
        }
        return used;
    }
    
    public final void clearItems()
    {
        needsRedraw = true;
        super.clearItems();
    }
    
    public final void paintTo(GraphicsCanvas canvas, boolean force)
    {
        if (dirty || force)
        {
            markAllDirty();
            super.paintTo(canvas, force);
        }
    }
    
    public final void invalidate()
    {
        super.invalidate();
        for (int i = 0; i < getItemCount(); i++)
        {
            Item item = getItem(i);
            // Width and height are both set to the measured height.
            item.setSize(measureHeight(true), measureHeight(true));
        }
    }
    
    public final void reset()
    {
        super.reset();
        for (int i = 0; i < getItemCount(); i++)
        {
            Item item = getItem(i);
            item.setSize(measureHeight(false), measureHeight(false));
        }
    }
    
    public final RouteHost getImage(boolean pinned)
    {
        if (pinned)
        {
            return this.pinned;
        }
        else
        {
            return null;
        }
    }
}
