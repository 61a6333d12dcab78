/*
 * Boots the game MIDlet in MicroEmulator's headless host on a daemon thread, then reaches into the
 * running MIDlet through MIDletBridge. launch starts the host only if no MIDlet is running, so
 * every test class in the JVM shares one MIDlet and its state. game builds on launch to get past
 * the splash to the GameCanvas. press and key send input to whatever screen is current. waitFor
 * polls a condition so tests can wait for the emulator's own threads to act.
 */
package unnamed;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.cymedor.piefight.PieMidlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;

/**
 * Starts piefight from piefight.jad in MicroEmulator's headless device, once per JVM, and drives it
 * as a user would: through the shown screen's commands and the keypad.
 */
public class Phone {

    public static void launch() {
        // A null access means no MIDlet is running yet; otherwise the one already running is
        // reused.
        if (MIDletBridge.getMIDletAccess() == null) {
            Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
                    "--propertiesjad", "piefight.jad", PieMidlet.class.getName()}));
            // As a daemon, the host thread does not keep the JVM alive once the tests are done.
            host.setDaemon(true);
            host.start();
            // Headless.main runs on its own thread, so this polls until the access, the display
            // and a current screen all exist; the access is checked first because display()
            // dereferences it.
            waitFor("the MIDlet shows a screen",
                    () -> MIDletBridge.getMIDletAccess() != null && display() != null && display().getCurrent() != null);
        }
    }

    /** Launches the MIDlet and presses Next on the splash, unless that was done already. */
    public static GameCanvas game() {
        launch();
        // If a previous test already reached the canvas, Next must not be pressed, since the
        // canvas offers Exit and no Next and press would fail.
        if (!(display().getCurrent() instanceof GameCanvas)) {
            press("Next");
            waitFor("the game canvas", () -> display().getCurrent() instanceof GameCanvas);
        }
        return (GameCanvas) display().getCurrent();
    }

    public static DisplayAccess display() {
        // Throws NullPointerException before launch or after the MIDlet has ended, when
        // getMIDletAccess returns null.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static PieMidlet midlet() {
        return (PieMidlet) MIDletBridge.getMIDletAccess().midlet;
    }

    /** The command of the shown screen with that label, or null. */
    public static Command command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            // The first match wins, and labels must match exactly, including case.
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    public static void press(String label) {
        // The screen is captured before the lookup so the command is dispatched to the displayable
        // it was found on.
        Displayable shown = display().getCurrent();
        Command c = command(label);
        // A missing command fails the test, naming the label and the screen, instead of passing
        // null on.
        assertTrue(label + " on " + shown, c != null);
        display().commandAction(c, shown);
    }

    public static void key(char digit) {
        // The char widens to its code, so '1' is 49, which is the MIDP key code for the 1 key.
        display().keyPressed(digit);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The condition is polled every 20 ms for up to 30 seconds; an assertion thrown inside the
        // condition stops the wait at once.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
