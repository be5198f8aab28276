package unnamed;

/**
 * The one stack of views on the display; ScreenStack is the stack that Window.createLayer makes.
 */
public interface EntryList {

    void add(View view);

    View first();

    View last();

    void clear();

    void remove(View view);

    View current();

    void insert(View view);

    int size();

    Object pop();
}
