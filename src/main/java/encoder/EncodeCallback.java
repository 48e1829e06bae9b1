package encoder;

/**
 * Screen-share settings handed with an encoder configuration; value is the share option code.
 */
public class EncodeCallback {
    public int value;
}
