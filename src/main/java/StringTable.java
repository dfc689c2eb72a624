/**
 * single UI word register
 * Shared string for all class' UI
 */
final class StringTable {

	/**
	 * Every field is null until load runs and again after clear.
	 */
	static String ofLabel;
	static String selectPrompt;
	static String shotsLabel;
	static String scoreLabel;
	static String continuePrompt;
	static String framingLabel;
	static String perfectLabel;
	static String goodLabel;
	static String poorLabel;
	static String missedLabel;
	static String targetHitText;
	static String wipeoutText;
	static String pointsLabel;
	static String bigAirText;

	/**
	 * Fills all fourteen fields from the string resources; EndingScreen, for example, reads
	 * continuePrompt while rendering phases 3 and 4, so load must run before such screens draw.
	 */
	static void load() {
		ofLabel = ResourceLoader.loadString(570360175);
		
		selectPrompt = ResourceLoader.loadString(570360131);
		
		shotsLabel = ResourceLoader.loadString(570360310);
		
		scoreLabel = ResourceLoader.loadString(570360188);
		
		continuePrompt = ResourceLoader.loadString(570360139);
		
		framingLabel = ResourceLoader.loadString(570360153);
		
		perfectLabel = ResourceLoader.loadString(570360138);
		
		goodLabel = ResourceLoader.loadString(570360165);
		
		poorLabel = ResourceLoader.loadString(570360276);
		
		missedLabel = ResourceLoader.loadString(570360180);
	
		targetHitText = ResourceLoader.loadString(570360286);
		
		wipeoutText = ResourceLoader.loadString(570360096);
	
		pointsLabel = ResourceLoader.loadString(570360170);
	
		bigAirText = ResourceLoader.loadString(570360160);
	}

	/**
	 * clear registered words
	 */
	static void clear() {
		
		// After clear, readers such as EndingScreen must not run until load is called again.
		bigAirText = null;
		// Sets every field set by load back to null, so the strings can be loaded again later by
		// another call to load.
		pointsLabel = null;
		wipeoutText = null;
		targetHitText = null;
		missedLabel = null;
		poorLabel = null;
		goodLabel = null;
		perfectLabel = null;
		framingLabel = null;
		continuePrompt = null;
		scoreLabel = null;
		shotsLabel = null;
		selectPrompt = null;
		ofLabel = null;
	}
}
