/*
 * Turns a close on a banner item into a delete of the same position.
 */
package common;

/** Listener of a banner item (AMFragment): its close button removes the item from the banner. */
public abstract class BannerItemListener {
    public abstract void onDelete(int position);

    public void onClose(int position) {
        onDelete(position);
    }
}
