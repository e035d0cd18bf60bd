/*
 * Destroys the hero and checks that a life is taken and that the hero stays destroyed (heroMode 8)
 * until fire is pressed. It then respawns at a fixed place with full health, and losing the last
 * life ends the game on the score screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HeroDestroyedTest {
    @Test
    public void destroyedHeroRespawnsOnAKeyUntilNoLifeIsLeft() {
        Host.start();
        GameCanvas game = Host.newGame();
        Host.destroyHero(game);
        assertEquals(2, Host.field(game, "livesLeft"));
        assertEquals(1, game.gameState);
        Host.pause(1200);
        assertEquals(8, Host.field(game, "heroMode"));

        Host.pressUntil(Host.FIRE, () -> ((Integer) Host.field(game, "heroMode")) == 0);
        int[] hero = ((int[][]) Host.field(game, "enemyPos"))[0];
        // Index 0 of the game's unit arrays holds the hero.
        assertArrayEquals(new int[] {11500, 5500}, hero);
        assertEquals(100, ((short[]) Host.field(game, "enemyHealth"))[0]);

        ScoreScreen score = Host.endGame(game);
        assertEquals(0, Host.field(game, "livesLeft"));
        assertEquals(2, game.gameState);
        assertSame(score, Host.shown());
    }
}
