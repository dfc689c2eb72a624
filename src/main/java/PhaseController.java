/**
 * Timed sequence of hints, advanced by elapsed time and stats counters
 */
final class PhaseController {
	static boolean balanceHintShown;
	static boolean droppedIn;
	/**
	 * Goes from -1 up to 10; odd phases from 3 show a hint and wait a fixed time, even phases from
	 * 2 repeat a hint until a stats counter turns positive.
	 */
	private static int phase;
	private static int phaseStart;
	/**
	 * Time of the last repeated hint, compared with elapsed to space repeats.
	 */
	private static int phaseTimer;


	/**
	 * Only ever grows; reset does not clear it, so every test works on differences such as elapsed
	 * minus phaseStart.
	 */
	private static int elapsed;

	/**
	 * Each flag is set on entering phase 4, 2, 6 or 8 and cleared only by phase -1.
	 */
	static boolean flagC;
	static boolean flagD;
	static boolean flagE;
	static boolean flagF;

	/**
	 *
	 * @param phase
	 */
	private static void setPhase(int phase) {
		// save phase and its start time
		PhaseController.phase = phase;
		phaseStart = elapsed;

		switch (PhaseController.phase) {
		case -1:
			balanceHintShown = false;
			droppedIn = false;
			flagC = false;
			flagD = false;
			flagE = false;
			flagF = false;
			break;
		case 0:
			// Far in the past, so the first phase 0 update shows its hint at once: at elapsed 0, 0
			// - (-10000) = 10000 exceeds 7000.
			phaseTimer = -10000;
			break;
		case 1:
			Hint.begin(9, ResourceLoader.loadString(570360259), false);
			break;
		case 2:
			flagD = true;
			// Since elapsed is never reset, entering at, say, elapsed 30000 gives 30000 - 0 >
			// 8000, so the hint shows on the first update and then every 8000 ms.
			phaseTimer = 0;
			break;
		case 3:
			Hint.begin(7, ResourceLoader.loadString(570360216), false);
			break;
		case 4:
			flagC = true;
			phaseTimer = 0;
			break;
		case 5:
			Hint.begin(7, ResourceLoader.loadString(570360216), false);
			break;
		case 6:
			flagE = true;
			phaseTimer = 0;
			break;
		case 7:
			Hint.begin(7, ResourceLoader.loadString(570360216), false);
			break;
		case 8:
			flagF = true;
			phaseTimer = 0;
			break;
		case 9:
			Hint.begin(7, ResourceLoader.loadString(570360216), false);
			break;
		case 10:
			Hint.begin(12, ResourceLoader.loadString(570360301), true);
			break;
		default:
			break;
		}
	}

	static void update(int delta, Stats stats) {
		elapsed += delta;

		switch (phase) {
		case -1:
			// Phase -1 is a 500 ms pause after reset before the first hint.
			if (elapsed - phaseStart > 500)
				setPhase(0);
			break;

		// repeat the hint until droppedIn is set
		case 0:
			if (droppedIn) {
				// Once droppedIn is set, phase 1 starts 6000 ms after the last hint, not after droppedIn.
				if (elapsed - phaseTimer > 6000)
					setPhase(1);
				break;
			}
			if (elapsed - phaseTimer > 7000) {
				Hint.begin(1, ResourceLoader.loadString(570360075),
						false);
				phaseTimer = elapsed;
			}
			break;
			
		case 1:
			if (elapsed - phaseStart > 12000)
				setPhase(2);
			break;
		case 2:
			if (elapsed - phaseTimer > 8000) {
				Hint.begin(3, ResourceLoader.loadString(570360303),
						false);
				phaseTimer = elapsed;
			}
			if (stats.counters[1] > 0) {
				setPhase(3);
			}
			break;
		case 3:
			if (elapsed - phaseStart > 8000)
				setPhase(4);
			break;
		case 4:
			if (elapsed - phaseTimer > 16000) {
				Hint.begin(4, ResourceLoader.loadString(570360116),
						false);
				phaseTimer = elapsed;
			}
			if (stats.counters[2] > 0) {
				setPhase(5);
			}
			break;
		case 5:
			if (elapsed - phaseStart > 10000)
				setPhase(6);
			break;
		case 6:
			if (elapsed - phaseTimer > 16000) {
				Hint.begin(10, ResourceLoader.loadString(570360168),
						false);
				phaseTimer = elapsed;
			}
			if (stats.counters[5] > 0) {
				setPhase(7);
			}
			break;
		case 7:
			if (elapsed - phaseStart > 10000)
				setPhase(8);
			break;
		case 8:
			if (elapsed - phaseTimer > 16000) {
				Hint.begin(10, ResourceLoader.loadString(570360183),
						false);
				phaseTimer = elapsed;
			}
			if (stats.counters[6] > 0) {
				setPhase(9);
			}
			break;
		case 9:
			if (elapsed - phaseStart > 6000)
				setPhase(10);
			break;
			
		case 10:
			// After 250 ms in phase 10, counters[13] records that the tutorial is finished.
			if (elapsed - phaseStart > 250) {
				// Phase 10 has no exit here; the counter is set again on each later update.
				stats.counters[13] = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the flags and restarts the sequence through phase -1.
	 */
	static void reset() {
		setPhase(-1);
	}
}
