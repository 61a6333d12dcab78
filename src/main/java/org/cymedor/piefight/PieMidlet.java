package org.cymedor.piefight;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ImageLoader;

/**
 * MIDlet that shows a splash form first, then the game canvas. It handles commands from both
 * screens.
 */
public class PieMidlet extends MIDlet implements CommandListener {

    private final String appName = "piefight";
    private final String nullPlaceholder = "(null)";
    private Command exitCommand; // The exit command
    private Command startCommand; // Leaves the splash screen
    private Command nextLevelCommand = null; // Starts the next level
    private boolean nextEnabled = false;
    private String appVersion; // The version number of the application
    private boolean gameShown = false;
    private boolean introDone = false;

    private Display display; // The display for this MIDlet
    private GameCanvas gameCanvas;   // The game displayable
    public int imageCount;
    public Image splashImage = null;
    public ImageItem splashItem = null;
    public Form splashForm = null;

    public PieMidlet() {
        try {
            // A missing property or an exception both fall back to the placeholder, so appVersion
            // is never null.
            appVersion = getAppProperty("MIDlet-Version");
        }
        catch (NullPointerException e) {
            appVersion = nullPlaceholder;
        }
        if (appVersion == null) {
            appVersion = nullPlaceholder;
        }

        try {
            // IMAGES sets how many cells and number keys the game uses. A missing or non-numeric
            // value falls back to 6.
            imageCount = Integer.parseInt(getAppProperty("IMAGES"));
        }
        catch (NumberFormatException e) {
            imageCount = 6;
        }
        catch (NullPointerException e) {
            // Use default numeric value
            imageCount = 6;
        }


        // Create commands
        exitCommand = new Command("Exit", Command.EXIT, 1);
        startCommand = new Command("Next", Command.OK, 1);
        // This has the same label as startCommand but is a separate object. commandAction tells
        // the two apart by identity, not by label.
        nextLevelCommand = new Command("Next", Command.OK, 1);
    }

    /**
     * This runs at launch, on every resume, and from commandAction after the splash. introDone and
     * gameShown keep it from building a second splash or a second canvas.
     */
    public void startApp() {

        if (display == null) {
            display = Display.getDisplay(this);
        }

        // Show the splash screen first
		if (! introDone) {
		
			// If loading fails, splashImage stays null and the form is shown with no picture, only
			// the Next command.
			try {
				splashImage = ImageLoader.load("/ss.png");
			}catch (Exception e) {
				
			}

			ImageItem item = new ImageItem(null,splashImage,ImageItem.LAYOUT_CENTER,null);
			Form form = new Form(null);
			form.append(item);

			// Add start command to the Form
			form.addCommand(startCommand);
			// Set the command listener on the Form
			form.setCommandListener(this);
			// Show the splash Form
			display.setCurrent(form); 

		}else
		if (!	gameShown )
				showGame();

		
    }

    /**
     * Splash references are dropped and a collection is requested before the canvas loads its own
     * images. gameShown stops later startApp calls from repeating this.
     */
    public void showGame() {	
		
        splashForm = null;
        splashItem = null;
        splashImage = null;
        System.gc();
        gameCanvas = new GameCanvas(this);

        // Add exit command to the Canvas
        gameCanvas.addCommand(exitCommand);
        // Set the command listener on the Canvas
        gameCanvas.setCommandListener(this);
        // Set the game displayable
        display.setCurrent(gameCanvas);
		gameShown = true;		
    }

    /**
     * paintResult calls this on every repaint of the result screen. The flag makes sure the
     * command is added only once.
     */
    public void enableNext() {
        if (!nextEnabled) {
            nextEnabled = true;
            gameCanvas.addCommand(nextLevelCommand);
        }
    }

    /**
     * Only the flag is cleared here. The command itself was already removed in commandAction.
     */
    public void disableNext() {
        nextEnabled = false;
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
		
		// Resetting gameShown makes the startApp call below reach showGame.
		if (c == startCommand) {
            introDone = true;
            gameShown = false;
			startApp();
        }


        // nextEnabled makes a second press after disableNext do nothing. The canvas starts the
        // level on its next paint, once phase is 2.
        if (c == nextLevelCommand && nextEnabled) {
            gameCanvas.removeCommand(nextLevelCommand);
            gameCanvas.requestLevelStart();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        // Process Exit command
        if (c == exitCommand) {
            exitApp();
        }
        System.gc();
    }

    public void exitApp() {
        // Destroy the MIDLet
        destroyApp(true);
        notifyDestroyed();
    }
}
