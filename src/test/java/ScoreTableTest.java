/*
 * The emulator's record store is held in memory, so a freshly started MIDlet's score row shows the
 * table (state 4) filled with the five defaults in descending order.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoreTableTest {
    @Test
    public void freshStoreShowsTheFiveDefaultsHighestFirst() {
        MenuScreen menu = Host.start();
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        ScoreScreen score = (ScoreScreen) Host.screen("Score");
        Host.awaitShown(score);
        // Reached from the menu, the screen opens straight on the table.
        assertEquals(4, score.state);
        String[] names = {"LANCELOT", "PERCIVAL", "GALAHAD", "GAWAIN", "TRISTRAM"};
        int[] points = {100000, 75000, 50000, 25000, 10000};
        assertEquals(5, score.scores.size());
        for (int i = 0; i < 5; i++) {
            ScoreEntry entry = (ScoreEntry) score.scores.elementAt(i);
            assertEquals(names[i], entry.name);
            assertEquals(points[i], entry.score);
        }
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);
    }
}
