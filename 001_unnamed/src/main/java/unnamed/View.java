/*
 * Contract for a view that can refresh, report its state and hold an InputListener model.
 */
package unnamed;

public interface View
{
    void refresh();

    int getState();

    void setModel(InputListener model);

    InputListener getModel();
}
