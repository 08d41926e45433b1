package unnamed;

public interface BattleListener {

    void onKey(int keyCode);

    void onEnd();
}
