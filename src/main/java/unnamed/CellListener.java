package unnamed;

/**
 * A listener called back when certain events occur in the Cell class.
 */
public interface CellListener {

    /**
     * Called from Cell.paint, so it runs during canvas painting.
     */
    public void onCellEvent(Cell cell, CellEvent event);
}
