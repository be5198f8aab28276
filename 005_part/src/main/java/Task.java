/** A command that becomes due a number of milliseconds of game time after it is made. */
public class Task {
  private final int command;
  private final long due;

  public Task(int command, int millis) {
    this.command = command;
    this.due = SystemData.currentTime + millis;
  }

  public boolean isDue(long now) {
    return now >= due;
  }

  public int getCommand() {
    return command;
  }
}
