/*
 * Plays a game to its end with set kill and loss counts, then enters a name for the ranked total
 * by multi-tap and joystick. It checks the name in the table and in the record store, then plays a
 * short second game whose low total is not ranked.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoreAfterGameTest {
    @Test
    public void rankedTotalIsNamedAndSavedAndALowOneIsNotRanked() {
        MenuScreen menu = Host.start();
        GameCanvas game = Host.newGame();
        game.killCount = 12;
        game.lostCount = 2;
        ScoreScreen score = Host.endGame(game);
        Host.await(() -> score.state == 1, 5000);
        assertEquals(12, score.thousandsBonus);
        assertEquals(2, score.fiveHundredsBonus);
        // 12 kills and 2 losses give bonus counts of 12 and 2. The asserted total lies between the
        // fifth default score (10000) and the fourth (25000).
        assertTrue(score.totalScore >= 12000 && score.totalScore < 25000);

        Host.pressUntil(Host.SOFT_LEFT, () -> score.state == 2);
        // The total therefore takes index 4, the last ranked place.
        assertEquals(4, score.newRank);
        Host.pause(1100);
        // Multi-tap: 2 twice gives B; 3 moves on and gives D, which the joystick steps to E.
        Host.press('2');
        Host.press('2');
        Host.press('3');
        Host.press(Host.DOWN);
        assertEquals("BE", Main.playerName.toString().substring(0, 2));
        // Left alone, the cursor moves on to the third letter.
        Host.await(() -> score.cursorPos == 2, 3000);
        Host.press(Host.UP);
        Host.press(Host.SOFT_LEFT);
        assertEquals(4, score.state);
        assertEquals("BEZ", ((ScoreEntry) score.scores.elementAt(4)).name.trim());

        score.loadScores();
        ScoreEntry stored = (ScoreEntry) score.scores.elementAt(4);
        // Read back from the store, the name carries no padding.
        assertEquals("BEZ", stored.name);
        assertEquals(score.totalScore, stored.score);

        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);
        GameCanvas second = Host.newGame();
        long begun = System.currentTimeMillis();
        // Two seconds on the map leave the stored play time once.
        Host.press(Host.SOFT_RIGHT);
        Host.pause(2000);
        Host.press(Host.SOFT_RIGHT);
        Host.endGame(second);
        assertTrue(Main.lastPlayTime > System.currentTimeMillis() - begun - 3000);
        Host.await(() -> score.state == 1, 5000);
        // For a total below the table, the screen goes to state 3 instead of name entry.
        Host.pressUntil(Host.SOFT_LEFT, () -> score.state == 3);
    }
}
