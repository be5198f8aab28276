import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lanbedex.midlet.Remix;

import testkit.Emulator;

/** A memory card root that the device lacks stops the startup at the memory card alert. */
public class StartupNoCardTest {
    @Test(timeout = 20000)
    public void missingCardShowsTheMemoryCardAlert() throws Exception {
        File home = Files.createTempDirectory("remix").toFile();
        System.setProperty("user.home", home.getPath());
        Emulator.start(Remix.class, Jad.lines(1, "Mspot-MemoryCardRoot: x/"));
        RemixFlowTest.waitText("Memory Card Error The application requires a memory card");
        assertFalse(new File(home, ".microemulator/filesystem/x").exists());
    }
}
