/*
 * Builds a form screen from parts added as children with a ValueFlag: a title, an optional
 * divider, a page banner and content panels that are wrapped in a bordered ScrollPanel and given
 * focus. The input and list fields keep the last text field and list created, so validateInput
 * works only after addInput has set input.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen with a title, a banner and scrollable content panels.
 */
public class FormScreen extends ScreenWithCommandBar
{
	public ParentRef title;

	public PageBanner banner;
	public ScrollList list;
	public TextField input;
	public boolean loaded;
	public boolean suppressFocus;

	public final void addDivider(int id, int style, int size) {
		// Only on screens that are tall enough.
		if (bounds.height >= 112) {
			// Screens whose bounds are under 112 high get no divider at all, so callers cannot
			// count on it being there.
			add(new BannerItem(id, 23, style, size), new ValueFlag(1));
		}
	}

	public final void setBanner(int page, int leftArrow, int rightArrow, int totalPages, int pageSize, boolean showLevelNum) {
		this.banner = new PageBanner(page, leftArrow, rightArrow, totalPages, showLevelNum, pageSize, 2);
		add(banner, new ValueFlag(1));
	}

	public final void setTitle(String text, BitmapFont font, boolean wrap) {
		this.title = new ParentRef(text, font, 1, wrap);
		this.title.setPadding(0, 2, 0, 2);
		this.title.setTextColor(Resources.getColor(21));
		this.title.background = Resources.getColor(22);
		add(this.title, new ValueFlag(1));
	}

	public final void setList(Vector items, Cell cell, int selectionMode) {
		this.list = new ScrollList(items, cell);
		addPanel(this.list);
		this.list.selectionMode = selectionMode;
	}

	public final void setList(Vector items, Cell cell) {
		setList(items, cell, 2);
	}

	public final void addText(String text, BitmapFont font) {
		ParentRef ref = new ParentRef(text, font, 0, true);
		ref.setPadding(1, 0, 1, 0);
		addPanel(ref);
	}

	public final void addHeading(String text) {
		addText(text, Resources.getFont("Font.smallWhite"));
	}

	public final void addImage(GlyphSheet img, int imagePos, String text, int textAlign) {
		Panel panel = new Panel();
		panel.setLayout(new VerticalLayout(0, 0));
		panel.setBackground(new Spacer(2, 2, 2, 2));
		panel.add(new IconItem(img, new Spacer(1, 1, 1, 1)), new ValueFlag(imagePos));
		panel.add(new ParentRef(text, Resources.getFont("Font.smallWhite"), textAlign, true), new ValueFlag(textAlign, true));
		addPanel(panel);
	}

	public final void addInput(String title, String value, int kind, int flags, int format, int maxLength) {
		Panel panel = new Panel();
		if (title != null) {
			panel.add(new ParentRef(title, Resources.getFont("Font.smallWhite"), 0, true));
		}
		this.input = new TextField(value, 0, kind, flags, format, maxLength);
		panel.add(this.input);
		// The field takes focus inside its own panel, and addPanel then focuses the wrapping
		// scroll panel on the screen.
		panel.setFocus(this.input);

		addPanel(panel);
	}

	public final void addPanel(Component component) {
		ScrollPanel panel = new ScrollPanel(component, 0);
		panel.setBackground(new Spacer(1, 1, 1, 1));
		add(panel, new ValueFlag(0, true));
		// Each call moves screen focus to the newest panel, so the last content added is the one
		// focused.
		setFocus(panel);
	}

	/**
	 * Focuses the content, adding it first when it is not a child yet.
	 */
	public final void setContent(Component content) {
		// The index check keeps a component that is already a child from being added twice.
		if (indexOf(content) < 0) {
			add(content, new ValueFlag(0, true));
		}
		setFocus(content);
	}

	public boolean handleCommand(int commandKey, Object source) {
		return false;
	}

	public final boolean validateInput() {
		// A non-null message means the text is invalid; the message is shown as a notice and false
		// is returned.
		String error = this.input.validate();
		if (error != null) {
			NoticeScreen.showNotice(error);
			return false;
		}
		return true;
	}

	public void paint(Graphics g) {
		// The background is painted first so the children painted by the superclass land on top of
		// it.
		paintBackground(g);
		super.paint(g);
	}

}
