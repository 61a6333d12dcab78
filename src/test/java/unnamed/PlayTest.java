/*
 * Plays on the live timer of the shared game canvas, so each test waits for state the timer
 * changes rather than driving ticks itself. The methods run in name order because they build on
 * one another: d ends the level the earlier tests played, and e moves past its result screen.
 * Canvas fields are read and set directly, while input goes through Phone as key presses and
 * commands.
 */
package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A level played on the game's own timer, through to the next level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @Test
    public void a_targetsRiseOnTimerUpToDifficulty() {
        GameCanvas canvas = Phone.game();
        // This is a baseline; the wait ends once at least two more targets have been used up.
        int left = canvas.targetsLeft;
        Phone.waitFor("two targets raised", () -> {
            // The assertion runs on every poll, so the visible count is held to the difficulty
            // throughout the wait, not just at the end.
            assertTrue(canvas.grid.countVisible() <= canvas.getDifficulty());
            return canvas.targetsLeft <= left - 2;
        });
    }

    @Test
    public void b_digitOnRaisedTargetIsHit() {
        GameCanvas canvas = Phone.game();
        // A one-element array lets the lambda store the index it found.
        int[] raised = new int[1];
        Phone.waitFor("a raised target", () -> (raised[0] = raisedCell(canvas)) >= 0);
        int meter = canvas.meterFill;
        // Cell i answers to digit '1' + i; for example, cell 2 is key '3'.
        Phone.key((char) ('1' + raised[0]));
        Phone.waitFor("the hit", () -> canvas.hits == 1);
        Cell cell = canvas.grid.cells[raised[0]];
        // State 5 is what a hit leaves; the shot costs one meter slot and starts a flash.
        assertEquals(5, cell.getState());
        assertEquals(meter - 1, canvas.meterFill);
        assertTrue(cell.flashTicks > 0);
    }

    @Test
    public void c_meterRefillsOverTime() {
        GameCanvas canvas = Phone.game();
        // With the meter emptied by hand, the timer refills it one slot at a time, and each wait
        // sees one step.
        canvas.meterFill = 0;
        Phone.waitFor("a refill", () -> canvas.meterFill == 1);
        Phone.waitFor("another", () -> canvas.meterFill == 2);
    }

    @Test
    public void d_levelEndsWhenTargetsUsedUp() {
        GameCanvas canvas = Phone.game();
        // Hits equal to the total and one target left make the next raise the last one. Full hits
        // mean a pass, so the result screen, phase 1, offers Next.
        canvas.hits = canvas.targetsTotal;
        canvas.targetsLeft = 1;
        Phone.waitFor("the result screen with Next", () -> canvas.phase == 1 && Phone.command("Next") != null);
        assertEquals(0, canvas.targetsLeft);
    }

    @Test
    public void e_nextStartsNextLevel() {
        GameCanvas canvas = Phone.game();
        // Every cell is put in state 6 and the meter is emptied so the test can show that starting
        // the next level resets both.
        for (Cell cell : canvas.grid.cells) {
            cell.setState(6);
        }
        canvas.meterFill = 0;
        Phone.press("Next");
        // Levels are counted from 0, so 1 is the second level; phase 0 is play.
        Phone.waitFor("level 2", () -> canvas.level == 1 && canvas.phase == 0);
        for (Cell cell : canvas.grid.cells) {
            assertTrue("state " + cell.getState(), cell.getState() < 5);
        }
        assertEquals(0, canvas.hits);
        assertEquals(canvas.meterSlots, canvas.meterFill);
        assertEquals(30, canvas.targetsTotal);
        assertEquals(75, canvas.requiredPercent);
        assertNull(Phone.command("Next"));
        assertNotNull(Phone.command("Exit"));
    }

    private static int raisedCell(GameCanvas canvas) {
        // State 1 is a raised target. The lowest such index is returned, or -1 when none is
        // raised.
        for (int i = 0; i < canvas.grid.cells.length; i++) {
            if (canvas.grid.cells[i].getState() == 1) {
                return i;
            }
        }
        return -1;
    }
}
