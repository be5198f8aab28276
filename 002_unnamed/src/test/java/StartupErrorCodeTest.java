import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lanbedex.midlet.Remix;

import testkit.Emulator;

/** A step that throws names itself in the startup error: here the folders cannot be made (715). */
public class StartupErrorCodeTest {
    @Test(timeout = 20000)
    public void unmakableFolderReportsItsStep() throws Exception {
        File home = Files.createTempDirectory("remix").toFile();
        System.setProperty("user.home", home.getPath());
        File card = new File(home, ".microemulator/filesystem/e");
        card.mkdirs();
        // a plain file where the application folder belongs
        new File(card, "mspot").createNewFile();
        Emulator.start(Remix.class, Jad.lines(1));
        RemixFlowTest.waitText("Startup Error");
        RemixFlowTest.waitText("Error code: 715");
    }
}
