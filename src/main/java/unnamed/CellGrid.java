/*
 * Runs the game's targets. It builds one Cell per number key in a three-column layout, listens to
 * each cell's completion events to pick its next state by chance, and turns key presses into hits
 * or misses. As a TimerTask, run ticks every cell while the canvas is shown and then forces a
 * repaint. That paint calls back into paintCells and, through each cell's paint, into onCellEvent.
 * Raising a target goes through showCell, which checks the canvas's difficulty limit and remaining
 * targets.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CellGrid extends TimerTask implements CellListener {

    private static int cellWidth = 54;
    private static int cellHeight = 50;
    private static int marginX = 2;
    private static int marginY = 2;
    public int cellCount = 6;
    public Cell[] cells;
    public GameCanvas canvas;
    public int areaWidth;
    public int areaHeight;
    public Random random = new Random(new Date().getTime());

    public CellGrid(GameCanvas parent, int width, int height) {
        super();
        this.canvas = parent;
        this.areaWidth = width;
        this.areaHeight = height;
        this.cellCount = canvas.keyCount;
        Image sourceImg, changedImg;
        try {
	    sourceImg = ImageLoader.load("/big-strip.png");
	    changedImg = ImageLoader.load("/big-kitty.png");
        } catch (IOException e) {
            System.out.println("no image file !");
            return;
        }
        cells = new Cell[cellCount];
        for (int c = 0; c < cellCount; c++) {
            if (Math.abs(random.nextInt() % 100) < 10)
            {
                cells[c] = new Cell(changedImg);
            } else {
                cells[c] = new Cell(sourceImg);
            }
            // Example: cell 4 sits in column 1, row 1, at x = 2 + 57 = 59 and y = 2 + 55 = 57.
            cells[c].setX(marginX + (c % 3) * (cellWidth + 3));
            cells[c].setY(marginY + (c / 3) * (cellHeight + 5));
            cells[c].setWidth(cellWidth);
            cells[c].setHeight(cellHeight);
            cells[c].setListener(this);
            cells[c].initFrames();
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }
    }

    public void showCell(Cell target) {
        // A refusal leaves the cell as it is; a cell resting at the end of state 3 or in state 4
        // fires COMPLETED again on its next paint and rolls again.
        if (countVisible() < canvas.getDifficulty() && canvas.hasTargetsLeft()) {
            target.setState(0);
            canvas.decrementTargets();
        }
    }

    public void hideAll() {
        for (int i = 0; i < cellCount; i++) {
            cells[i].setState(4);
        }
    }

    public void onCellEvent(Cell source, CellEvent e) {

        if (e.getCode() == CellEvent.COMPLETED) {
            
	    switch (source.getState()) {

                case 1: 
		    source.setState(2);
		    break;
                case 3:
                    if (Math.abs(random.nextInt()) % 100 < 10) 
		    {
                        showCell(source);
                    }else{ 
		        source.setState(4);
		    }
                    break;
                case 4:
                    // r runs 0 to 99: 0 to 4 (5%) move to state 3, 96 to 99 (4%) try to raise the
                    // target, and the rest stay in state 4 to roll again on the next paint.
                    int r = Math.abs(random.nextInt()) % 100;
                    if (r < 5)
                    {
                        source.setState(3);
                    }
                    if (r > 95)
                    {
                        showCell(source);
                    }

                    break;

                case 5:
                    source.setState(4);
                    break;

                case 6:
                case 7:
                    source.setState(3);
                    break;
                // Only states 0 and 2 reach here, and advance moves them to 1 and 3.
                default:
		    source.advance();
            }
        }

    }

    public void hitCell(int id) {
        // A key press spends one meter slot before anything else, so hits and misses alike drain
        // the meter, and an empty meter ignores the key.
        if (!canvas.consumeMeter())
		return;

	int idx = id -1;

        if (idx < 0 || idx >= cellCount)
		return;
	
	cells[idx].startFlash();	
	int old_state = cells[idx].getState();
	// if the target is up, count a hit
	if (old_state == 1) {
            canvas.registerHit();
            cells[idx].setState(5);
        } else {

	    // a miss plays the matching miss animation
            if (old_state == 0 || old_state == 2)
                cells[idx].setState(6);
            // States 5, 6 and 7 match no branch, so a press during those animations only flashes
            // and spends meter.
            if (old_state == 3 || old_state == 4)
                cells[idx].setState(7);
        }
    }

    public void paintCells(Graphics g) {
        for (int c = 0; c < cellCount; c++) {
            // Each Cell.paint narrows the clip with clipRect, so the clip is widened again before
            // every cell.
            g.setClip(0, 0, areaWidth, areaHeight);
            cells[c].paint(g);
        }
    }

    public int countVisible() {
        int count = 0;
        for (int c = 0; c < cellCount; c++) {
            int state = cells[c].getState();
            if (state == 0 || state == 1) {
                count++;
            }
        }
        return count;
    }

    public void run() {
        if (canvas.isShowing()) {
            for (int c = 0; c < cellCount; c++) {
                cells[c].tick();
            }
        }
        canvas.repaint();
        // serviceRepaints makes the paint finish before the next tick, keeping the tick and paint
        // alternation that Cell's painted flag relies on.
        canvas.serviceRepaints();
    }
}
