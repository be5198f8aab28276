package unnamed;

public interface TxSession {
    void pack();
    int getWidth();
    int getHeight();
    ToggleState getRequest();
    void setRequest(ToggleState caller);
}
