/*
 * A state machine for the end-of-game score screens: state 0 counts bonus tallies up, 1 waits with
 * a blinking prompt, 2 takes a name for a new table entry, 3 shows a total that missed the table,
 * and 4 shows the table alone. The table is a Vector of ScoreEntry kept in descending order by
 * insertScore and stored as five 17-byte records in the "TROYSCORES" record store. show loads it,
 * sets up the tally and starts a worker thread; run repaints every 200 ms, and paint calls tick
 * first, so each repaint also advances the tally and blinking. keyPressed changes state and queues
 * the "Menu" switch that run performs.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreScreen extends Canvas implements Screen, Runnable
{
   private Image buffer = null;
   private int canvasHeight;
   private int canvasWidth;
    public boolean ready;
	public Vector scores = null;
  public int maxScore = 0;
    /**
     * Lowest score among the records loadScores parsed; stays 9000000 when none parse.
     */
    public int lowestScore;
	public int rowIndex = 0;
	/**
	 * Holds this game's total; keyPressed inserts it into scores, and confirming the name writes
	 * into that inserted element.
	 */
	public ScoreEntry newEntry;
	public int state;
	public GameCanvas level;
    private Image background = null;
    private Image iconHeart = null;
    private Image iconCoin = null;
    private Image iconCrown = null;
    private Image iconStar = null;
	public int initialScore;
	public int totalScore;
	public int finalScore;
	public int hundredsBonus;
	public int thousandsBonus;
	public int fiveHundredsBonus;
	public int tensThousandsBonus;
	public int extraBonus;
   /**
    * Index where newEntry landed in scores, or -1; state 2 draws that row from Main.playerName.
    */
   public int newRank;
private Timer timer;

	/**
	 * keyPressed ignores every key, including #, until this time in milliseconds.
	 */
	private long inputLockUntil;
	private long lastReset;
	private boolean cursorBlink;
	// Multi-tap letters for keys 0-9
	private static final String[] letterGroups = new String[]{" 0", ".,?!1@", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
	private boolean enabled = true;
	/**
	 * Time of the latest digit press or state 2 tick; tick overwrites it with the current time.
	 */
	private long lastKeyTime;
	/**
	 * Time the last multi-tap letter was written; tick measures the 1100 ms timeout from it.
	 */
	private long lastCharTime;
	/**
	 * -4242 marks no pending multi-tap key; entering state 2 sets that value before any digit is
	 * read.
	 */
	public int lastKey = -2323;
	/**
	 * Count of presses of the same digit in a row, taken modulo the group length to pick the
	 * letter.
	 */
	public int repeatIndex = 0;
	/**
	 * Slot 0 to 8 of the nine-character name being edited.
	 */
	public int cursorPos = -1;
   public String pendingAction;
   public boolean actionPending;
   public boolean running = false;

   /**
    * Reads the layout ScoreEntry.toString writes: name from characters 0 to 8, score from 9 to 16,
    * both trimmed. A shorter text throws StringIndexOutOfBoundsException and a non-numeric score
    * NumberFormatException; loadScores catches both and skips that record.
    */
   public ScoreEntry parseEntry(String rawText) {
        ScoreEntry entry = new ScoreEntry();
        entry.name = rawText.substring(0, 9).trim();
        entry.score = Integer.valueOf(rawText.substring(9, 17).trim()).intValue();
        return entry;
    }

   public ScoreScreen()
	{
		this.loadImages();
	}

  

	/**
	 * Also captures the canvas size for the buffer and starts in state 4. If one load throws, that
	 * image and any after it stay null, and paint checks each for null before drawing it.
	 */
	public void loadImages()
	{
           this.actionPending = false;
      this.canvasHeight = super.getHeight();
      this.canvasWidth = super.getWidth();
      this.buffer = Image.createImage(this.canvasWidth, this.canvasHeight);
		this.state = 4;
		try
		{
			this.background = Main.loadImage(67);
			this.iconHeart = Main.loadImage(69);
			this.iconCoin = Main.loadImage(68);
			this.iconCrown = Main.loadImage(70);
			this.iconStar = Main.loadImage(71);
		}
		catch (Exception e)
		{
		}
		this.ready = false;
	}

	// Screen interface methods
	public void show()
	{
		// A fresh Vector on each show, filled from the store by loadScores below.
		this.scores = new Vector(5);
		this.newEntry = new ScoreEntry();
		this.lastReset = 0L;
		this.rowIndex = 0;
		Main.loadRecords();
           // Main.loadRecords runs first, so bestScore is current when folded into maxScore.
           this.maxScore = Math.max(this.maxScore, Main.bestScore);
           // The level screen supplies the counts tallied in state 0.
           this.level = (GameCanvas) Main.screenManager.screens.elementAt(Main.screenManager.indexOf("Level"));
		Main.playMusic(1, 1);
		this.loadScores();
		switch (this.state)
		{
			case 0:
			{
				this.finalScore = 0;
				this.hundredsBonus = 0;
				this.thousandsBonus = 0;
				this.fiveHundredsBonus = 0;
				this.tensThousandsBonus = 0;
				this.extraBonus = 0;
				// Keys are ignored for 2 seconds while the tally starts.
				this.inputLockUntil = System.currentTimeMillis() + 2000L;
                    // Example: 2 deaths, 1 lost, 3 kills and livesAtEnd 1 give 200 + 500 + 3000 +
                    // 10000 = 13700.
                    this.initialScore = this.level.deathCount * 100 + this.level.lostCount * 500 + this.level.killCount * 1000 + this.level.livesAtEnd * 10000;
                    // totalScore already includes every bonus here, so confirming before the tally
                    // ends still submits the full score.
                    this.totalScore = this.initialScore + this.level.finalScore;
				break;
			}
			case 4:
			{
				// No key lock when only the table is shown.
				this.inputLockUntil = 0L;
				break;
			}
		}
      // running must be set before the thread starts, or run would return at once.
      this.running = true;
      new Thread(new RunnableTask(this)).start();

		Main.display.setCurrent(this);
		this.ready = true;
      repaint();
      serviceRepaints();
	}
/**
 * Every 200 ms it performs any queued screen switch, clearing running so the loop ends, then
 * repaints; because paint calls tick, this loop sets the speed of the tally and the blinking.
 * Exceptions are swallowed.
 */
public void run() {
   
   while (this.running)
       {
          try {
             Thread.sleep(200);
             if (this.actionPending) {
                    this.actionPending = false;
                    this.running = false;
                     Main.screenManager.switchTo(this.pendingAction);
            }
            
            repaint();
           serviceRepaints();
          } catch (Exception e) {
           
          }
  } // end 
      
}
	/**
	 * Drops the table and level references; run is not stopped here, only by a queued switch.
	 */
	public void hide()
	{
		this.ready = false;
		this.level = null;
		this.scores = null;
		this.newEntry = null;
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
	}

	public String getTitle()
	{
		return "Score";
	}

	/**
	 * Advances the current state by one step per call; states 1, 2 and 3 toggle cursorBlink.
	 */
	public void tick()
	{
		switch (this.state)
		{
			case 0:
			{
                    // Only one counter moves per tick, in order: hundreds by 3, which can end up
                    // to 2 above deathCount, then five-hundreds, then thousands, then ten-thousands. State
                    // 1 follows only when all four have reached their targets.
                    if (this.hundredsBonus < this.level.deathCount) {
					// Example: deathCount 2 takes hundredsBonus from 0 to 3, so the final total
					// counts 300 rather than the 200 in the show-time initialScore.
					this.hundredsBonus += 3;
					break;
				}
                    if (this.fiveHundredsBonus < this.level.lostCount) {
					this.fiveHundredsBonus += 1;
					break;
				}
                    if (this.thousandsBonus < this.level.killCount) {
					this.thousandsBonus += 1;
					break;
				}
                    if (this.tensThousandsBonus < this.level.livesAtEnd) {
					this.tensThousandsBonus += 1;
					break;
				}
                    // The total is rebuilt from the counters as they ended, replacing the value
                    // set in show.
                    this.totalScore = this.level.finalScore + this.hundredsBonus * 100 + this.fiveHundredsBonus * 500 + this.thousandsBonus * 1000 + this.tensThousandsBonus * 10000;
				this.state = 1;
				break;
			}
			case 1:
			{
				this.cursorBlink = !this.cursorBlink;
				break;
			}
			case 2:
			{
				if (this.cursorPos >= 9) return;
				this.cursorBlink = !this.cursorBlink;
				this.lastKeyTime = System.currentTimeMillis();
				// Multi-tap timeout: advance to the next character
				if (this.lastKeyTime - this.lastCharTime > 1100L && this.lastKey > 47 && this.lastKey < 59 && this.cursorPos < 8)
				{
					// Example: pressing 2 and then waiting over 1100 ms leaves A in the slot and
					// moves on; resetting lastKey to -4242 lets the next digit write into the new
					// slot without moving again.
					this.cursorPos += 1;
					this.lastKey = -4242;
					this.repeatIndex = 0;
				}
				break;
			}
			case 3:
			{
				this.cursorBlink = !this.cursorBlink;
				break;
			}
		}
	}
	/**
	 * tick runs once per painted frame, so any extra system repaint also advances the tally. A
	 * frame that throws is not copied to the screen.
	 */
	public void paint(Graphics graphics)
	{
       try {
		Graphics realG = graphics;
		if (this.buffer != null)
		{
                graphics = this.buffer.getGraphics();
		}
		// While a switch is queued, only the loading text is drawn.
		if (!this.ready || this.actionPending)
		{
			graphics.setClip(0, 0, 132, 176);
                 graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 132, 176);
                 graphics.setColor(0xFFEE8C);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.drawString(Main.loadingText, 15, 15, Graphics.TOP | Graphics.LEFT);
			if (graphics != realG)
			{
                realG.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		this.tick();
		switch (this.state)
		{
			case 1:
			case 0:
			{
				// Rows are 18 pixels apart from 48; text sits y = 5 pixels lower, icons 1 pixel
				// lower, and the heading at the row itself.
				int y = 5;
				graphics.setClip(0, 0, 132, 176);
                     graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 132, 176);
				if (this.background != null)
				{
                        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				// In state 1 the strip from 162 down shows the prompt on blink-on ticks and black
				// on the others.
				if (this.state == 1)
				{
					graphics.setClip(0, 162, 132, 176);
					if (this.cursorBlink)
					{
						Main.drawText(Main.promptText, graphics, 3, 165);
					}
					else
					{
                            graphics.setColor(0x000000);
						graphics.fillRect(0, 162, 132, 176);
					}
				}
				graphics.setClip(0, 0, 132, 176);
				int row = 0;
				Main.drawText(Main.scoreHeading, graphics, 10, 48 + row * 18 + (y - 5));
				row += 1;
				if (this.iconCrown != null)
				{
                        graphics.drawImage(this.iconCrown, 10, 48 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
				}
				// Each row shows a counter times its unit; the five-hundreds counter has no row
				// but still counts in the total.
				Main.drawText(Main.formatNumber(this.hundredsBonus) + " X " + Main.formatNumber(100), graphics, 30, 48 + row * 18 + y);
				row += 1;
				if (this.iconCoin != null)
				{
                        graphics.drawImage(this.iconCoin, 10, 48 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
				}
				Main.drawText(Main.formatNumber(this.thousandsBonus) + " X " + Main.formatNumber(1000), graphics, 30, 48 + row * 18 + y);
				row += 1;
				if (this.iconHeart != null)
				{
                        graphics.drawImage(this.iconHeart, 10, 48 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
				}
				Main.drawText(Main.formatNumber(this.tensThousandsBonus) + " X " + Main.formatNumber(10000), graphics, 30, 48 + row * 18 + y);
				row += 1;
                    graphics.setColor(0xFFEE99);
				// With row 4 the two rules fall at 125 and 128, and the total below them at 62 +
				// 72 + 5 = 139.
				graphics.drawLine(5, 48 + row * 18 + 5, 127, 48 + row * 18 + 5);
				graphics.drawLine(5, 48 + row * 18 + 8, 127, 48 + row * 18 + 8);
				// Sums the animated counters only, without level.finalScore. Example: counters 3,
				// 1, 3 and 1 give 300 + 500 + 3000 + 10000 = 13800.
				this.finalScore = this.hundredsBonus * 100 + this.fiveHundredsBonus * 500 + this.thousandsBonus * 1000 + this.tensThousandsBonus * 10000;
				if (this.iconStar != null)
				{
                        graphics.drawImage(this.iconStar, 10, 62 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
				}
				Main.drawText(Main.formatScore(this.finalScore) + " " + Main.pointsText, graphics, 30, 62 + row * 18 + y);
				break;
			}
			case 2:
			{
				int y = 5;
				graphics.setClip(0, 0, 132, 176);
                     graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 132, 176);
				if (this.background != null)
				{
                        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				Main.drawText(Main.promptText, graphics, 3, 165);
                     int row = 0;
                     // Only the first five entries are drawn, though insertScore can leave six in
                     // the Vector.
                     for (int i = 0; i < 5 && i < this.scores.size(); i++)
				{
                        // The new entry's row shows the name being typed, with the cursor slot
                        // replaced by '^' on blink-on ticks.
                        if (this.newRank == i)
					{
                            ScoreEntry e = (ScoreEntry) this.scores.elementAt(i);
						StringBuffer buf = new StringBuffer(Main.playerName.toString());
						if (this.cursorBlink)
						{
							// keyPressed builds playerName with nine characters, and cursorPos
							// stays within 0 to 8.
							buf.setCharAt(this.cursorPos, '^');
						}
						Main.drawText(buf.toString(), graphics, 16, 60 + row * 18 + y);
						Main.drawText(Main.formatScore(e.score), graphics, 68, 60 + row * 18 + y);
					}
					else
					{
                            ScoreEntry e = (ScoreEntry) this.scores.elementAt(i);
                            Main.drawText(e.name, graphics, 16, 60 + row * 18 + y);
                            Main.drawText(Main.formatScore(e.score), graphics, 68, 60 + row * 18 + y);
					}
                        if (this.iconStar != null)
					{
                            graphics.drawImage(this.iconStar, 118, 60 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
                            // Stars at x -1 and x 118 frame each row.
                            graphics.drawImage(this.iconStar, -1, 60 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
					}
					row += 1;
				}
				break;
			}
			case 3:
			case 4:
			{
				int y = 5;
				graphics.setClip(0, 0, 132, 176);
                     graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 132, 176);
				if (this.background != null)
				{
                        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				Main.drawText(Main.promptText, graphics, 3, 165);
                     int row = 0;
				int i = 0;
				// State 3 adds the total that missed the table above it, with its stars shown only
				// on blink-on ticks.
				if (this.state == 3)
				{
                        Main.drawText(Main.formatScore(this.totalScore), graphics, 43, 40 + y);
                        if (this.iconStar != null)
					{
						if (this.cursorBlink)
						{
                                graphics.drawImage(this.iconStar, 15, 41, Graphics.TOP | Graphics.LEFT);
						}
						if (this.cursorBlink)
						{
                                graphics.drawImage(this.iconStar, 100, 41, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
                     for (i = 0; i < 5 && i < this.scores.size(); i++, row += 1)
				{
                        ScoreEntry e = (ScoreEntry) this.scores.elementAt(i);
                        if (this.iconStar != null)
					{
                            graphics.drawImage(this.iconStar, -1, 60 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
					}
                        Main.drawText(e.name, graphics, 16, 60 + row * 18 + y);
                        Main.drawText(Main.formatScore(e.score), graphics, 68, 60 + row * 18 + y);
                        if (this.iconStar != null)
					{
                            graphics.drawImage(this.iconStar, 118, 60 + row * 18 + 1, Graphics.TOP | Graphics.LEFT);
					}
				}
				break;
			}
		}
		if (graphics != realG)
		{
                realG.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
       } catch (Exception e) {
       }
	}

	/**
	 * Checks the input lock first, then # toggles music in every state, then dispatches on state.
	 */
	public void keyPressed(int k)
	{
		if (this.inputLockUntil > System.currentTimeMillis())
		{
			return;
		}
		if (k == Canvas.KEY_POUND)
		{
			if (!Main.musicOn)
			{
				Main.musicOn = true;
				Main.playMusic(0, -1);
			}
			else
			{
				Main.stopMusic();
				Main.musicOn = false;
			}
			return;
		}
		switch (this.state)
		{
			case 0:
			case 1:
			{
				// Confirm leaves the tally for name entry, even before the tally has finished.
				if (k == -1 || k == -4)
				{
					this.state = 2;
					this.lastKey = -4242;
					this.cursorPos = 0;
					int i;
					// playerName is created once as nine spaces and kept in Main, so a later entry
					// starts from the previous name.
					if (Main.playerName == null)
					{
						Main.playerName = new StringBuffer(9);
						for (i = 0; i < 9; i++)
						{
							Main.playerName.append(" ");
						}
					}
                         this.newEntry.score = this.totalScore;
                         // insertScore adds the entry to the table at its rank; -1 means it missed
                         // the top five, so no name is asked for.
                         if ((this.newRank = this.insertScore(this.newEntry)) == -1)
					{
						this.state = 3;
					}
					// Keys are ignored for 1 second after this change.
					this.inputLockUntil = System.currentTimeMillis() + 1000L;
				}
				break;
			}
			case 2:
			{
				// These two codes move the cursor one slot, kept within 0 to 8.
				if (k == -61 && this.cursorPos > 0)
				{
					this.cursorPos -= 1;
					return;
				}
				if (k == -62 && this.cursorPos < 8)
				{
					this.cursorPos += 1;
					return;
				}
				if (k == -59)
				{
                         // Steps back through Z to A, then space, then Z again. Example: A (65)
                         // becomes 64, below 65, so space; space (32) becomes 31, so Z (90).
                         k = Main.playerName.charAt(this.cursorPos);
					if (--k <= 32)
					{
						k = 90;
					}
					else if (k < 65)
					{
						k = 32;
					}
                         Main.playerName.setCharAt(this.cursorPos, (char) k);
					return;
				}
				if (k == -60)
				{
                         // Steps forward: space or any character below A becomes A, A to Y advance
                         // by one, and Z or above wraps to space.
                         k = Main.playerName.charAt(this.cursorPos);
					if (k >= 90)
					{
						k = 32;
					}
					else if (k >= 65)
					{
						++k;
					}
					else
					{
						k = 65;
					}
                         Main.playerName.setCharAt(this.cursorPos, (char) k);
					return;
				}
				// Digit keys 0 to 9 have codes 48 to 57, so the group index is k - 48. The first
				// digit after -4242 writes into the current slot, a different digit moves to the
				// next slot unless already at 8, and the same digit picks the next letter.
				// Example: 2, 2, 2 writes A, B, C in one slot; then 3 moves on and writes D; a
				// fifth 2 in a row wraps from 2 back to A.
				if (k > 47 && k < 59)
				{
					this.lastKeyTime = System.currentTimeMillis();
					if (this.lastKey == -4242)
					{
						this.repeatIndex = 0;
						this.lastKey = k;
					}
					else if (k != this.lastKey)
					{
						this.lastKey = k;
						this.repeatIndex = 0;
						if (this.cursorPos < 8)
						{
							this.cursorPos += 1;
						}
					}
					else
					{
						this.repeatIndex += 1;
					}
                         Main.playerName.setCharAt(this.cursorPos, letterGroups[k - 48].charAt(this.repeatIndex % letterGroups[k - 48].length()));
					this.lastCharTime = this.lastKeyTime;
					return;
				}
				if (k == -1 || k == -4)
				{
                         ((ScoreEntry) this.scores.elementAt(this.newRank)).name = Main.playerName.toString();
					this.state = 4;
					// Saving right after the name is written makes the new row persist.
					this.saveScores();
				}
				break;
			}
			case 3:
			case 4:
			{
				if (k == -1 || k == -4)
				{
					// The run loop performs this switch on its next pass.
					this.pendingAction = "Menu";
					this.actionPending = true;
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds scores from the store; a missing store, or one not holding exactly five records, is
	 * replaced with the defaults from resetScores and reopened. Records 1 to 5 of exactly 17 bytes
	 * are parsed and sorted in through insertScore, and bad ones are skipped. Returns false on a
	 * RecordStoreException, after resetting the store.
	 */
	public boolean loadScores()
	{
		this.scores.removeAllElements();
		try
		{
			RecordStore db;
			try
			{
				db = RecordStore.openRecordStore("TROYSCORES", false);
			}
			catch (Exception e)
			{
				this.resetScores();
				db = RecordStore.openRecordStore("TROYSCORES", false);
			}
			if (db == null)
			{
				return false;
			}
			if (db.getNumRecords() != 5)
			{
				db.closeRecordStore();
				this.resetScores();
				db = RecordStore.openRecordStore("TROYSCORES", false);
			}
			if (db == null)
			{
				return false;
			}
			this.lowestScore = 9000000;
			int i = 1;
			// The store is recreated on each save or reset, so its records carry IDs 1 to 5.
			while (i <= db.getNumRecords() && i <= 5)
			{
				byte[] bytes;
				if ((bytes = db.getRecord(i)).length == 17)
				{
					try
					{
						ScoreEntry e = this.parseEntry(new String(bytes));
						if (e.score < this.lowestScore)
						{
							this.lowestScore = e.score;
						}
						// Insertion sorts the entries, so stored order does not matter.
						this.insertScore(e);
					}
					catch (Exception e)
					{
					}
				}
				i += 1;
			}
			db.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			this.resetScores();
			return false;
		}
		return true;
	}

	/**
	 * Deletes the store, ignoring the failure when it does not exist, and writes five default
	 * entries, highest first. Every name has at most 9 letters and every score at most 6 digits,
	 * so each toString is 17 characters.
	 */
	private void resetScores()
	{
		try
		{
			try
			{
				RecordStore.deleteRecordStore("TROYSCORES");
			}
			catch (RecordStoreException e)
			{
			}
			RecordStore db = RecordStore.openRecordStore("TROYSCORES", true);
			ScoreEntry e = new ScoreEntry();
			e.score = 100000;
			e.name = "LANCELOT";
			db.addRecord(e.toString().getBytes(), 0, 17);
			e.score = 75000;
			e.name = "PERCIVAL";
			db.addRecord(e.toString().getBytes(), 0, 17);
			e.score = 50000;
			e.name = "GALAHAD";
			db.addRecord(e.toString().getBytes(), 0, 17);
			e.score = 25000;
			e.name = "GAWAIN";
			db.addRecord(e.toString().getBytes(), 0, 17);
			e.score = 10000;
			e.name = "TRISTRAM";
			db.addRecord(e.toString().getBytes(), 0, 17);
			db.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
	}

	/**
	 * Replaces the store with the top five entries, written from the fifth up to the first;
	 * loadScores re-sorts them, so record order does not affect the table. Failures are ignored
	 * and it returns true regardless. Example: six entries after an insertion start the loop at 4,
	 * so the sixth is not written.
	 */
	public boolean saveScores()
	{
		int i;
		try
		{
			RecordStore.deleteRecordStore("TROYSCORES");
		}
		catch (RecordStoreException e)
		{
		}
		try
		{
			RecordStore db = RecordStore.openRecordStore("TROYSCORES", true);
			if (this.scores.size() > 0)
			{
				i = Math.min(this.scores.size(), 5) - 1;
				while (i >= 0)
				{
					ScoreEntry entry = (ScoreEntry) this.scores.elementAt(i);
					db.addRecord(entry.toString().getBytes(), 0, 17);
					--i;
				}
			}
			db.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
		return true;
	}

	/**
	 * Inserts before the first entry whose score is not higher, so a tie ranks above the older
	 * entry, and returns that index. Only positions 0 to 4 count: with five or more entries ahead,
	 * nothing is inserted and -1 comes back. Example: with 100000, 75000, 50000, 25000 and 10000,
	 * a new 30000 goes in at 3 and the Vector grows to six; 5000 returns -1.
	 */
	public int insertScore(ScoreEntry entry)
	{
		int i;
		i = 0;
		while (i < this.scores.size())
		{
			if (i >= 5)
			{
				return -1;
			}
			ScoreEntry current = (ScoreEntry) this.scores.elementAt(i);
			if (entry.score >= current.score)
			{
				this.scores.insertElementAt(entry, i);
				return i;
			}
			i += 1;
		}
		if (i < 5)
		{
			this.scores.insertElementAt(entry, i);
			return i;
		}
		return -1;
	}
}
