/*
 * Hosts one level of play and its result screen on a MIDP Canvas. The constructor sizes the meter
 * from the MIDlet's image count, builds the CellGrid and applies level 0. showNotify then starts a
 * Timer that runs the grid every 150 ms, and each run repaints. paint switches on phase: 0 draws
 * the grid, meter and counters; 1, set when the targets run out, draws the score; 2, set by
 * requestLevelStart from the MIDlet's next command, draws the score once more and then moves to
 * the next level. Each key press spends a meter slot and strikes a cell, and the meter refills as
 * paints go by.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.cymedor.piefight.PieMidlet;

public class GameCanvas extends Canvas {

    /**
     * Milliseconds between timer runs of the grid, each of which ticks the cells and repaints.
     */
    private static int TICK_INTERVAL = 150;
    private Font font;
    private Font labelFont;
    private int lineHeight;
    public Image backBuffer;
    public Image loseImage;
    public Image winImage;
    public Image midImage;
    public Timer timer;
    public CellGrid grid;
    public int width;
    public int height;
    public boolean visible = false;
    public int meterSlots;
    public int keyCount;
    public int meterFill;
    /**
     * Paints since the last meter refill; registerHit adds 2 to it, so hits bring the next refill
     * closer.
     */
    public int tickCounter = 0;
    public int meterX;
    public int meterY;
    public int meterSpacing;
    public int hitLabelX;
    public int leftLabelX;
    public int labelY;
    public int hits = 0;
    public int targetsLeft;
    public int targetsTotal;
    /**
     * 0 while playing, 1 while showing the result, 2 once the next level has been requested.
     */
    public int phase;
    public int level;
    public int requiredPercent;
    public int difficulty;
    public int refillDelay;
    public PieMidlet midlet;
    public Display display;

    private Image loadImage(String name) throws IOException {
        return Image.createImage(name);
    }

    public GameCanvas(PieMidlet parent) {
        super();
        this.midlet = parent;
        this.display = Display.getDisplay(this.midlet);
        this.width = getWidth();
        this.height = getHeight();
        // This must be set before the grid is built, because CellGrid sizes its cell array from
        // keyCount.
        keyCount = this.midlet.imageCount;
        // Example: the default of 6 images gives 6 keys and 5 meter slots, and fewer than 6 images
        // still gives 5 slots.
        meterSlots = this.midlet.imageCount - 1;
        if (meterSlots < 5) {
            meterSlots = 5;
        }
        try {
            winImage = this.loadImage("/esWin85y.png");
            loseImage = this.loadImage("/esNo85y.png");
            midImage = this.loadImage("/esOK85y.png");
        } catch (IOException ex) {
        }

        // Without platform double buffering, paint draws into this off-screen image and then
        // copies it to the screen in one step.
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(width, height);
        }

        //Init the cells
        grid = new CellGrid(this, width, height);

        //Fonts

        this.font =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        this.lineHeight = font.getHeight()+1;
        labelFont = font;

        //Layout constants

        meterY = height - 10;
        meterX = 2;
        meterSpacing = 10;
        this.setLevel(0);
        hitLabelX = (width / 2) + 20;
        leftLabelX = width - 2;
        // Labels sit 8 pixels below the meter, at height minus 2, with their captions 15 pixels
        // higher.
        labelY = meterY + 8;
    }

    /**
     * This resets hits and refills the meter. refillDelay is the number of paints between meter
     * refills, and difficulty is the maximum number of targets raised at once. Past level 9: level
     * 10 gives 80 targets at 90%. Level 15 gives 100%, which is capped to 95%, and the excess 5 is
     * added to refillDelay, making it 13.
     */
    public void setLevel(int value) {
        hits = 0;
        this.meterFill = meterSlots;
        switch (value) {
            case 0:
                this.targetsLeft = this.targetsTotal = 20;
                this.refillDelay = 8;
                this.requiredPercent = 60;
                this.difficulty = 1;
                break;
            case 1:
                this.targetsLeft = this.targetsTotal = 30;
                this.refillDelay = 10;
                this.requiredPercent = 75;
                this.difficulty = 1;
                break;
            case 2:
                this.targetsLeft = this.targetsTotal = 40;
                this.refillDelay = 7;
                this.requiredPercent = 60;
                this.difficulty = 2;
                break;
            case 3:
                this.targetsLeft = this.targetsTotal = 40;
                this.refillDelay = 9;
                this.requiredPercent = 60;
                this.difficulty = 2;
                break;
            case 4:
                this.targetsLeft = this.targetsTotal = 40;
                this.refillDelay = 9;
                this.requiredPercent = 75;
                this.difficulty = 2;
                break;
            case 5:
                this.targetsLeft = this.targetsTotal = 50;
                this.refillDelay = 8;
                this.requiredPercent = 60;
                this.difficulty = 3;
                break;
            case 6:
                this.targetsLeft = this.targetsTotal = 50;
                this.refillDelay = 8;
                this.requiredPercent = 70;
                this.difficulty = 3;
                break;
            case 7:
                this.targetsLeft = this.targetsTotal = 60;
                this.refillDelay = 8;
                this.requiredPercent = 75;
                this.difficulty = 3;
                break;
            case 8:
                this.targetsLeft = this.targetsTotal = 60;
                this.refillDelay = 9;
                this.requiredPercent = 70;
                this.difficulty = 3;
                break;
            case 9:
                this.targetsLeft = this.targetsTotal = 70;
                this.refillDelay = 8;
                this.requiredPercent = 80;
                this.difficulty = 3;
                break;

            default:
                // Example: level 12 gives 90 targets and 94%, which is under the cap, so
                // refillDelay stays 8.
                this.targetsLeft = this.targetsTotal = 30 + value * 5;
                this.refillDelay = 8;
                this.requiredPercent = 70 + value * 2;
                if (this.requiredPercent > 95) {
                    this.refillDelay += this.requiredPercent - 95;
                    this.requiredPercent = 95;
                }
                this.difficulty = 4;
                break;
        }
    }

    public void keyPressed(int key) {
        // MIDP number keys have consecutive codes from KEY_NUM0, so key 1 gives 1; other keys fall
        // outside 1 to keyCount and are ignored.
        int number = key - KEY_NUM0;
        if (number >= 1 && number <= keyCount) {
            grid.hitCell(number);
        }
    }

    public boolean consumeMeter() {
        if (this.meterFill > 0) {
            this.meterFill--;
            return true;
        } else {
            return false;
        }
    }

    public void showNotify() {
        visible = true;
        // The timer is created only once. Later showNotify calls reuse it, and hideNotify leaves
        // it running, with the grid skipping ticks while hidden but still repainting.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(grid, 0L, GameCanvas.TICK_INTERVAL);
        }
    }

    public void hideNotify() {
        visible = false;
    }

    public boolean isShowing() {
        return visible;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void decrementTargets() {
        this.targetsLeft--;
        // Trace with 20 targets: the twentieth raise leaves 0, which still passes hasTargetsLeft,
        // so one more raise is let through. That call goes to -1, is clamped to 0, and ends the
        // level by setting phase 1.
        if (this.targetsLeft < 0) {
            this.targetsLeft = 0;
            this.phase = 1;
        }
    }

    public boolean hasTargetsLeft() {
        return this.targetsLeft >= 0;
    }

    public void nextLevel() {
        level++;
        // Every cell returns to state 4 before the new level's counters are set.
        this.grid.hideAll();
        setLevel(level);
        System.gc();
    }

    public void registerHit() {
        this.hits++;
        tickCounter += 2;
    }

    public void paintResult(Graphics g) {
        int top = 2;
        int h = 0;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height + 10);

        g.setColor(0x000000);
        g.setFont(font);
        h = lineHeight;

        g.drawString("End Level :" + (level + 1), 0, top + h, Graphics.LEFT | Graphics.BASELINE);
        h += lineHeight;
        g.drawString("Targets :" + targetsTotal, 0, top + h, Graphics.LEFT | Graphics.BASELINE);
        h += lineHeight;
        g.drawString("% req :" + requiredPercent, 0, top + h, Graphics.LEFT | Graphics.BASELINE);
        h += lineHeight * 2;
        g.drawString("# hit :" + hits, 0, top + h, Graphics.LEFT | Graphics.BASELINE);
        h += lineHeight;

        // Integer percentage of all targets. Example: 20 targets and 13 hits give 65, passing 60%
        // for NOT BAD; 16 hits give 80, reaching 60 plus 20 for YOU RULE!
        int perc = hits * 100 / targetsTotal;
        g.drawString("% hit :" + perc, 0, top + h, Graphics.LEFT | Graphics.BASELINE);
        int endType = 0;

        if (perc >= requiredPercent) {
            endType = 1;
        }
        if (perc >= requiredPercent + 20 || perc >= 95) {
            endType = 2;
        }

        String message = null;
        Image image = null;
        switch (endType) {
            case 0:
                message = "GAME OVER";
                image = loseImage;
                break;
            case 1:
                message = "NOT BAD";
                image = midImage;
                break;
            default:
                message = "YOU RULE!";
                image = winImage;
                break;
        }
        g.drawString(message, 0, height - 12, Graphics.LEFT | Graphics.BASELINE);
        g.drawImage(image, width - 60, 10, Graphics.LEFT | Graphics.TOP);

        if (endType != 0) {
            // This paint repeats on each timer run while phase is 1, and enableNext adds the
            // command only the first time. After GAME OVER no next command appears, so the result
            // stays on screen.
            midlet.enableNext();
        }


    }

    public void requestLevelStart() {
        // Read by the next paint, which shows the result once more before starting the next level.
        phase = 2;
    }

    public void paintGame(Graphics g) {

    //Blank screen
        g.setColor(0xFFFFFF);

        g.fillRect(0, 0, width, height);

        // refill the meter
        if (tickCounter > refillDelay) {
            // Example: with refillDelay 8, the counter is back to 1 after a refill, so the next
            // refill comes nine paints later unless hits add to the counter.
            if (meterFill < meterSlots) {
                meterFill++;
            }
            tickCounter = 0;
        }
        tickCounter++;

        //cover background with white
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);


        //Paint cells
        this.grid.paintCells(g);

        //Paint stat meters
        //Reset all clips	
        g.setClip(0, 0, width, height);

        //Meter stats
        g.setColor(0x000000);

        for (int i = 0; i < meterSlots; i++) {
            if (i < meterFill) {
                g.fillRect(meterX + meterSpacing * i, meterY, 8, 4);
            } else {
                // drawRect covers one pixel more than its size, so a 7 by 3 outline spans the same
                // 8 by 4 area as a full slot; slot i starts at x = 2 + 10i.
                g.drawRect(meterX + meterSpacing * i, meterY, 7, 3);
            }
        }

        //texts

        g.setFont(font);
        g.drawString("piefight!", 2, meterY-10, Graphics.LEFT | Graphics.BASELINE);


        g.setFont(font);
        g.drawString(Integer.toString(hits), hitLabelX, labelY, Graphics.RIGHT | Graphics.BASELINE);

        // Counters are right-aligned: hits end 20 pixels right of centre, and targets left end at
        // the right edge.
        g.drawString(Integer.toString(targetsLeft), leftLabelX, labelY, Graphics.RIGHT | Graphics.BASELINE);
        g.drawString("Hit", hitLabelX, labelY - 15, Graphics.RIGHT | Graphics.BASELINE);
        g.drawString("Left", leftLabelX, labelY - 15, Graphics.RIGHT | Graphics.BASELINE);

    }

    public void paint(Graphics originalG) {

        Graphics g = originalG;
        // draw into the back buffer when the display is not double buffered

        if (backBuffer != null) {
            g = backBuffer.getGraphics();
        }

        if (this.phase > 0) {
            // Paint Result
            paintResult(g);
            // Phase 2 comes from requestLevelStart. The level switch happens here, inside paint,
            // so the next timer run draws the new level's game.
            if (this.phase > 1) {
                // Start new level
                this.phase = 0;
                this.nextLevel();
                this.midlet.disableNext();
                System.gc();
            }
        } else {
            // Paint Game
            paintGame(g);
        }

        // Put to screen

        if (g != originalG) {
            // The back buffer is copied to the real screen only when drawing went into it.
            originalG.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

    }

}
