package dalravex.cardrec;

/**
 * How a card scan ended.
 */
public enum Status {
    SCAN_SUCCESS, SCAN_CANCEL, SCAN_FAILED
}
