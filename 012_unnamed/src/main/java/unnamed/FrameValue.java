package unnamed;

/**
 * A widget's box seen from a script: node.text (etc.) where the node holds it; height in pixels.
 */
public final class FrameValue extends ScriptObject {

	private Frame frame;

	public FrameValue(Frame frame) {
		this.frame = frame;
	}

	public final Object stringValue() {
		return toString();
	}

	public final Function evaluate(CommandCall stream) throws CommandException {
		Function next = ScriptEngine.parseOperand(stream);
		if (next instanceof Token && ((Token) next).isWord() && "height".equals(stream.pop()))
			return new NumberValue(frame.getInnerHeight()).evaluate(stream);
		return this;
	}
}
