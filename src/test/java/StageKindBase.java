import static org.junit.Assert.assertTrue;

/** Shared steps for the stage-kind tests: open a stage, read the running race, close hints. */
public abstract class StageKindBase extends RideTestBase {
    /**
     * Builds the constant name from n, e.g. key(5) reads TextKey.ITEM_05.
     */
    Object key(int n) throws Exception { return h.getStatic("TextKey", String.format("ITEM_%02d", n)); }

    /** Waits for a hint that waits for a key (it pauses the run) and closes it with 5. */
    void closeHint() throws Exception {
        // Fire is pressed only once the hint has been up more than 600 ms.
        MidletHarness.Cond up = () -> stat("Hint", "state") == 3 && (Boolean) h.getStatic("Hint", "persistent")
                && stat("Hint", "elapsed") > 600;
        assertTrue("no hint waits for a key", MidletHarness.waitFor(up, 10000));
        // Up to 5 presses, each followed by up to 1 s of waiting, so a lost press is retried.
        for (int i = 0; i < 5 && up.ok(); i++) {
            h.press(FIRE);
            MidletHarness.waitFor(() -> !up.ok(), 1000);
        }
        assertTrue("hint not closed", !up.ok());
    }

    /** Opens the first free-skate venue from the main menu; ends on its "press to continue". */
    void freeSkate() throws Exception {
        toMainMenu();
        h.press(MidletHarness.DOWN);
        pressUntil(FIRE, 20, 5000);
        h.press(FIRE);
        waitState(105, 30000);
        h.press(FIRE);
    }
}
