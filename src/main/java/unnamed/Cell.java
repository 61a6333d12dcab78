/*
 * Animates one target square from a horizontal image strip. Each of its eight states owns a run of
 * frames, and paint shifts the strip left by width times the current frame so only that frame
 * shows inside the clipped cell. Paint and tick alternate through the painted flag, so a frame
 * advances only after it has been drawn. When a state's last frame is painted, the cell reports
 * COMPLETED to its listener, which chooses the next state; advance reports EXPIRED instead once
 * the state is past 3. After startFlash, a bar under the cell shrinks over four ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cell {

    public boolean pressed = false;
    public boolean painted = false;
    public Image image;
    public FrameRange[] frames;
    public int state;
    public int width;
    public int height;
    public int x;
    public int y;
    public int flashTicks;
    public CellListener listener = null;

    public Cell(Image image) {
        this.image = image;
        this.frames = new FrameRange[8];
    }

    public void initFrames() {

        // State 4 is a single frame, so it is at its end on every paint and reports COMPLETED each
        // time it is drawn.
        this.frames[4] = new FrameRange(0, 1);
        this.frames[0] = new FrameRange(7, 5);
        this.frames[1] = new FrameRange(11, 4);
        this.frames[2] = new FrameRange(15, 4);
        this.frames[3] = new FrameRange(0, 7);
        this.frames[5] = new FrameRange(39, 11);
        this.frames[6] = new FrameRange(27, 12);
        this.frames[7] = new FrameRange(20, 7);

        this.setState(4);

    }

    public void startFlash() {
	this.flashTicks = 4;
    }

    public void setListener(CellListener listener) {
        this.listener = listener;
    }

    public void advance() {

        if (this.state < 3)
		this.setState(++this.state);
        else
		notifyListener(CellEvent.EXPIRED);

    }

    private void notifyListener(int code) {
        if (this.listener == null) {
            return;
        }
        listener.onCellEvent(this, new CellEvent(code));
    }

    public void paint(Graphics g) {
        int progY = y + height + 1;
	// Example: flashTicks 4 gives a 20-pixel bar centred under the cell, shrinking by 5 pixels
	// each tick.
	int progWidth = 5 * this.flashTicks;
	int progX = x + width/2 - progWidth/2;


        clearArea(g, x, y);

        g.clipRect(x, y, width, height + 5);
        g.drawImage(image, x - scaleToWidth(getFrameValue()), y, Graphics.LEFT | Graphics.TOP);


        // This fires on every paint while the last frame is showing, not once, and it repeats
        // until the listener sets a new state.
        if (this.frames[this.state].isAtEnd())
                notifyListener(CellEvent.COMPLETED);

	// paint status indicator
	if (this.flashTicks>0) {
		g.fillRect(progX, progY, progWidth, 3);	
	}

        this.painted = true;
    }

    public void tick() {

        if (!this.painted) {
            return;
        }

        this.frames[this.state].advance();

	if (this.flashTicks>0) this.flashTicks--;

        this.painted = false;
    }

    public void clearArea(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height + 4);
        g.setColor(0x000000);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int newState) {
        this.state = newState;
        this.painted = false;
        this.frames[this.state].reset();
        if (newState == 4) {
            this.flashTicks = 0;
        }
    }

    public int getFrameValue() {
        return this.frames[this.state].getCurrent();
    }

    private int scaleToWidth(int value) {
        return (width * value);
    }
}
