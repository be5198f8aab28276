package unnamed;

/**
 * The page line of a paged list: "text index/total" with arrows where earlier or later pages
 * exist. Painted by PageBannerRenderer.
 */
public final class PageBanner extends Component {
    public boolean leftArrow;
    public boolean rightArrow;
    public boolean showLevelNum;
    public String text;
    public int extraHeight;
    private int textId;

    public PageBanner(int index, int position, int size, int total, boolean showLevelNum, int textId, int extraHeight) {
        super(false);
        this.showLevelNum = showLevelNum;
        this.textId = textId;
        this.extraHeight = extraHeight;
        ui = new PageBannerRenderer();
        Size size2 = ui.layout(this);
        bounds.set(0, 0, size2.width, size2.height);
        update(position + index, position, size, total);
    }

    /** index is the absolute number of the selected row, position the first row of the page. */
    public final void update(int index, int position, int size, int total) {
        leftArrow = position > 0;
        rightArrow = position + size < total;
        text = AppUtil.getPropertyById(textId);
        if (showLevelNum) {
            text = text + " " + (total == 0 ? 0 : index + 1) + "/" + total;
        }
    }

    public final void refresh() {
        invalidate();
    }
}
