package unnamed;

/**
 * The one stack of views on the display; ScreenStack is the stack that Window.createLayer makes.
 */
public interface EntryList {

    void add(Displayable2 view);

    Displayable2 first();

    Displayable2 last();

    void clear();

    void remove(Displayable2 view);

    Displayable2 current();

    void insert(Displayable2 view);

    int size();

    Object pop();
}
