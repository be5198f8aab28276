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
	public final void stop() {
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
	 * @param execution
	 * @param screen the owning screen
	 */
	public ThreadCommand(CommandCall execution, GameView screen)  {
		// Both values come from the same argument call: the URL string first, then the interval in
		// milliseconds.
		CommandCall args = (CommandCall)execution.next();
		StringValue url = (StringValue)ScriptEngine.parseValue(args);
		targetUrl = url.text;
		NumberValue interval = (NumberValue)ScriptEngine.parseValue(args);
		intervalMs = interval.value;
		this.screen = screen;
	}

	/**
	 * handles start() and stop()
	 * @param execution
	 * @return this command
	 * @throws CommandException
	 */
	public final Function evaluate(CommandCall execution) throws CommandException {
		Function operand = ScriptEngine.parseOperand(execution);
		if (operand instanceof Token && ((Token)operand).isWord()) {
			String name = (String)execution.next();
			if (name.equals("start()")) {
				if (ScriptEngine.isEmptyCall((CommandCall)execution.next())) {
					// running is set before the thread starts, so the loop does not exit at once.
					running = true;
					loop = new Thread(this);
					loop.start();
				}
			} else if (name.equals("stop()")) {
				if (ScriptEngine.isEmptyCall((CommandCall)execution.next())) {
					running = false;
					return this;
				}
			}
		}
		return this;
	}
}
