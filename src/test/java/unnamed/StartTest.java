/*
 * Walks the MIDlet from launch to exit in name order, since the tests share one emulator. a sees
 * the splash, b enters the game, c pauses and resumes, and z exits last so no test in this class
 * runs after the MIDlet ends. The canvas is sized against IMAGES in piefight.jad, and per-cell
 * frames show whether the timer is moving.
 */
package unnamed;

import java.io.FileInputStream;
import java.util.Properties;

import javax.microedition.lcdui.Form;

import org.cymedor.piefight.PieMidlet;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The MIDlet's life in one emulator, in the order a user goes through it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_launchShowsSplashWithNext() {
        Phone.launch();
        // The splash is a Form that offers Next and not Exit.
        assertTrue(Phone.display().getCurrent() instanceof Form);
        assertNotNull(Phone.command("Next"));
        assertNull(Phone.command("Exit"));
    }

    @Test
    public void b_nextOpensGameSizedByImagesProperty() throws Exception {
        Properties jad = new Properties();
        // This is the same jad the host was started with, read here to get IMAGES on its own.
        try (FileInputStream in = new FileInputStream("piefight.jad")) {
            jad.load(in);
        }
        int images = Integer.parseInt(jad.getProperty("IMAGES"));

        GameCanvas canvas = Phone.game();
        assertNotNull(Phone.command("Exit"));
        assertNull(Phone.command("Next"));
        assertEquals(images, canvas.keyCount);
        assertEquals(images, canvas.grid.cells.length);
        // For example, IMAGES of 9 gives 8 slots and IMAGES of 4 gives 5.
        assertEquals(Math.max(images - 1, 5), canvas.meterSlots);
        assertEquals(canvas.meterSlots, canvas.meterFill);
    }

    @Test
    public void c_pauseAndResumeKeepOneCanvasAndFreezeHiddenCells() throws Exception {
        GameCanvas canvas = Phone.game();
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        Form other = new Form("call");
        // Pausing and then showing another Form imitates an incoming call; the canvas must be
        // hidden before frames are sampled.
        access.pauseApp();
        Phone.display().setCurrent(other);
        Phone.waitFor("the canvas hidden", () -> !canvas.isShowing());
        // Two ticks first let any tick already under way settle before the snapshot; four more
        // must then leave the frames unchanged.
        waitTicks(canvas, 2);
        String frozen = frames(canvas);
        waitTicks(canvas, 4);
        assertEquals(frozen, frames(canvas));

        Object timer = canvas.timer;
        // After startApp the other form is still current and the timer object is the same one.
        access.startApp();
        assertSame(other, Phone.display().getCurrent());
        Phone.display().setCurrent(canvas);
        Phone.waitFor("the canvas shown", canvas::isShowing);
        // Once the canvas is shown again, changing frames show that the same timer is driving the
        // cells.
        Phone.waitFor("the cells moving again", () -> !frozen.equals(frames(canvas)));
        assertSame(canvas, Phone.display().getCurrent());
        assertSame(timer, canvas.timer);
    }

    @Test
    public void z_exitEndsMidlet() {
        Phone.game();
        Phone.press("Exit");
        // The MIDlet is gone when there is no access at all or the running MIDlet is no longer a
        // PieMidlet.
        Phone.waitFor("the MIDlet gone", () -> MIDletBridge.getMIDletAccess() == null
                || !(MIDletBridge.getMIDletAccess().midlet instanceof PieMidlet));
    }

    private static String frames(GameCanvas canvas) {
        StringBuilder s = new StringBuilder();
        for (Cell cell : canvas.grid.cells) {
            s.append(cell.getState()).append(':').append(cell.getFrameValue()).append(' ');
        }
        return s.toString();
    }

    /** Waits until the game's timer has run the given number of times more. */
    private static void waitTicks(GameCanvas canvas, int ticks) {
        // scheduledExecutionTime is the grid task's most recent scheduled run. Adding 150 ms per
        // tick and waiting to pass that mark means that many further runs have happened.
        long until = canvas.grid.scheduledExecutionTime() + ticks * 150L;
        Phone.waitFor(ticks + " ticks", () -> canvas.grid.scheduledExecutionTime() >= until);
    }
}
