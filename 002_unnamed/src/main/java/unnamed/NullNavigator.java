/*
 * Navigator whose callbacks all do nothing, used as AudioThread's default listener. The
 * ConstructorToken argument is ignored, so null is accepted.
 */
package unnamed;

public final class NullNavigator implements Navigator {
    private NullNavigator() {
    }
     
    public final void cancel() {
    }

    public final void scrollUp(long mediatime) {
    }
    
    public final void scrollDown(long mediatime) {
    } 
   
    public final void confirm() {
    }
    
    public final void onSearch(String text) {
    }

    public NullNavigator(ConstructorToken token) {
        this();
    }
}
