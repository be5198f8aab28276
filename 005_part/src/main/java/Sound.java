import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/** Tones and vibration, each played only while its setting is on; the settings are stored. */
public class Sound {
  public void play(int sound) {
    if (!SystemData.soundEnabled) {
      return;
    }
    try {
      Manager.playTone(60 + sound * 2, 120, 60);
    } catch (Exception e) {
    }
  }

  /** Tones end by themselves: there is no player to stop. */
  public void stop() {
  }

  public void release() {
  }

  public void vibrate(int millis) {
    if (SystemData.vibrationEnabled) {
      try {
        Display.getDisplay(SystemData.midlet).vibrate(millis);
      } catch (Exception e) {
      }
    }
  }

  public void setSoundEnabled(boolean on) {
    SystemData.soundEnabled = on;
    SystemData.store.saveSettings();
  }

  public void setVibrationEnabled(boolean on) {
    SystemData.vibrationEnabled = on;
    SystemData.store.saveSettings();
  }
}
