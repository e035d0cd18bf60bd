/*
 * Shows a page of help text over the level's tile view, with a footer line and a scroll bar, and
 * goes to the "Menu" screen when certain keys are pressed. show wraps the text into lines, sizes
 * the page from the small system font, starts a worker thread with RunnableTask and makes the
 * canvas current. run repaints every 50 ms and performs any screen switch that keyPressed has
 * queued, so key handling itself only sets flags. paint draws into an offscreen buffer and copies
 * it out; until ready is set it draws only the loading text.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Canvas implements Screen, Runnable
{
    public final int kind = 1;
    /**
     * Offscreen image sized to the canvas at construction; paint draws each frame here and then
     * copies the whole image to the screen.
     */
    private Image buffer = null;
    private int canvasHeight;
    private int canvasWidth;
    public int lineHeight;
    public Timer timer;
    public boolean ready;
    public int mode;
    /**
     * Target screen name written by keyPressed and read by run once actionPending is set.
     */
    public String pendingAction;
    /**
     * Flag handed from key handling to the run loop; run clears it together with running before
     * switching, so the loop ends after that switch.
     */
    public boolean actionPending;
    /**
     * Index of the line placed at the top of the text area; paint offsets every drawn line by it.
     */
    public int scrollTop = 0;
    public int drawnScroll = 0;
    public String helpText;
    public int lineCount = 0;
    public Vector lines = null;

 
    public boolean running = false;
    public int footerTop;
    /**
     * Whole lines that fit above the footer, computed in show.
     */
    public int linesPerPage;
    /**
     * First line index drawn; both paging keys set scrollTop equal to it.
     */
    public int firstLine;

    /**
     * Key codes to match in order; digit key codes equal their characters, so '2' matches the 2
     * key.
     */
    public int[] cheatCode = new int[]{ '2', '4', '8','7', '4','3','3' };
    public int cheatIndex = 0;
    /**
     * Line count that limits paging and drawing, set whenever show rebuilds lines.
     */
    public int lineTotal;
    public Font font;
    /**
     * Sizes the buffer and fetches the help text once, at construction.
     */
    public HelpScreen() {
        this.setup();
    }
    
    /**
     * Every 50 ms it first performs any queued screen switch, clearing running so the loop stops,
     * then repaints and waits for that paint with serviceRepaints. Exceptions, including an
     * interrupted sleep, are swallowed and the loop continues.
     */
    public void run()
    {
       while (this.running)
       {
          try {
             Thread.sleep(50);
             if (this.actionPending) {
                    this.actionPending = false;
                    this.running = false;
                   Main.screenManager.switchTo(this.pendingAction);
            }
            repaint();
           serviceRepaints();
          } catch (Exception e) {
          
          }
	} // end while loop
       
    } 
 
    /**
     * The canvas size read here fixes the buffer size; the help text is fetched from Main by index
     * and a fixed suffix is appended before wrapping.
     */
    public void setup()
    {
   
        this.canvasHeight = super.getHeight();
        this.canvasWidth = super.getWidth();
        this.buffer = Image.createImage(this.canvasWidth, this.canvasHeight);
        this.helpText = Main.getText(6);
        this.helpText = this.helpText+"ARTH_101_HO_EN_HB";
        this.ready = false;
    }

    // Screen interface methods
    public void show()
    {
     
      
        // Each visit starts at the top; drawnScroll -1 differs from any position paint records.
        this.scrollTop = 0;
        this.drawnScroll = -1;

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Example: a font 13 pixels high gives lineHeight 14, footerTop 157 and linesPerPage 157 /
        // 14 = 11.
        this.lineHeight =  this.font.getHeight() + 1;
        this.footerTop = 170 - this.font.getHeight();
        this.linesPerPage = this.footerTop / this.lineHeight;
		
	String text = null;
        this.firstLine = 0;
    	// Only mode 0 selects a text, and mode starts at 0.
    	switch (this.mode)
		{
			case 0: text = this.helpText; break; 
		}
          
         // Lines are rebuilt only after hide has cleared them, and lineTotal is set together with
         // them; Main.splitLines wraps to 127 pixels.
         if(this.lines==null) {
            this.lines = wrapText(text, font, 127);
            this.lineCount = this.lines.size();
          
        this.lineTotal = this.lines.size();
     }
        // Reset so the key sequence must be entered from its start on each visit.
        this.cheatIndex = 0;
       

         // running must be true before the thread starts, or run would return at once.
         this.running = true;
            new Thread(new RunnableTask(this)).start();
            
        // Setting ready switches paint from the loading text to the help page.
        this.ready = true;
        Main.display.setCurrent(this);
         repaint();
        serviceRepaints();
    }

    /**
     * Clearing lines makes the next show wrap the text again; the run thread is not stopped here,
     * only by a queued switch in run.
     */
    public void hide()
    {
        this.ready = false;
        this.lines = null;
        this.font = null;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public String getTitle()
    {
        return "Help";
    }

   public static Vector wrapText(String text, Font font, int maxWidth)
    {
        return Main.splitLines(text, font, maxWidth);
    }

    /**
     * Any exception while drawing is swallowed; because the copy to the screen is the last step, a
     * frame that throws is not shown.
     */
    public void paint(Graphics graphics)
	{
       try {
		Graphics realG = graphics;
		// Without a buffer, the page is drawn straight onto the screen graphics.
		if (this.buffer != null) {
			graphics = this.buffer.getGraphics();
		}
              
		if (!this.ready) {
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
		
		int line;
		this.drawnScroll = this.scrollTop;
		Font helpFont = this.font;
		graphics.setFont(helpFont);
		graphics.setClip(0, 0, 132, 176);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 132, 173);
		// Draw footer background
            graphics.setColor(0x000000);
		graphics.fillRect(0, 170 - helpFont.getHeight(), 132, 176);
		// Draw footer label
            graphics.setColor(0xFFEE8C);
		graphics.drawString(Main.footerText, 3, 173, Graphics.BOTTOM | Graphics.LEFT);
		// Clip to the area above the footer so the backdrop and the text cannot paint over it.
		graphics.setClip(0, 0, 132, 170 - helpFont.getHeight());
		// Level view as backdrop, with the tracked position moved off screen
		GameCanvas levelScreen = (GameCanvas) Main.screenManager.screens.elementAt(Main.screenManager.indexOf("Level"));
		levelScreen.focusX = -2000;
		levelScreen.focusY = -2000;
  
		levelScreen.drawTiles(graphics, 70, 70);
	
		// Text shadow
            graphics.setColor(0x645029);
             // The dark pass sits one pixel right and down from the light pass below, giving each
             // line a drop shadow. Row y is (line - scrollTop) * (font height + 1) + 3, so with
             // scrollTop equal to firstLine the first visible line sits 3 pixels from the top.
             for (line = this.firstLine; line < this.firstLine + this.linesPerPage && line < this.lineTotal; line++) {
                graphics.drawString((String) this.lines.elementAt(line), 5, (line - this.scrollTop) * (1 + helpFont.getHeight()) + 1 + 3, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(0xE2E1E3);
             for (line = this.firstLine; line < this.firstLine + this.linesPerPage && line < this.lineTotal; line++) {
                graphics.drawString((String) this.lines.elementAt(line), 4, (line - this.scrollTop) * (1 + helpFont.getHeight()) + 3, Graphics.TOP | Graphics.LEFT);
            }
		// Draw scroll thumb on right edge
            int totalContentHeight = this.lines.size() * helpFont.getHeight();
            // Track is 2 pixels wide at x 130; thumb top is scrollTop * scrollableHeight /
            // lines.size() and thumb height is scrollableHeight squared over the text height.
            // Example: font height 13 and 30 lines give 157, a text height of 390, thumb height
            // 24649 / 390 = 63 and, at scrollTop 10, top 1570 / 30 = 52.
            int scrollableHeight = 170 - helpFont.getHeight();
		graphics.setColor(0xFEED94);
		graphics.fillRect(130, 0, 2, scrollableHeight);
		graphics.setColor(0x3A2E23);
		graphics.fillRect(130, this.scrollTop * scrollableHeight / this.lines.size(), 2, scrollableHeight * scrollableHeight / totalContentHeight);
		// Reset graphics for final rendering
		graphics.setClip(0, 0, 132, 176);
		// Copy double buffer to screen
		if (graphics != realG)
		{
                realG.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
       } catch (Exception e) {
       }
	}

	/**
	 * A held key repeats its action, so a held arrow keeps paging.
	 */
	public void keyRepeated(int k)
	{
		this.keyPressed(k);
	}

	public void keyPressed(int k)
	{
		switch (k)
		{
			// These three codes queue a return to the menu; the run loop performs the switch on
			// its next pass.
			case -26:
			case -4:
			case -1:
			{
				this.pendingAction = "Menu";
				this.actionPending = true;
				break;
			}
			case -60: // Down arrow
			{
					// Pages by linesPerPage - 1 so the last line of one page shows again at the
					// top of the next. Example: 11 lines per page and 30 lines move firstLine from
					// 0 to 10 to 20, then stop because 20 + 11 is not below 30.
					if (this.firstLine + this.linesPerPage < this.lineTotal) {
                            this.firstLine += this.linesPerPage - 1;
					}
					this.scrollTop = this.firstLine;
                        
					break;
			}
			case -59: // Up arrow
			{
                        if (this.firstLine > 0) {
                            // Steps back by the same amount and clamps at 0; from 5 with 11 lines
                            // per page it goes to 0.
                            this.firstLine -= this.linesPerPage - 1;
                            if (this.firstLine < 0) {
                                this.firstLine = 0;
				}
			}
                        this.scrollTop = this.firstLine;
			break;
			}
			case Canvas.KEY_POUND:
			// # key toggles sound
			{
				// Sound state lives in Main.musicOn; it is set before playMusic and cleared after
				// stopMusic.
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
				break;
			}
			// Only keys not handled above reach this check, so paging, sound and menu keys neither
			// advance nor break the sequence.
			default:
			{
				
				// Each matching key advances cheatIndex, and seven matches in a row set
				// Main.infiniteLives. A wrong key pushes the index past 6, which ignores further
				// keys until show resets it to 0.
				if (this.cheatIndex > 6)
				{
					break;
				}
				if (k == this.cheatCode[this.cheatIndex])
				{
					this.cheatIndex++;
					if (this.cheatIndex == 7)
					{
						Main.infiniteLives = true;
					}
					break;
				}
				else
				{
					this.cheatIndex = 23;
				}
				break;
			}
		}
	}
}
