package unnamed;

/** Repeatedly queues itself on the TaskQueue at a fixed interval while running.
 */
public final class ThreadCommand extends BaseCommand implements Runnable {
	
	private boolean running;
	private volatile Thread loop;
	public GameView screen;
	private String targetUrl;
	private int intervalMs;
	
	/**
	 * opens the target URL while running
	 */
	public final void openTargetUrl() {
		if (running)
			Device.platformRequest(targetUrl);
	}
	
	/**
	 * @return String value of this command
	 */
	public final Object describe() {
		return toString();
	}
	
	/**
	 * Stops the thread
	 */
	public final void stop2() {
		running = false;
	}

	/**
	 * runnable started by start()
	 */
	public final void run() {
		// Each pass enqueues this command, then waits intervalMs. The sleep is in finally, so it
		// runs even when enqueue throws, though the exception still ends the thread. Interrupts
		// are ignored.
		while (running && Thread.currentThread() == loop) {
			try {
				TaskQueue.getInstance().enqueue(this);
			} finally {
				try {
					Thread.sleep(intervalMs);
				} catch (Exception ex) {}
			}
		}
	}

	/**
	 * Creates a new command from a target URL and an interval argument
	 * 
	 * @param ek1
	 * @param screen the owning screen
	 */
	public ThreadCommand(CommandCall ek1, GameView screen)  {
		// Both values come from the same argument call: the URL string first, then the interval in
		// milliseconds.
		CommandCall ek2 = (CommandCall)ek1.next();
		StringValue s1 = (StringValue)ScriptEngine.parseValue(ek2);
		targetUrl = s1.text;
		NumberValue bw1 = (NumberValue)ScriptEngine.parseValue(ek2);
		intervalMs = bw1.value;
		this.screen = screen;
	}

	/**
	 * handles start() and stop()
	 * @param ek1
	 * @return this command
	 * @throws CommandException
	 */
	public final Function evaluate(CommandCall ek1) throws CommandException {
		Function wn1 = ScriptEngine.parseOperand(ek1);
		if (wn1 instanceof KeyCode && ((KeyCode)wn1).isWord()) {
			String name = (String)ek1.next();
			if (name.equals("start()")) {
				if (ScriptEngine.isEmptyCall((CommandCall)ek1.next())) {
					// running is set before the thread starts, so the loop does not exit at once.
					running = true;
					loop = new Thread(this);
					loop.start();
				}
			} else if (name.equals("stop()")) {
				if (ScriptEngine.isEmptyCall((CommandCall)ek1.next())) {
					running = false;
					return this;
				}
			}
		}
		return this;
	}
}
