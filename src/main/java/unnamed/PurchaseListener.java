package unnamed;

/**
 * Told by the purchase screen (GameMain.pushScreen): onKey with the item id once it is bought,
 * onEnd when the screen is left.
 */
public interface PurchaseListener {

    /**
     * keyCode carries the bought item id, not a key code.
     */
    void onKey(int keyCode);

    void onEnd();
}
