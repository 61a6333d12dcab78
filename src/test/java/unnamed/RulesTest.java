/*
 * Calls the game canvas's methods directly on the shared MIDlet. stopTimer cancels the timer
 * first, so no tick changes cells, meter or counters between steps. Most tests call setLevel to
 * reset targets, hits and meter, then set a cell state and press a key or paint to check one rule.
 * Cell 0 answers to key '1'. Recorder replaces Graphics to capture what the result screen draws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules under the jobs, on the game canvas with its timer stopped so that nothing moves by itself. */
public class RulesTest {

    private static GameCanvas canvas;
    private static Cell cell;

    @BeforeClass
    public static void stopTimer() {
        canvas = Phone.game();
        // With the timer cancelled, each outcome depends only on the calls the test makes.
        canvas.timer.cancel();
        cell = canvas.grid.cells[0];
    }

    @Test
    public void missesWrongKeysAndEmptyMeterCountNoHit() {
        canvas.setLevel(0);
        // Each pair is a state before the shot and the state after it, and none starts at 1. For
        // example, 3 becomes 7 and 5 stays 5; each shot still costs one slot and a 4-tick flash.
        int[][] fromTo = {{0, 6}, {2, 6}, {3, 7}, {4, 7}, {5, 5}};
        for (int[] move : fromTo) {
            cell.setState(move[0]);
            cell.flashTicks = 0;
            int meter = canvas.meterFill;
            canvas.keyPressed('1');
            assertEquals("from " + move[0], move[1], cell.getState());
            assertEquals(meter - 1, canvas.meterFill);
            assertEquals(4, cell.flashTicks);
            // The meter is refilled each round so the next shot can fire.
            canvas.meterFill = canvas.meterSlots;
        }
        assertEquals(0, canvas.hits);

        cell.setState(1);
        cell.flashTicks = 0;
        // '0' and the key one past the last cell are outside the grid; the full meter afterwards
        // shows that neither key spent a shot.
        canvas.keyPressed('0');
        canvas.keyPressed('1' + canvas.keyCount);
        assertEquals(canvas.meterSlots, canvas.meterFill);

        // With an empty meter, even a raised target is not shot: state, flash and hits are all
        // unchanged.
        canvas.meterFill = 0;
        canvas.keyPressed('1');
        assertEquals(1, cell.getState());
        assertEquals(0, cell.flashTicks);
        assertEquals(0, canvas.hits);
    }

    @Test
    public void hitBringsRefillCloser() {
        // An off-screen image supplies a real Graphics for paint.
        Graphics g = Image.createImage(canvas.width, canvas.height).getGraphics();
        for (int raised : new int[] {4, 1}) {
            canvas.setLevel(0);
            cell.setState(raised);
            // With the counter one below refillDelay, a hit on state 1 ends with the meter full
            // again, while a miss on state 4 stays one slot short. Only the hit moved the refill
            // forward.
            canvas.tickCounter = canvas.refillDelay - 1;
            canvas.keyPressed('1');
            canvas.paint(g);
            assertEquals("target state " + raised, raised == 1 ? canvas.meterSlots : canvas.meterSlots - 1,
                    canvas.meterFill);
        }
    }

    @Test
    public void resultMessagesAtThresholds() {
        // Each row is level, hits, verdict string and image. At level 0, 11 of 20 is 55%, 12 is
        // 60%, and 16 is 80%. At level 10, 75 of 80 is 93.75% and 76 is 95%.
        Object[][] cases = {
            {0, 11, "GAME OVER", canvas.loseImage}, // 55% of 20, 60% needed
            {0, 12, "NOT BAD", canvas.midImage},
            {0, 16, "YOU RULE!", canvas.winImage},  // 20 points above
            {10, 75, "NOT BAD", canvas.midImage},   // 93% of 80, 90% needed
            {10, 76, "YOU RULE!", canvas.winImage}, // 95%
        };
        for (Object[] c : cases) {
            // level is set first because paintResult reads it, and hits is set after setLevel
            // because setLevel clears it.
            canvas.level = (Integer) c[0];
            canvas.setLevel(canvas.level);
            canvas.hits = (Integer) c[1];
            Recorder g = new Recorder();
            canvas.paintResult(g);
            String at = "level " + c[0] + ", hits " + c[1];
            // The verdict is the last string drawn.
            assertEquals(at, c[2], g.strings.get(g.strings.size() - 1));
            assertSame(at, c[3], g.image);
            if (c[2].equals("GAME OVER")) {
                // Only a failing result leaves Next off the screen.
                assertNull(at, Phone.command("Next"));
            } else {
                assertNotNull(at, Phone.command("Next"));
            }
        }
    }

    @Test
    public void levelTableAndRulePastLevelNine() {
        // Level 9 is the last row drawn from the table. From 10 to 15, targets go from 80 to 105
        // and the refill delay from 8 to 13, while difficulty stays 4.
        int[][] levels = { // level, targets, refill delay, % required, difficulty
            {9, 70, 8, 80, 3}, {10, 80, 8, 90, 4}, {15, 105, 13, 95, 4},
        };
        for (int[] l : levels) {
            // Hits and meter are dirtied so the checks show that setLevel resets them.
            canvas.hits = 3;
            canvas.meterFill = 0;
            canvas.setLevel(l[0]);
            String at = "level " + l[0];
            assertEquals(at, l[1], canvas.targetsTotal);
            assertEquals(at, l[1], canvas.targetsLeft);
            assertEquals(at, l[2], canvas.refillDelay);
            assertEquals(at, l[3], canvas.requiredPercent);
            assertEquals(at, l[4], canvas.difficulty);
            assertEquals(0, canvas.hits);
            assertEquals(canvas.meterSlots, canvas.meterFill);
        }
    }

    @Test
    public void raiseRefusedAtDifficultyAndLastRaiseEndsLevel() {
        canvas.setLevel(2);
        Cell[] cells = canvas.grid.cells;
        // Everything is hidden so only cells 0 and 1, set below, count against level 2's
        // difficulty.
        canvas.grid.hideAll();
        cells[0].setState(1);
        cells[1].setState(0);
        canvas.grid.showCell(cells[2]);
        // With one cell at state 1, showCell leaves cell 2 at 4 and takes nothing from the 40
        // targets.
        assertEquals(4, cells[2].getState());
        assertEquals(40, canvas.targetsLeft);

        // With no targets left, showCell leaves cell 2 at 0 and switches to phase 1.
        cells[1].setState(4);
        canvas.targetsLeft = 0;
        canvas.grid.showCell(cells[2]);
        assertEquals(0, cells[2].getState());
        assertEquals(0, canvas.targetsLeft);
        assertEquals(1, canvas.phase);
        // The phase is put back to 0 so later tests on the shared canvas start in play.
        canvas.phase = 0;
    }

    @Test
    public void meterHasOneSlotFewerThanImagesButAtLeastFive() {
        // The shared MIDlet's imageCount is changed for the constructor, so the finally block
        // restores it.
        int images = Phone.midlet().imageCount;
        // 9 images give 8 slots, one fewer; 3 would give 2, which the floor raises to 5.
        int[][] slots = {{9, 8}, {3, 5}};
        try {
            for (int[] s : slots) {
                Phone.midlet().imageCount = s[0];
                GameCanvas other = new GameCanvas(Phone.midlet());
                assertEquals(s[0], other.grid.cells.length);
                assertEquals(s[1], other.meterSlots);
            }
        } finally {
            Phone.midlet().imageCount = images;
        }
    }

    /** Keeps the strings and the image that the result screen draws. */
    static class Recorder extends Graphics {
        List<String> strings = new ArrayList<>();
        Image image;

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void setFont(Font font) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            image = img;
        }
    }
}
