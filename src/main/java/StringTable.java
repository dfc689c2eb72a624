/**
 * single UI word register
 * Shared string for all class' UI
 */
final class StringTable {

	static String textA;
	static String textB;
	static String textC;
	static String textD;
	static String textE;
	static String textF;
	static String textG;
	static String textH;
	static String textI;
	static String textJ;
	static String textK;
	static String textL;
	static String textM;
	static String textN;

	/**
	 * Every field stays null until load runs; clear sets them back to null.
	 */
	static void load() {
		textA = ResourceLoader.loadString(570360175);
		
		textB = ResourceLoader.loadString(570360131);
		
		textC = ResourceLoader.loadString(570360310);
		
		textD = ResourceLoader.loadString(570360188);
		
		textE = ResourceLoader.loadString(570360139);
		
		textF = ResourceLoader.loadString(570360153);
		
		textG = ResourceLoader.loadString(570360138);
		
		textH = ResourceLoader.loadString(570360165);
		
		textI = ResourceLoader.loadString(570360276);
		
		textJ = ResourceLoader.loadString(570360180);
	
		textK = ResourceLoader.loadString(570360286);
		
		textL = ResourceLoader.loadString(570360096);
	
		textM = ResourceLoader.loadString(570360170);
	
		textN = ResourceLoader.loadString(570360160);
	}

	/**
	 * clear registered words
	 */
	static void clear() {
		
		// After clear, readers such as EndingScreen must not run until load is called again.
		textN = null;
		textM = null;
		textL = null;
		textK = null;
		textJ = null;
		textI = null;
		textH = null;
		textG = null;
		textF = null;
		textE = null;
		textD = null;
		textC = null;
		textB = null;
		textA = null;
	}
}
