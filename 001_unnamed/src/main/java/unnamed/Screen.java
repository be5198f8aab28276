/*
 * Declares what a screen offers: its size and its active, selected and visibility state; showing,
 * hiding, refreshing, dismissing and finishing; its body and title containers, focused item and
 * command entries by location; and key and event handling.
 */
package unnamed;

public interface Screen extends View {

    public int getWidth();
    public int getHeight();
    public boolean isActive();
    public void show();
    public void hide();
    public void refresh();
    public boolean hasStackChanged();

    public ItemContainer getBodyContainer();
    public ItemContainer getTitleContainer();
    public Item getListenerRef();
    public CommandEntry[] getEntries(int location);
    public Item getFocusedItem();
    public boolean handleKey(ActionEvent e);
    public void handleEvent(ActionEvent e);
    public SelectableList getSelectable();
    public void setListener(Item c);
    public void dismiss();
    public void setVisible(boolean visible);
    public void finish();
    public boolean isSelected();
}
