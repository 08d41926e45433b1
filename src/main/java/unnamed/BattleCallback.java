package unnamed;

/**
 * Receives battle events: start, pointer input, stop and messages.
 */
public interface BattleCallback {
    public abstract void onStart();
    public abstract void onPointer(int type, int tip);
    public abstract void onStop();
    public abstract void onMessage(String []msg,byte type);

}
