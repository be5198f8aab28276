package unnamed;

public class ResultListScreen extends AbstractWidget
    implements ScrollableItem
{

    /**
     * Starts hidden with selectedIndex 1. One layout rule is created lazily and shared through the
     * app context.
     */
    public ResultListScreen(int i, Window viewcontext)
    {
        super(i, viewcontext);
        focusable = false;
        selectedIndex = 1;
        PainterSet viewfactory3 = viewcontext.getAppContext();
        if(viewfactory3.borderPainter == null)
        {
            viewfactory3.borderPainter = new DirectionalLayoutRule();
        }
        setLayoutManager(viewfactory3.borderPainter);
    }

    public int selectedIndex;
}
