package unnamed;

/**
 * Told by EffectManager when a camera move, shake or mask animation ends.
 */
public interface EffectListener {
	/**
	 * FilmRunner answers by setting its state to 0, so the waiting script resumes on the next
	 * update.
	 */
	void onFinished();
}
