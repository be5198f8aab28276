package unnamed;

public final class DropdownRenderer extends AbstractListener
{
  private MainScreen buttonItem;

  public DropdownRenderer(WidgetFactory toolbar)
  {
    buttonItem = ((MainScreen)toolbar);
  }

  public final void dispatchUpdate(GraphicsCanvas canvas, boolean isFocused, Item item)
  {
    MenuItem selectItem = (MenuItem)item;
    

    int paintX = selectItem.paddingLeft;
    int paintY = selectItem.paddingTop;
    
    // inner height of the item; the label is indented by it
    int indent = selectItem.height - selectItem.paddingTop - selectItem.paddingBottom;
    

    RouteHost icon = null;
    
    canvas.setFont(item.getFontStyle());

    // Icon types 1 and 2 each choose among four images by checked and visible. Any other type
    // draws no icon and adds no icon width to the label offset.
    if (selectItem.icon.choiceType == 1)
    {
      if (selectItem.checked)
      {
        if (selectItem.isVisible()) {
          icon = FontFactory.create(123, 0);
        } else {
          icon = FontFactory.create(120, 0);
        }
      }
      else if (selectItem.isVisible()) {
        icon = FontFactory.create(122, 0);
      } else {
        icon = FontFactory.create(121, 0);
      }
      canvas.drawImage(icon, paintX, paintY, 20);
    }
    else if (selectItem.icon.choiceType == 2)
    {
      if (selectItem.checked)
      {
        if (selectItem.isVisible()) {
          icon = FontFactory.create(127, 0);
        } else {
          icon = FontFactory.create(124, 0);
        }
      }
      else if (selectItem.isVisible()) {
        icon = FontFactory.create(126, 0);
      } else {
        icon = FontFactory.create(125, 0);
      }
      canvas.drawImage(icon, paintX, paintY, 20);
    }

    int labelX = paintX;
    

    // Label x is the left inset plus inner height plus gap, plus icon size when one was drawn;
    // the item paints with the origin at its own position, so its insets place the icon and label.
    labelX += indent + Config.defaults.gap;
    

    if (icon != null) {
      labelX += icon.getSize();
    }

    canvas.drawString(selectItem.label, labelX, selectItem.paddingTop, 20);
    
    if (selectItem.isVisible()) {
      // Visible items also get a marker at Config.defaults.iconX, lowered by half the font height.
      canvas.drawImage(FontFactory.create(46, 0), Config.defaults.iconX, paintY + canvas.getFont().getHeight() / 2, 6);
    }
  }


  /**
   * Font comes from segment 4 of the toolbar screen. Left and right padding come from Config.
   */
  public final void configure(Item item)
  {
    item.setFontStyle(buttonItem.getSegment(4));
    item.setBounds(Config.defaults.padLeft, 0, Config.defaults.padRight, 0);
  }


  /**
   * Height is one font line plus both vertical insets. Width stretches via Integer.MAX_VALUE.
   */
  public final void onBind(Item item)
  {
    item.setHeight(item.getFontStyle().getHeight() + item.getBorderRight() + item.getBorderBottom());
    item.setWidth(Integer.MAX_VALUE);
  }
}
