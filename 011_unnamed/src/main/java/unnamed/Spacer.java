package unnamed;

/** Empty room; a height of -1 is the configured spacing. */
public class Spacer extends Element {
	public Spacer(int height) {
		setSize(-1, height < 0 ? Config.spacing : height);
	}
}
