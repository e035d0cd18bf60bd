/*
 * Serves the screens from class-path resources and from shared static state. The texts come from
 * /texts.txt, which getText reads once while the static text fields below initialise in the order
 * written. Images come from /<id>.png, and loadSprites cuts sheets into one frame array that
 * drawSprite indexes by number. finishLoading opens both tunes and must run before playMusic can
 * start one; playMusic stops everything first, so at most one tune plays. Banner state lives on
 * the MIDlet instance: showBanner sets a text and an end time, and drawBanner(Graphics) draws it
 * until that time passes.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the splash, and serves the screens their texts, images, sprites, banners and
 * music, and the values they share.
 */
public class Main extends MIDlet {
    // One text a line of /texts.txt, read on first use; the static texts below are taken from it.
    private static String[] texts;

    public static Main midlet;
    public static Display display;
    public static ScreenManager screenManager;
    public static Random random = new Random();

    /**
     * The first getText call, made here during class initialisation, reads the file; texts is
     * declared above with no initialiser, so the array set now is not reset afterwards.
     */
    public static String loadingText = getText(0);
    public static String caption = getText(1);
    public static String footerText = getText(2);
    public static String promptText = getText(3);
    public static String pointsText = getText(4);
    public static String scoreHeading = getText(5);
    // Line 6 is the help page.
    public static String labelPersonal = getText(7);
    public static String labelWorld = getText(8);
    public static String labelHelp = getText(9);
    public static String labelScores = getText(10);
    public static String labelExit = getText(11);
    public static String menuLabel = getText(12);
    public static String backLabel = getText(13);
    public static String skipLabel = getText(14);
    public static String victoryText = getText(15);
    public static String defeatText = getText(16);
    public static String destroyedText = getText(17);
    public static String continueText = getText(18);
    public static String bannerStage0 = getText(19);
    public static String bannerStage1 = getText(20);
    public static String bannerStage2 = getText(21);
    public static String bannerStage3 = getText(22);
    public static String bannerStage4 = getText(23);
    public static String bannerStage5 = getText(24);
    public static String bannerStage6 = getText(25);
    public static String bannerStage7 = getText(26);
    public static String bannerStage8 = getText(27);
    public static String bannerStage9 = getText(28);
    public static String bannerStage10 = getText(29);
    public static String bannerStage11 = getText(30);
    public static String bannerStage12 = getText(31);
    public static String bannerStage13 = getText(32);
    public static String bannerStage14 = getText(33);
    public static String bannerStage16 = getText(34);
    public static String hintStage6 = getText(35);
    public static String hintStage11 = getText(36);
    public static String tipIntro = getText(37);
    public static String tipPowerUp = getText(38);
    public static String tipReminder = getText(39);
    public static String armorText = getText(40);
    public static String bonusText = getText(41);
    public static String extraLifeText = getText(42);
    public static String killBonusText = getText(43);
    public static String powerText = getText(44);
    public static String repairText = getText(45);

    public String bannerText;
    public int bannerStyle;
    public long bannerEndTime;

    /**
     * One switch for every screen: playMusic does nothing while it is false, and stopMusic still
     * stops whatever plays.
     */
    public static boolean musicOn = true;
    // Tune 0 plays in the menu and the game, tune 1 at a stage start and on the score screen.
    private static Player[] tunes = new Player[2];

    public static long startTime;
    public static int lastScore;
    public static long lastPlayTime;
    public static int bestScore;
    public static int mapWidth;
    public static int mapHeight;
    public static boolean infiniteLives;
    public static StringBuffer playerName;

    // All frames of the sheets given to loadSprites, numbered in order.
    private static Image[] sprites;

    /**
     * Starts the splash on the first call only; GameCanvas.showNotify calls this again each time
     * the game is shown.
     */
    public void startApp() {
        if (midlet != null) {
            return;
        }
        midlet = this;
        display = Display.getDisplay(this);
        new SplashScreen().start();
    }

    public void pauseApp() {
        // Stopping leaves each Player prefetched, so a later start needs no reopening.
        stopMusic();
    }

    public void destroyApp(boolean unconditional) {
        stopMusic();
    }

    public static String getText(int id) {
        // The whole file is read once and kept as an array; every later call only indexes it.
        if (texts == null) {
            Vector lines = new Vector();
            try {
                InputStream in = Main.class.getResourceAsStream("/texts.txt");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int b;
                // Bytes are collected first and decoded as UTF-8 in one go, so a multi-byte
                // character is never split between reads.
                while ((b = in.read()) != -1) {
                    bytes.write(b);
                }
                in.close();
                String all = new String(bytes.toByteArray(), "UTF-8");
                int start = 0;
                int end;
                // Only '\n' ends a text, so the file must end with a newline for its last text to
                // count: "A\nB\n" gives two texts.
                while ((end = all.indexOf('\n', start)) != -1) {
                    lines.addElement(all.substring(start, end));
                    start = end + 1;
                }
            } catch (Exception e) {
            }
            // If the read fails, the texts found so far are still stored and the file is not read
            // again; an id at or past their count then makes the return below throw
            // ArrayIndexOutOfBoundsException.
            texts = new String[lines.size()];
            lines.copyInto(texts);
        }
        return texts[id];
    }

    static void drawText(String s, Graphics g, int x, int y) {
        // Small plain system font in one fixed colour, anchored at the top-left corner of x,y.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFEE8C);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    static void drawLabel(String label, Graphics g, int x, int y) {
        drawText(label, g, x, y);
    }

    static String formatNumber(int n) {
        return Integer.toString(n);
    }

    /**
     * Zero-pads to 7 digits, so the score columns line up.
     */
    static String formatScore(int n) {
        // For example 1234 gives "0001234"; a number of seven or more digits comes back unchanged.
        String s = Integer.toString(n);
        while (s.length() < 7) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Breaks the text at spaces into lines no wider than maxWidth; a longer word stands alone.
     */
    static Vector splitLines(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Each pass takes the word up to the next space, or to the end, and then steps start past
        // that space.
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // A word that would push the line past maxWidth closes the line and starts the next
            // one. An empty line always takes the word, which is how an over-long word ends up
            // alone. For example, "AB CD EF" where only "AB CD" fits gives "AB CD" and "EF".
            if (line.length() > 0 && font.stringWidth(line + " " + word) > maxWidth) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        // Empty text never enters the loop, so the result is an empty Vector.
        if (line.length() > 0) {
            lines.addElement(line);
        }
        return lines;
    }

    static Image loadImage(int id) {
        try {
            // Id 3 reads "/3.png"; a missing or undecodable image gives null.
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts each sheet into frames left to right; the frames of all sheets are numbered on from
     * each other in the order given.
     */
    static void loadSprites(int[] imageIds, int[] frameWidths, int[] frameHeights) {
        Vector frames = new Vector();
        for (int i = 0; i < imageIds.length; i++) {
            // loadImage gives null for a missing sheet, and getWidth below then throws, so every
            // id must name an image that is present.
            Image sheet = loadImage(imageIds[i]);
            // Frames come from the top of the sheet, each frameHeights[i] high. A strip at the
            // right narrower than one frame is dropped: a 120-wide sheet with 50-wide frames gives
            // two frames, at x 0 and 50.
            for (int x = 0; x + frameWidths[i] <= sheet.getWidth(); x += frameWidths[i]) {
                frames.addElement(Image.createImage(sheet, x, 0, frameWidths[i], frameHeights[i], 0));
            }
        }
        // The old array is replaced, so sprite ids refer only to the sheets of the last call.
        sprites = new Image[frames.size()];
        frames.copyInto(sprites);
    }

    static void drawSprite(Graphics g, int id, int x, int y) {
        g.drawImage(sprites[id], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void showBanner(String text, int style, long millis) {
        bannerText = text;
        bannerStyle = style;
        // For example, millis 2000 keeps the banner drawn for two seconds from now.
        bannerEndTime = System.currentTimeMillis() + millis;
    }

    public String currentBanner() {
        // Returns the text even after its time has passed.
        return bannerText;
    }

    public void drawBanner(Graphics g) {
        // The time is checked on every draw, so the banner disappears with no further call.
        if (bannerText != null && bannerEndTime > System.currentTimeMillis()) {
            drawBanner(g, bannerText, bannerStyle);
        }
    }

    /**
     * The text wrapped in a box centred over the 132x162 play area.
     */
    public void drawBanner(Graphics g, String text, int style) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Wrapping at 120 px keeps the text inside the 128-wide box drawn below.
        Vector lines = splitLines(text, font, 120);
        // Adds 4 px above and below the text. With 3 lines and a 14 px font, height is 3*14+8 = 50
        // and top is (162-50)/2 = 56.
        int height = lines.size() * font.getHeight() + 8;
        int top = (162 - height) / 2;
        g.setColor(0);
        g.fillRect(2, top, 128, height);
        g.setColor(0xFFEE8C);
        // drawRect covers width+1 by height+1 pixels, so 127 and height-1 put the outline on the
        // edge of the filled area.
        g.drawRect(2, top, 127, height - 1);
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            // x 66 is half of 132, so each line is centred across the play area.
            g.drawString((String) lines.elementAt(i), 66, top + 4 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Stops what plays and starts the tune, when the music is on. The host closes a tune that has
     * played to its end, so a closed one is opened again.
     */
    static void playMusic(int tune, int loopCount) {
        if (!musicOn) {
            return;
        }
        // Stopping both tunes first leaves only the chosen one playing.
        stopMusic();
        try {
            // With no Player for this tune, whether finishLoading has not run yet or openTune
            // returned null, getState throws and the catch below leaves the music silent.
            if (tunes[tune].getState() == Player.CLOSED) {
                tunes[tune] = openTune(tune);
            }
            // In MMAPI a loop count of -1 repeats the tune until it is stopped.
            tunes[tune].setLoopCount(loopCount);
            tunes[tune].start();
        } catch (Exception e) {
        }
    }

    static void stopMusic() {
        // Each tune gets its own try, so a failing or unopened one does not keep the other from
        // stopping.
        for (int i = 0; i < tunes.length; i++) {
            try {
                tunes[i].stop();
            } catch (Exception e) {
            }
        }
    }

    static void finishLoading() {
        for (int i = 0; i < tunes.length; i++) {
            // Must run before playMusic; until then both entries are null.
            tunes[i] = openTune(i);
        }
    }

    private static Player openTune(int tune) {
        try {
            // Tune 1, for example, reads "/1.mid".
            Player player = Manager.createPlayer(Main.class.getResourceAsStream("/" + tune + ".mid"), "audio/midi");
            // Prefetching takes the device resources now, so a later start begins with little
            // delay.
            player.prefetch();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    static void loadRecords() {
        // Best 900 and last 1200 give a best of 1200; an equal or lower last score leaves the best
        // as it is.
        if (lastScore > bestScore) {
            bestScore = lastScore;
        }
    }
}
