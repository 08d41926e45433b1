package unnamed;

/**
 * One BattleView trigger entry: the "&"-joined commands, the step it runs on and the id told
 * to the listener when all commands have passed.
 */
final class TriggerEntry {
	/**
	 * "&"-joined commands; all of them must pass before id is reported.
	 */
	String commands;
	int step;
	int id;
}
