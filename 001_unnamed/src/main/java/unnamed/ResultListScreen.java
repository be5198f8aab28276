package unnamed;

public class ResultListScreen extends AbstractWidget
    implements ScrollableItem
{

    /**
     * Starts hidden with selectedIndex 1. One layout rule is created lazily and shared through the
     * painter set.
     */
    public ResultListScreen(int i, Window viewcontext)
    {
        super(i, viewcontext);
        focusable = false;
        selectedIndex = 1;
        PainterSet painters = viewcontext.getPainters();
        if(painters.borderPainter == null)
        {
            painters.borderPainter = new DirectionalLayoutRule();
        }
        setLayoutManager(painters.borderPainter);
    }

    public int selectedIndex;
}
