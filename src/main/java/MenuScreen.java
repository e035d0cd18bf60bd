/*
 * Shows the main menu as a canvas: paint draws the title image, a cursor and four or five labels
 * into an offscreen image and copies it to the screen. keyPressed moves selectedIndex, and on fire
 * configures the chosen target screen, then records its title in nextScreen and raises
 * switchPending. A thread started by show wakes every 50 ms, repaints, and when switchPending is
 * set asks the screen manager to switch. advancedMode decides whether the World entry is present,
 * which shifts every later index by one.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas implements Screen, Runnable {
    /**
     * Created at full canvas size in initLayout; paint draws into it and blits it in one call, or
     * draws straight to the canvas when it is null.
     */
    private Image buffer = null;   // Offscreen buffer
    private int screenHeight;
    private int screenWidth;
    public boolean active;
    /**
     * Only the value 1 is tested: it inserts World at index 1, so Help, Scores and Exit move to
     * indices 2, 3 and 4.
     */
    public int advancedMode;
    public GameCanvas levelScreen;  // Reference to level screen
    private Image titleImage = null;
    private Image cursorImage = null;
    public int selectedIndex;
    /**
     * Title passed to screenManager.switchTo; it is written by keyPressed and read by run only
     * when switchPending is set.
     */
    public String nextScreen;
    /**
     * Defers the screen change from the key handler to the run loop; paint also shows only the
     * caption while it is set.
     */
    public boolean switchPending;
    public Timer timer;
    /**
     * Controls the loop in run; run clears it itself just before switching away.
     */
    public boolean running = false;

    public MenuScreen() {
        initLayout();
    }

    public void initLayout() {
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
        buffer = Image.createImage(screenWidth, screenHeight);

        // If either load throws, the image stays null and paint simply skips drawing it.
        try {  // Load title
            titleImage = Main.loadImage(80);  // Load the title image
            cursorImage = Main.loadImage(79);  // Load the option cursor
        } catch (Exception e) {
        }	active = false;
        switchPending = false;
    }

    public void show() {	
        switchPending = false;
        // In advanced mode the cursor starts on World rather than Personal.
        if (advancedMode == 1) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }

        Main.playMusic(0, -1);
        active = true;
        Main.display.setCurrent(this);
        running = true;
        // RunnableTask just forwards to this object's run, so the polling loop runs on a new
        // thread each time show is called.
        new Thread(new RunnableTask(this)).start();	    
        repaint();
        serviceRepaints();
    }

    public void hide() {
        switchPending = false;
        active = false;
        levelScreen = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public String getTitle() {
        return "Menu";
    }

    public void run() {
        while (running) {
            try {
				Thread.sleep(50);
                // running is cleared before switchTo so the loop ends after this pass; switchTo
                // hides this screen and shows the next one from this thread.
                if (switchPending) {
                    switchPending = false;
                    running = false;
                    Main.screenManager.switchTo(nextScreen);
                }
                this.repaint();    // Redraw screen
                this.serviceRepaints();
            } catch (Exception e) {
            }
        }
    }

    public void paint(Graphics g) {
        try {
            Graphics bufferGraphics;
            Graphics originalGraphics = g;

            if (buffer != null) {
                bufferGraphics = buffer.getGraphics();
            } else {
                bufferGraphics = g;
            }

            // Inactive or mid-switch: paint a black screen with only the caption, so a stale menu
            // is not shown.
            if (!active || switchPending) {
                bufferGraphics.setClip(0, 0, 132, 176);
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, 132, 176);
                bufferGraphics.setColor(0xFFEE8C);
                bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                bufferGraphics.drawString(Main.caption, 15, 15, Graphics.TOP | Graphics.LEFT);	              
                if (bufferGraphics != originalGraphics) {
                    originalGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                return;
            }

            int yPos = 0;
            bufferGraphics.setClip(0, 0, 132, 176);

            // Clear screen
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, 132, 176);

            // Draw title
            if (titleImage != null) {
                bufferGraphics.drawImage(titleImage, 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            bufferGraphics.setColor(0);
            // Blacks out everything from y 78 down, covering any part of the title drawn there
            // before the labels go in.
            bufferGraphics.fillRect(0, 78, 132, 176);

            if (cursorImage != null) {
                // Rows are 20 pixels apart from y 80; for selectedIndex 2 the cursor is drawn at y
                // 80 + 40 - 1 = 119, beside the third label at y 120.
                bufferGraphics.drawImage(cursorImage, -12, 80 + yPos * 20 + selectedIndex * 20 - 1, Graphics.TOP | Graphics.LEFT);
            }

            Main.drawLabel(Main.labelPersonal, bufferGraphics, 45, 80 + yPos * 20);
            yPos++;

            // World is drawn only in advanced mode, so the following labels move down one row.
            if (advancedMode == 1) {
                Main.drawLabel(Main.labelWorld, bufferGraphics, 45, 80 + yPos * 20);
                yPos++;
            }

            Main.drawLabel(Main.labelHelp, bufferGraphics, 45, 80 + yPos * 20);
            yPos++;

            Main.drawLabel(Main.labelScores, bufferGraphics, 45, 80 + yPos * 20);
            yPos++;

            Main.drawLabel(Main.labelExit, bufferGraphics, 45, 80 + yPos * 20);

            if (bufferGraphics != originalGraphics) {
                originalGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }

    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public void keyPressed(int keyCode) {
        if (!active) {
            return;
        }

        switch (keyCode) {
            case -59:  // Up
            case Canvas.KEY_NUM2:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }	               
                this.repaint();    // Redraw screen
                this.serviceRepaints();
                break;
            case -60:  // Down
            case Canvas.KEY_NUM8:
                // Last valid index: 3 for the four normal entries, 4 when World is added; Down
                // stops there instead of wrapping.
                int maxIndex = 3;

                if (advancedMode == 1) {
                    maxIndex = 4;
                }

                if (selectedIndex < maxIndex) {
                    selectedIndex++;
                }

                this.repaint();    // Redraw screen
                this.serviceRepaints();
                break;
            case -26:  // Fire
            case -1:   // Fire
            case Canvas.KEY_NUM5:
                // Indices map to the rows as drawn: 0 Personal, 1 World, 2 Help, 3 Scores, 4 Exit.
                if (advancedMode == 1) {
                    // Advanced mode options
                    switch (selectedIndex) {
                        case 0:  // Personal
                            Main.stopMusic();
                            ((GameCanvas) Main.screenManager.findScreen("Level")).started = false;
                            ((GameCanvas) Main.screenManager.findScreen("Level")).levelIndex = 0;
                            nextScreen = "Level";
                            switchPending = true;
                            break;
                        // Differs from Personal only in setting the level screen's started flag to
                        // true instead of false; both reset levelIndex to 0.
                        case 1:  // World
                            Main.stopMusic();
                            ((GameCanvas) Main.screenManager.findScreen("Level")).started = true;
                            ((GameCanvas) Main.screenManager.findScreen("Level")).levelIndex = 0;
                            nextScreen = "Level";
                            switchPending = true;
                            break;
                        case 2:  // Instructions
                            ((HelpScreen) Main.screenManager.findScreen("Help")).mode = 0;
                            nextScreen = "Help";
                            switchPending = true;
                            break;
                        case 3:  // Scores
                            ((ScoreScreen) Main.screenManager.findScreen("Score")).state = 4;
                            nextScreen = "Score";
                            switchPending = true;
                            break;
                        case 4:  // Exit
                            Main.stopMusic();
                            // Exit ends the MIDlet directly without going through switchPending.
                            Main.midlet.notifyDestroyed();
                            break;
                    }
                    break;
                }

                // Normal mode options
                switch (selectedIndex) {
                    case 0:  // Personal
                        Main.stopMusic();
                        ((GameCanvas) Main.screenManager.findScreen("Level")).started = false;
                        ((GameCanvas) Main.screenManager.findScreen("Level")).levelIndex = 0;
                        nextScreen = "Level";
                        switchPending = true;
                        break;
                    case 1:  // Instructions
                        ((HelpScreen) Main.screenManager.findScreen("Help")).mode = 0;
                        nextScreen = "Help";
                        switchPending = true;
                        break;
                    case 2:  // Scores
                        ((ScoreScreen) Main.screenManager.findScreen("Score")).state = 4;
                        nextScreen = "Score";
                        switchPending = true;
                        break;
                    case 3:  // Exit
                        Main.stopMusic();
                        Main.midlet.notifyDestroyed();
                        break;
                }
                break;
            case Canvas.KEY_POUND:
                // Pound toggles Main.musicOn and starts or stops the menu music to match.
                if (!Main.musicOn) {
                    Main.musicOn = true;
                    Main.playMusic(0, -1);
                } else {
                    Main.stopMusic();
                    Main.musicOn = false;
                }
                break;
        }
    }
}
