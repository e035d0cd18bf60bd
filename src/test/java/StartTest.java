/*
 * After the splash the menu shows with the map width set, the game's direction table built, tune 0
 * playing and the cursor on row 0 of the first menu mode. The sprite sheets are cut into 80
 * numbered frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashRunsItsLoadingStepsThenShowsTheMenu() {
        MenuScreen menu = Host.start();
        GameCanvas game = (GameCanvas) Host.screen("Level");
        assertEquals(1024, Main.mapWidth);
        assertNotNull(game.dirOffsets);
        assertEquals(Player.STARTED, Host.tuneState(0));
        assertEquals(0, menu.advancedMode);
        assertEquals(0, menu.selectedIndex);

        // The sprite sheets are cut into the 80 frames that the game draws by number.
        Image[] sprites = (Image[]) Host.field(Main.midlet, "sprites");
        assertEquals(80, sprites.length);
        // Frame sizes differ by sheet: frame 21 is 50 wide, and the last is 117 by 76.
        assertEquals(50, sprites[21].getWidth());
        assertEquals(117, sprites[79].getWidth());
        assertEquals(76, sprites[79].getHeight());
    }
}
