/*
 * Starts a game from the first menu row and checks the stage 0 banner with tune 1, then play with
 * tune 0 after the left soft key. It also checks speeding up and coasting, single shots, the
 * auto-fire toggle, and that the game loop keeps running after one of its steps throws.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest {
    /**
     * A projectile slot in state 5 counts as a shot in flight.
     */
    private static int shotsInFlight(GameCanvas game) {
        int count = 0;
        for (byte state : (byte[]) Host.field(game, "projState")) {
            if (state == 5) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstRowStartsOnStageZeroThenTheHeroDrivesAndFires() {
        Host.start();
        Host.press(Host.FIRE);
        GameCanvas game = (GameCanvas) Host.screen("Level");
        Host.awaitShown(game);
        assertEquals(4, game.gameState);
        assertSame(Main.bannerStage0, Main.midlet.bannerText);
        assertEquals(Player.STARTED, Host.tuneState(1));
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, game.gameState);
        assertEquals(Player.STARTED, Host.tuneState(0));

        // The hero faces up: holding up speeds it up, and released it coasts to a stop.
        Host.hold(Host.UP);
        // Holding the key must lift the speed to at least 200 within three seconds.
        Host.await(() -> game.enemySpeed[0] >= 200, 3000);
        Host.release(Host.UP);
        int released = game.enemySpeed[0];
        Host.await(() -> game.enemySpeed[0] < released, 1000);
        Host.await(() -> game.enemySpeed[0] == 0, 2000);

        // Waits for earlier shots to leave, so the single press below is counted alone.
        Host.await(() -> shotsInFlight(game) == 0, 3000);
        Host.press(Host.FIRE);
        // One press launches exactly one shot.
        assertEquals(1, shotsInFlight(game));

        Host.press(Host.STAR);
        assertEquals(Boolean.TRUE, Host.field(game, "autoFire"));
        Host.press(Host.STAR);
        assertEquals(Boolean.FALSE, Host.field(game, "autoFire"));

        // Steps that throw, here on a missing array, leave the steps after them running.
        int[] speeds = game.enemySpeed;
        game.enemySpeed = null;
        Host.pause(300);
        game.enemySpeed = speeds;
        // gameTime advancing shows the loop still runs once the array is back.
        long time = game.gameTime;
        Host.await(() -> game.gameTime > time, 1000);
    }
}
