package unnamed;

/**
 * The owner of a TextDialog: onStart when the box is confirmed or finished, onStop when it is
 * backed out of; onMessage shows a message box of the given style.
 */
public interface DialogCallback {
    public abstract void onStart();
    public abstract void onPointer(int type, int tip);
    public abstract void onStop();
    public abstract void onMessage(String []msg,byte type);

}
