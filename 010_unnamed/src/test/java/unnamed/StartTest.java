package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class StartTest {
    @Test(timeout = 20000)
    public void rootOpensDriveToStartMenu() throws Exception {
        Emulator.start(NavigatorMidlet.class);
        assertTrue(Emulator.screenText(), Emulator.screenText().contains("Drive To"));
        Emulator.key(Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE));
        Emulator.settle();
        System.out.println("SCREEN: " + Emulator.screenText());
    }
}
