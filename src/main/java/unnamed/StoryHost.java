package unnamed;

/**
 * What a StoryTrigger asks of the map about a story event: whether it is on this map, in the hero's
 * area and within the hero's level, then starting its film and switching scene.
 */
public interface StoryHost {
	boolean isOnEventMap(SaveData event);
	boolean isInEventArea(SaveData event);
	boolean meetsEventLevel(SaveData event);

	/**
	 * Starts the event's film once the three checks above have passed.
	 */
	void startFilm(SaveData event);

	void enterScene(int scene, int p1, int p2);

}
