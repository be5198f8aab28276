/*
 * A detail screen whose secondary layer holds three items in order: a text widget, a header
 * container (background, title, subtitle), and a two-column ResultsPanel. draw appends rows to the
 * panel, each made of a bitmap and a text. setAddressLines rebuilds the header with the joined
 * address and a "View On Map" button.
 */
package unnamed;

public final class LocationDetailScreen extends FixedContentScreen implements TxChannel {
   public ResultsPanel menu;
   private RichTextLayout mapIcon;
   private ItemContainer container;
   ScrollingText titleLabel;
   ScrollingText subtitleLabel;
   public TextWidget layout = new TextWidget(0, ((GameScreenCanvas) this).gameContext);

   public LocationDetailScreen(int action, WidgetFactory ui) {
      super(0, new MenuView((Window)ui, ui.getStyle()),
       (Window)ui);
      getSecondaryLayer().addItem(layout);

      mapIcon = new RichTextLayout(ui);

      container = ui.getCache(0);
      Item background = ui.getSprite(1);
      container.addItem(background);
      titleLabel = ui.createHit("", 1);
      titleLabel.setFontStyle(ui.getSegment(4));
      titleLabel.setWidth(Integer.MAX_VALUE);
      titleLabel.setFocusable(false);
      titleLabel.setSize(Config.defaults.lineHeight, Config.defaults.lineHeight);
      titleLabel.setBounds(Config.defaults.titleIndent, titleLabel.getWidth(),
       titleLabel.getHeight(), titleLabel.getContentHeight());
      container.addItem(titleLabel);

      subtitleLabel = ui.createHit("  ", 2);
      subtitleLabel.setFontStyle(ui.getSegment(4));
      subtitleLabel.setSize(Config.defaults.lineHeight, Config.defaults.lineHeight);
      subtitleLabel.setFocusable(false);
      container.addItem(subtitleLabel);
      getSecondaryLayer().addItem((Item) container);
      // The first column width comes from Config.defaults.iconColumnWidth, and the second is 100.
      int widths[] = {
      Config.defaults.iconColumnWidth, 100
      };
      menu = new ResultsPanel(widths, 2, false, 5, ui);
      menu.setSize(Config.defaults.listWidth, -1);
      menu.wrapAround = false;
      getSecondaryLayer().addItem((Item) menu);
      // The layer now holds layout at index 0, the header container at 1 and the menu at 2, so
      // this focuses the results panel.
      getSecondaryLayer().setSelectedIndex(2);
   }

   public final void draw(RouteHost image, String state) {
      Item data[] = {
       ((GameScreenCanvas) this).gameContext.createBitmap(1, image),
       new TextItem(state, Config.defaults.labelWidth, ((GameScreenCanvas) this).gameContext)
      };
      data[1].setFocusable(true);
      data[1].setSize(16777215, 16777215);
      data[1].setSize(-1, -16777216);
      data[1].setBounds(Config.defaults.labelIndent, 0, 0, 0);
      Item pair = menu.addRow(data);
      pair.setBounds(0, 0, Config.defaults.rowPadding, Config.defaults.rowPadding);
      // The check runs after addRow, so rows for which itemCount is then odd are given the fixed
      // height rowHeight.
      if(menu.itemCount % 2 == 1) {
         pair.setSize(pair.measureWidth(true), Config.defaults.rowHeight);
      }
   }

   /**
    * The header is cleared and refilled with title, button and subtitle. The background item added
    * by the constructor is not put back.
    */
   public final void setAddressLines(String lines[]) {
      Item button = ((MainScreen) ((GameScreenCanvas) this).gameContext).createInputField("View On Map",
       0);
      button.setFontStyle(((GameScreenCanvas) this).gameContext.getSegment(4));
      button.setBounds(0, Config.defaults.buttonMargin, 0, 0);
      button.setSize(button.measureWidth(true),
       Config.defaults.lineHeight);

      container.clearItems();
      container.addItem(titleLabel);
      container.addItem(button);
      container.addItem(subtitleLabel);
      String displayName = "";
      // Every line is followed by a space. For example, {"1 Main St", "Springfield"} becomes "1
      // Main St Springfield ".
      for(int i = 0; i < lines.length; i++) {
         displayName += lines[i] + " ";
      }
      titleLabel.setText(displayName);

      // The button's group-1 command is MAP with code 603.
      button.setItems(new CommandEntry[] {
       ((GameScreenCanvas) this).gameContext.createLabel(603, "MAP",
       2)
      }, 1);
   }
}
