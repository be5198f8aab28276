package unnamed;

public final class ChoiceEntry extends Entry
{
	public String text;
	public int value;
	public int[] values;

	public ChoiceEntry(TokenReader in) {
		super(in);
		this.text = in.readString();
		this.value = in.readInt();

		// Parse multiple values.
		int size = in.readInt();
		// A negative count reads no values.
		if (size < 0) {
			size = 0;
		}
		// Grow the array as values arrive rather than trusting the count up front.
		int[] buf = new int[Math.min(size, 8)];
		for (int i = 0; i < size; i++) {
			if (i == buf.length) {
				int grown = (buf.length > size / 2) ? size : buf.length * 2;
				int[] next = new int[grown];
				System.arraycopy(buf, 0, next, 0, i);
				buf = next;
			}
			buf[i] = in.readInt();
		}
		this.values = buf;
	}

    public final void setKind(int value) {
	    this.mode = value;
    }

}
