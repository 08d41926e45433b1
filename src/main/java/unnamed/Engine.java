package unnamed;

/**
 * Callbacks for save data: checks before accept, use or drop, then selection and drag.
 */
public interface Engine {
	boolean canAccept(SaveData sqs);
	boolean canUse(SaveData mSaveData);
	boolean canDrop(SaveData mSaveData);

	void onSelect(SaveData sqs);

	void onDrag(int fromIndex, int toIndex, int mode);

}
