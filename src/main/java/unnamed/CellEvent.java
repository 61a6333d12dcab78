package unnamed;

/**
 * A class representing an event fired by a cell.
 */
public class CellEvent {

    /**
     * COMPLETED is fired at the last frame, EXPIRED from Cell.advance.
     */
    public static int COMPLETED = 0;
    public static int EXPIRED = 1;
    private int code;

    public CellEvent() {
    }

    public CellEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
