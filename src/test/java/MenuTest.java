/*
 * Checks that the menu cursor stops at rows 0 and 3, that rows 2 and 1 open the score and help
 * screens, and that the last row ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void cursorStopsAtBothEndsAndRowsOpenTheirScreens() {
        MenuScreen menu = Host.start();
        Host.press(Host.UP);
        assertEquals(0, menu.selectedIndex);
        for (int i = 0; i < 5; i++) {
            Host.press(Host.DOWN);
        }
        assertEquals(3, menu.selectedIndex);

        Host.press(Host.UP);
        Host.press(Host.FIRE);
        Host.awaitShown(Host.screen("Score"));
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);

        // Coming back to the menu puts the cursor on row 0 again, so one step down reaches help.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.awaitShown(Host.screen("Help"));
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);

        assertSame(Main.midlet, MIDletBridge.getCurrentMIDlet());
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
        // After exit the emulator no longer reports this MIDlet as current.
        assertNotSame(Main.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
