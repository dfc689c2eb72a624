import static org.junit.Assert.*;
import org.junit.Test;

public class StartupTest extends GameTestBase {
    @Test
    public void startsToMainMenu() throws Exception {
        toMainMenu();
        assertEquals(18, state());
    }
}
