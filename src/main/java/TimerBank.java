/**
 * Five countdown slots in milliseconds: startTimer arms a one-shot timer, startDefaultTimer arms
 * slot 1 to repeat every 250 ms, and tickTimer subtracts elapsed time and reports firing.
 */
public final class TimerBank {

    private static boolean[] active = new boolean[5];
    private static int[] remaining = new int[5];
    private static int[] reload = new int[5];

    public static boolean isActive() {
        return active[0];
    }

    public static void startTimer(int slot, int ms) {
        reload[slot] = 0;
        remaining[slot] = ms;
        active[slot] = true;
    }

    public static void startDefaultTimer() {
        startTimer(1, 250);
        reload[1] = 250;
    }

    /**
     * Overshoot carries over: 30 remaining with delta 50 fires and reloads to 230, and it fires at
     * most once per call.
     */
    public static boolean tickTimer(int slot, int delta) {
        boolean fired = false;
        if (active[slot]) {
            remaining[slot] -= delta;
            if (remaining[slot] <= 0) {
                if (reload[slot] > 0) {
                    remaining[slot] += reload[slot];
                } else {
                    active[slot] = false;
                }
                fired = true;
            }
        }
        return fired;
    }
}
