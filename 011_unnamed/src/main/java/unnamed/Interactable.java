package unnamed;

/** Receives the events of elements: source is the element, src the command or key it sends. */
public interface Interactable {
	void handleEvent(Element source, Object src);
}
