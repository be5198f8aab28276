package unnamed;

/**
 * One page of a profile section: its entries in a list with the page line. Left and right fetch
 * the page before or after (request 13), open (select) shows the entry: the stats of an own
 * picture (kind -1) or the picture itself. An editable section offers Edit.
 */
public final class SectionScreen extends FormScreen implements MessageListener {
    private MenuSection section;
    private String titleText;
    private boolean editable;

    public SectionScreen(String title, MenuSection section, boolean editable, boolean own) {
        this.section = section;
        this.editable = editable;
        titleText = title;
        addDivider(ItemFactory.getCancelId(), 4, 1);
        setTitle(title, Resources.getFont("Font.smallWhite"), true);
        if (section.size() > 0) {
            setList(section, new ListCellRenderer(section), 0);
            list.listener = this;
            if (editable) {
                addCommandKey(163, 65670);
            }
        } else {
            addHeading(AppUtil.getPropertyById(214));
        }
        setBanner(0, section.position, section.size(), section.total, 212, true);
        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(int id, Object args) {
        switch (id) {
            case 65540:
            case 65541:
                int start = id == 65540 ? section.getPrevPageIndex() : section.getNextPageIndex();
                if (start != section.position) {
                    RequestFactory.requestProfileList(section.kind, start, false, this, null);
                }
                return true;
            case 65543:
                Display.close(this);
                return true;
            case 65551:
                banner.update(section.position + list.selectedIndex, section.position, section.size(), section.total);
                banner.refresh();
                return true;
            case 65552:
                Entry entry = (Entry) list.getSelectedItem();
                if (section.isHeader()) {
                    Display.push(new InfoScreen((ChoiceEntry) entry));
                } else {
                    Display.push(new ItemScreen(entry, 0, 0, false));
                }
                return true;
            case 65670:
                AppController app = (AppController) AppBase.instance;
                Display.push(new EntryEditScreen((ChoiceEntry) list.getSelectedItem(), app.categories()));
                return true;
            default:
                return false;
        }
    }

    /** Reply 13 is the new page; this screen gives way to one that shows it. */
    public final void onMessage(int id, TokenReader reader) {
        MenuSection page = new MenuSection(section.kind, reader);
        Display.close(this);
        Display.show(new SectionScreen(titleText, page, editable, false));
    }
}
