package unnamed;

public interface Observer2 extends ItemContainer4 {
}
