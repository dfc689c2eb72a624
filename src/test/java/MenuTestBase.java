import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

/** Helpers shared by the menu and More Games tests. */
public abstract class MenuTestBase extends GameTestBase {
    static final int LOCKED = 570360178;

    /** The text the message box shows (records, stage goals, help page, messages). */
    String text() throws Exception {
        // Only the first layout line is returned, so text that wraps is cut at the first line
        // break.
        return new String(((char[][]) h.getStatic("MessageBox", "layoutLines"))[0]);
    }

    List<Object> items() throws Exception {
        return Arrays.asList((Object[]) h.getStatic("MessageBox", "items"));
    }

    String str(int id) throws Exception {
        return (String) h.call("ResourceLoader", "loadString", id);
    }

    /** Presses key, then waits until c holds. */
    void press(int key, MidletHarness.Cond c) throws Exception {
        h.press(key);
        // Fails the test if c does not hold within 5 s of the key release.
        assertTrue(MidletHarness.waitFor(c, 5000));
    }
}
