/*
 * The right soft key toggles between the map (gameState 3) and play (1). From the map the left
 * soft key leads to the menu: row 1 continues the same game with its start time kept, and row 0
 * starts anew on a stage banner (state 4) with a later start time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest {
    @Test
    public void mapOpensAndClosesAndLeadsToTheMenuToContinueOrStartAgain() {
        MenuScreen menu = Host.start();
        GameCanvas game = Host.newGame();
        long gameStart = Main.startTime;
        Host.press(Host.SOFT_RIGHT);
        assertEquals(3, game.gameState);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(1, game.gameState);

        Host.press(Host.SOFT_RIGHT);
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);
        // Leaving a running game switches the menu to its second mode, with the cursor on the
        // continue row.
        assertEquals(1, menu.advancedMode);
        assertEquals(1, menu.selectedIndex);
        Host.press(Host.FIRE);
        Host.awaitShown(game);
        assertEquals(1, game.gameState);
        assertEquals(gameStart, Main.startTime);

        Host.press(Host.SOFT_RIGHT);
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        Host.awaitShown(game);
        assertEquals(4, game.gameState);
        assertTrue(Main.startTime > gameStart);
    }
}
