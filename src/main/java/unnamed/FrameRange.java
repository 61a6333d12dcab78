package unnamed;

/**
 * A class representing a range of animation frames
 * at various lengths and offsets in the source image
 * of the Cell instances.
 */
public class FrameRange {
    public int start;    // Beginning of frame range
    public int end;      // End of frame range
    public int current;  // Current frame

    /**
     * Constructor for the FrameRange class.
     */
    public FrameRange(int start, int count) {
        this.start = start;
        // end is inclusive: start 7 with count 5 covers frames 7..11. With count 1, start equals
        // end, so isAtEnd is true at once.
        this.end = this.start + (count - 1);
        this.current = this.start;
    }

    /**
     * Advance the frame range by one frame.
     */
    public int advance() {
        // The value is clamped to the range, so once at end, repeated calls stay at end.
        current++;  // Add one to the current frame
        if (current < start) {
            current = start;
        }
        if (current > end) {
            current = end;
        }
        return current;
    }

    /**
     * Reset the frame number to the first frame in the range.
     */
    public void reset() {
        current = start;
    }

    /**
     * Return the current frame number.
     */
    public int getCurrent() {
        return current;
    }

    /**
     * Return true if the frame is the last frame in the range.
     */
    public boolean isAtEnd() {
        return current == end;
    }
}
