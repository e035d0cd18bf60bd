/*
 * Tests ScoreScreen's table rules directly, after one MIDlet start. It covers descending insertion
 * with ties placed ahead and index 5 refused, the 17-character record format and its parsing,
 * rebuilding a store that does not hold five records, and a load that skips a record it cannot
 * parse. The last two tests share the store named TROYSCORES.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreRulesTest {
    private static ScoreScreen score;

    @BeforeClass
    public static void startTheMidlet() {
        Host.start();
        score = (ScoreScreen) Host.screen("Score");
    }

    private static ScoreEntry entry(String name, int points) {
        ScoreEntry entry = new ScoreEntry();
        entry.name = name;
        entry.score = points;
        return entry;
    }

    @Test
    public void insertKeepsDescendingOrderPutsATieAheadAndRefusesPastFifth() {
        score.scores = new Vector();
        // Trace: A 50 gives [A]; B 70 goes first, giving [B, A]; C 50 ties with A and goes before
        // it, at 1, giving [B, C, A]; D 10 lands at 3 and E 5 at 4.
        assertEquals(0, score.insertScore(entry("A", 50)));
        assertEquals(0, score.insertScore(entry("B", 70)));
        ScoreEntry tie = entry("C", 50);
        assertEquals(1, score.insertScore(tie));
        assertEquals(3, score.insertScore(entry("D", 10)));
        assertEquals(4, score.insertScore(entry("E", 5)));
        // Index 5 would be past the fifth place, so the call returns -1 and F is not added.
        assertEquals(-1, score.insertScore(entry("F", 1)));
        // A top score is still taken, and the list grows to six: insertScore does not cut it back.
        assertEquals(0, score.insertScore(entry("G", 99)));
        assertSame(tie, score.scores.elementAt(2));
        assertEquals(6, score.scores.size());
    }

    @Test
    public void recordHoldsSeventeenCharactersAndParsesBack() {
        String record = entry("  SIR BEDIVERE ", 123).toString();
        // Leading spaces are dropped and the name is cut to 9 characters; the score is then padded
        // with spaces to 8, so 9 + 3 + 5 = 17.
        assertEquals("SIR BEDIV123     ", record);
        ScoreEntry parsed = score.parseEntry(record);
        assertEquals("SIR BEDIV", parsed.name);
        assertEquals(123, parsed.score);
        // Parsing trims the name again.
        assertEquals("AB", score.parseEntry(entry(" AB", 7).toString()).name);
    }

    @Test
    public void storeWithoutExactlyFiveRecordsIsRebuiltWithDefaults() throws Exception {
        // A single record is not five, so loadScores replaces the store with the five defaults.
        RecordStore db = RecordStore.openRecordStore("TROYSCORES", true);
        byte[] record = entry("ONLY", 999999).toString().getBytes();
        db.addRecord(record, 0, record.length);
        db.closeRecordStore();

        score.scores = new Vector();
        assertTrue(score.loadScores());
        assertEquals(5, score.scores.size());
        assertEquals("LANCELOT", ((ScoreEntry) score.scores.elementAt(0)).name);
        db = RecordStore.openRecordStore("TROYSCORES", false);
        assertEquals(5, db.getNumRecords());
        db.closeRecordStore();
    }

    @Test
    public void aRecordThatFailsToParseLeavesFourAndTheNewScoreIsSavedWithThem() throws Exception {
        // Emptied whatever the order of the tests: the store is made if absent, then deleted.
        RecordStore.openRecordStore("TROYSCORES", true).closeRecordStore();
        RecordStore.deleteRecordStore("TROYSCORES");
        RecordStore db = RecordStore.openRecordStore("TROYSCORES", true);
        for (int i = 1; i <= 5; i++) {
            // The third record is 17 characters long but has no digits where the score stands.
            byte[] record = (i == 3 ? "NO SCORE HERE ..." : entry("P" + i, i * 100).toString()).getBytes();
            db.addRecord(record, 0, record.length);
        }
        db.closeRecordStore();

        score.scores = new Vector();
        score.loadScores();
        assertEquals(4, score.scores.size());
        score.insertScore(entry("NEW", 250));
        score.saveScores();
        score.loadScores();
        // After saving and loading again, 250 stands third, below 500 and 400.
        assertEquals("NEW", ((ScoreEntry) score.scores.elementAt(2)).name);
    }
}
