/*
 * Calls the game's hide and show notifications directly. Only the second hide in a row stops tune
 * 0, leaving it prefetched. Showing again starts nothing anew: the screen manager, the start time
 * and the play state stay as they were.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseResumeTest {
    @Test
    public void secondHidePausesAndShowingAgainStartsNothingAnew() {
        Host.start();
        ScreenManager screens = Main.screenManager;
        GameCanvas game = Host.newGame();
        long gameStart = Main.startTime;
        assertEquals(Player.STARTED, Host.tuneState(0));

        game.hideNotify();
        assertEquals(Player.STARTED, Host.tuneState(0));
        game.hideNotify();
        assertEquals(Player.PREFETCHED, Host.tuneState(0));

        game.showNotify();
        assertSame(screens, Main.screenManager);
        assertSame(game, Host.shown());
        assertEquals(gameStart, Main.startTime);
        assertEquals(1, game.gameState);
    }
}
