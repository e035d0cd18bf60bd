/*
 * Opens help from the menu's second row and checks several things. Its wrapped lines must fit in
 * 127 px. Up and down must page with one line of overlap and stop at both ends. A digit sequence
 * typed there must set Main.infiniteLives only when it matches exactly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    private static HelpScreen openHelp() {
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        HelpScreen help = (HelpScreen) Host.screen("Help");
        Host.awaitShown(help);
        return help;
    }

    private static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            Host.press(keys.charAt(i));
        }
    }

    @Test
    public void textIsWrappedAndPagedAndTheKeyCodeGivesInfiniteLives() {
        MenuScreen menu = Host.start();
        HelpScreen help = openHelp();
        // More than two pages of text, so the paging below passes a middle page before reaching
        // the last.
        assertTrue(help.lineTotal > 2 * help.linesPerPage);
        for (int i = 0; i < help.lineTotal; i++) {
            assertTrue(help.font.stringWidth((String) help.lines.elementAt(i)) <= 127);
        }

        Host.press(Host.UP);
        assertEquals(0, help.firstLine);
        Host.press(Host.DOWN);
        // A page step moves one line less than a page, so the old bottom line becomes the new top
        // line.
        assertEquals(help.linesPerPage - 1, help.firstLine);
        for (int i = 0; i < 10; i++) {
            Host.press(Host.DOWN);
        }
        int last = help.firstLine;
        // Ten steps overrun the text, and paging stops on the page that shows its last line.
        assertTrue(last < help.lineTotal && last + help.linesPerPage >= help.lineTotal);
        Host.press(Host.UP);
        assertEquals(last - help.linesPerPage + 1, help.firstLine);
        for (int i = 0; i < 10; i++) {
            Host.press(Host.UP);
        }
        assertEquals(0, help.firstLine);

        type("24987433");
        assertFalse(Main.infiniteLives);
        Host.press(Host.SOFT_RIGHT);
        Host.awaitShown(menu);
        openHelp();
        type("2487433");
        assertTrue(Main.infiniteLives);

        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);
        GameCanvas game = Host.newGame();
        Host.destroyHero(game);
        // With infinite lives, a destroyed hero keeps all three.
        assertEquals(3, Host.field(game, "livesLeft"));
    }
}
