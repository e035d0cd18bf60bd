import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash canvas: phase 3 shows the logo, and phase 4 runs 11 loading steps behind a progress bar
 * before switching to the menu.
 */
public class SplashScreen extends Canvas implements Runnable {
    public boolean active;
    private Image introImage = null;
    private Image logoImage = null;
    private Image backgroundImage = null;
    public long startTime;
    public int phase;
    public boolean phaseStarted;
    public int progress = 0;
    public boolean finished = false;
    public boolean loadPending = true;
    public boolean running;
    public boolean needsHeader = true;
    public int tick = 0;

    public void reset() {
        introImage = null;
        logoImage = null;
        backgroundImage = null;
        active = false;
        running = false;
    }

    /**
     * A failed logo load aborts start-up with a RuntimeException.
     */
    public void start() {
        try {
            logoImage = Main.loadImage(56);  // load logo
        } catch (Exception e) {
            throw new RuntimeException();
        }

        startTime = System.currentTimeMillis();  // start time
        phase = 3;  // set logo phase
        phaseStarted = true;  // phase started
        Main.display.setCurrent(this);  // set current display
        repaint();  // draw screen
        // The screens are built here, after the logo is set as current, so their construction
        // happens while the logo is shown.
        Main.screenManager = new ScreenManager();  // create screen manager
        running = true;  // set running flag
        new Thread(new RunnableTask(this)).start();
        active = true;  // screen active
        this.repaint();    // Redraw screen
        this.serviceRepaints();
    }

    public void run() {
        while (running) {  // loop while running
            try {
                Thread.sleep(50);  // wait
            } catch (Exception e) {
            }

            update();  // update screen
        }
    }

    public void update() {
        try {
            // The background is loaded once, on the first tick of the logo phase, so it is ready
            // when phase 4 draws the header.
            if (phase == 3 && loadPending) {  // if logo phase and loading pending
                loadPending = false;
                this.backgroundImage = Main.loadImage(74);  // load background image
            }

            this.repaint();    // Redraw screen
            this.serviceRepaints();

            if (phase == 4) {  // if loading phase
                // The check comes before the increment, so the menu appears at least one tick
                // after the last step. startTime was last reset when the logo was drawn, so this
                // also holds the splash for 4 s from then. finished stops a second switch.
                if (progress == 11 && startTime + 4000L < System.currentTimeMillis() && !finished) {  // if all resources loaded
                    ((MenuScreen) Main.screenManager.findScreen("Menu")).advancedMode = 0;
                    ((MenuScreen) Main.screenManager.findScreen("Menu")).selectedIndex = 0;
                    reset();
                    Main.screenManager.switchTo("Menu");
                    finished = true;
                }

                // One initPhase per 50 ms tick, for steps 0 to 10.
                if (progress < 11) {  // if not all resources loaded
                    ((GameCanvas) Main.screenManager.findScreen("Level")).initPhase(progress);
                    progress++;
                }
            }
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        try {
            if (phase == 3) {  // if logo phase
                // The logo is drawn only once; startTime is reset here so the 2 s wait counts from
                // the moment it appears.
                if (phaseStarted) {  // if phase just started
                    g.setColor(16777215);  // white
                    g.fillRect(0, 0, 132, 176);  // clear screen
                    if (logoImage != null) {
                        g.drawImage(logoImage, 66, 88, Graphics.HCENTER | Graphics.VCENTER);  // draw logo
                    }
                    logoImage = null;  // free memory

                    phaseStarted = false;  // phase not started
                    startTime = System.currentTimeMillis();  // start time
                    return;  // exit
                }

                // The move to phase 4 is made in paint, so it depends on repaints from the update
                // loop.
                if (startTime + 2000L < System.currentTimeMillis()) {  // if 2 seconds elapsed
                    phase = 4;  // set loading phase
                    phaseStarted = true;  // phase started
                }
                return;  // exit
            }

            if (needsHeader) {  // if header needed
                g.setColor(3424824);
                g.fillRect(0, 0, 132, 176);  // fill background
                if (backgroundImage != null) {
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);  // draw background image
                } else {
                    g.drawImage(Main.loadImage(74), 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                backgroundImage = null;  // free memory

                g.setClip(0, 0, 132, 176);  // clip to screen

                g.setColor(16716049);  // change color
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));  // small font
                g.setColor(6574121);
                g.drawString(Main.caption, 128, 165, Graphics.BOTTOM | Graphics.RIGHT);  // draw text shadow
                g.setColor(14868963);
                g.drawString(Main.caption, 127, 164, Graphics.BOTTOM | Graphics.RIGHT);  // draw text

                needsHeader = false;  // header not needed
            }

            g.setColor(16706964);
            g.fillRect(5, 169, 122, 5);  // draw progress bar background

            g.setColor(3812899);

            // Width grows from -12 at progress 0 (nothing drawn) to 120 at progress 11, which fits
            // inside the 122 px background.
            g.fillRect(6, 170, (132) * progress / 11 - 12, 3);  // draw progress bar

        } catch (Exception e) {

        }
    }

    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Any key skips the rest of the logo wait; loading still runs all 11 steps.
     */
    public void keyPressed(int keyCode) {
        phase = 4;  // skip to loading phase
        phaseStarted = true;  // phase started
    }
}
