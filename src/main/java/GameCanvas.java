/*
 * Runs a combat game on an MIDP Canvas. A worker thread repeats run's cycle of a 50 ms sleep,
 * updateGame and repaint, and paint draws each frame into an off-screen image before copying it
 * out. Objects share parallel arrays over 50 slots, with slot 0 as the hero, and positions are in
 * world units, 1000 per 64-pixel tile of a 16 by 16 map. updateStages and loadStage advance
 * missions from per-type counters that spawnEnemy raises and the update loop lowers. gameState (1
 * play, 2 ended, 3 map, 4 banner) steers both updating and drawing, and initPhase must finish
 * before show because it allocates what resetGame uses.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Screen through show, hide and getTitle, and Runnable through run, which is the game
 * loop; keyPressed and keyReleased feed onInput, and showNotify and hideNotify forward to
 * Main.midlet.
 */
public class GameCanvas extends Canvas implements Screen, Runnable
{
    /**
     * Culling window in screen pixels, shared by paint and the decoration drawing. A position is
     * skipped when its wrapped x or y is below -40, its x is above 172 or its y is above 216. This
     * leaves a margin around the 132 by 162 play area, so sprites that are partly off screen still
     * appear. The lower bound serves both axes.
     */
    private static int minViewX = -40;
    private static int maxViewX = 172;
    private static int maxViewY = 216;


    /**
     * Current script stage, 0 to 17; loadStage sets it and updateStages switches on it to decide
     * what must happen before the next stage loads.
     */
    private int stage;
    /**
     * Copy of the stage number that loadStage stores for stages 0 to 13; stages 14 to 17 leave it
     * unchanged.
     */
    public int levelIndex;
    /**
     * Game time before which updateStages does nothing. Each run of the script pushes it 1500 ms
     * ahead, so the script ticks at most once per 1.5 s of unpaused play.
     */
    private long lastTickTime;
    /**
     * Per-stage tick count of the script. It times the hint banners in stages 6 and 11, the pickup
     * drops in stage 8 and the wait in stage 12, and it is reset wherever a stage needs it to
     * start at 0.
     */
    private int tickCounter;
    /**
     * Number of weak tanks (type 2) that factories (type 3) may still produce. loadStage sets it
     * for most stages, and updateGame lowers it by one per tank produced. Production goes on while
     * it is 0 or more, so a budget of 10 allows 11 tanks.
     */
    private int ammoCount;

    /**
     * Waypoint index and object slot of the boss that stage 12 sets up; stage 13 uses them to keep
     * that waypoint centred on the boss as it moves.
     */
    public int targetIndex;
    public int targetSlot;

    // <editor-fold defaultstate="collapsed" desc="World 16x16 Map">

    public boolean tileFlash = true;
    /**
     * Together with tileFlash, switches tile code 4 between two images every 300 ms of game time.
     * The toggle happens inside drawTiles while such a tile is drawn, so the flashing advances
     * only while one is in view, and all such tiles in a frame flash together.
     */
    public long nextFlickerTime = 0L;


    /**
     * Tile images chosen by the code in tileMap inside drawTiles (codes 0 to 8, with code 4
     * alternating two images). loadTileImages fills them, and tileMud shares tileSand's image.
     */
    public Image tileGrass = null;
    public Image tileWater = null;
    public Image tileRoad = null;
    public Image tileRock = null;
    public Image tileFlagA = null;
    public Image tileSand = null;
    public Image tileBrush = null;
    public Image tileMud = null;
    public Image tileEdge = null;
    public  Image tileFlagB = null;


    // Map storage
    public static short[][] tileMap=  {
        {5,5,5,5,5,5,5,6,5,5,6,6,5,5,6,6},
        {5,7,7,7,7,7,7,7,7,7,7,7,7,7,7,6},
        {5,7,7,8,7,7,7,7,7,7,7,7,7,7,7,5},
        {5,8,7,7,7,7,7,7,7,7,8,0,1,7,8,6},
        {5,7,7,8,8,7,7,7,7,7,8,2,3,7,7,5},
        {5,7,7,8,7,7,7,7,8,7,7,7,8,8,8,6},
        {6,4,4,4,4,4,8,7,7,7,7,7,7,7,7,6},
        {6,7,7,8,7,7,7,7,8,7,7,7,7,7,7,6},
        {6,7,7,7,7,7,8,4,4,4,4,4,4,4,4,6},
        {5,7,7,7,8,7,7,8,8,7,7,8,8,8,7,5},
        {6,7,7,7,7,8,7,8,8,7,7,7,8,7,7,6},
        {5,8,7,4,4,8,7,8,8,7,8,7,7,7,7,5},
        {5,7,7,7,8,8,8,7,7,7,8,7,7,7,7,5},
        {5,7,7,8,8,7,8,8,8,7,7,7,7,7,7,6},
        {5,7,7,7,7,7,7,8,8,8,7,7,7,7,7,6},
        {5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5}
    };

    /**
     * Images for the fixed map decorations: markerImage and pickupImage are drawn at markerPoints
     * entries, and spotEmpty or spotFull at spotPoints entries depending on their third column.
     */
    public Image markerImage = null;
    public Image pickupImage = null;
    public Image spotEmpty = null;
    public Image spotFull = null;

    // <editor-fold defaultstate="collapsed" desc="X,Y,Type">
    public static int[][] markerPoints ={
        {12000,11000,1},
        {11000,11300,1},
        {9600,12000,1},
        {9000,13000,1},
        {6000,6500,0},
        {5500,7000,1},
        {6500,6700,0},	
        {6800,7300,1},
        {6500,7500,0},
        {6100,7100,0},
        {7000,8000,0},
        {6400,7900,0},
        {6800,8500,0},
        {4400,8100,1},	
        {6200,8800,1},	
        {4900,5200,1},
        {3700,9200,1},
        {13000,5800,1},
        {12000,6200,1} };

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="X,Y,Selected">
    public static int[][] spotPoints = {
        {2750,4000,0},
        {4250,4000,0},
        {3500,3250,0},
        {3500,4750,0},
        {4055,4555,0},
        {2945,4555,0},
        {4055,3445,0},
        {2945,3445,0},
        {8400,4500,1},
        {8000,8500,1},
        {8300,8400,1},
        {8500,8800,1},	
        {8700,8300,1},	
        {6300,12500,1},	
        {6600,12800,0}
    };
	// </editor-fold>

    // </editor-fold>

    private static int[] effectStep={50,-70};
    /**
     * Five effect slots of {x, y, frame, lastFrame} in world units, where frame -1 marks a free
     * slot. spawnEffect starts a slot at frame 1 with lastFrame set to its type, and updateEffects
     * advances the frame every 300 ms and moves the effect by effectStep. The slot frees itself
     * once the frame passes lastFrame, so type 3 shows frames 1, 2 and 3 for about 900 ms in all.
     */
    private static int[][] effectSlots;
    /**
     * Game time at which each effect slot takes its next step; spawnEffect and updateEffects set
     * it 300 ms ahead.
     */
    private static long[] effectExpiry;

    /**
     * Images for effect frames 1, 2 and 3; smokeImage covers every later frame.
     */
    private Image projectileImage = null;
    private Image shotImage = null;
    private Image flashImage = null;
    private Image smokeImage = null;
    /**
     * Off-screen image the size of the canvas, created in initPhase 0. paint draws the whole frame
     * into it and then copies it to the screen graphics with one call.
     */
    private Image frameBuffer = null;

    /**
     * Canvas size read in initPhase 0 and used only to size frameBuffer; the drawing code itself
     * uses fixed 132 by 176 coordinates.
     */
    private int canvasHeight;
    private int canvasWidth;

    /**
     * Screen switch request. onInput (at game over) and keyPressed (for the menu) set the target
     * name and the flag. paint shows the loading text while the flag is set, and run performs the
     * switch on its next pass and stops its loop.
     */
    public String nextScreen;
    public boolean switchPending;

    /**
     * HUD background image drawn at y 162, below the play area; loaded in initPhase 5.
     */
    private static Image hudBar = null;

    /**
     * Icon drawn once per armour step plus one, so shieldLevel 0 shows one icon and shieldLevel 2
     * shows three.
     */
    private static Image lifeIcon = null;

    /**
     * HUD redraw flag. Many updates set it, but paint also sets it just before testing it, so on
     * every play frame the bar, money, lives and icons are redrawn.
     */
    private boolean hudDirty;
    /**
     * Tells paint to draw the map screen (state 3) or the stage banner screen (state 4) once.
     * paint clears it after drawing, and those states otherwise draw nothing new.
     */
    public boolean redrawPending;

    /**
     * Game time of the hero's next one-point heal; updateGame heals only while health is between 1
     * and 99, and then waits 2000 ms.
     */
    private static long healTime;

    private static int unusedValue = 0;
    /**
     * Game time before which onInput ignores keys and sets pauseRequested instead. updateGame sets
     * it 1000 ms ahead when the hero is lost and 1500 ms ahead when the last life is gone.
     */
    private static long inputLockUntil = 0L;
    /**
     * Toggled by the star key. While it is set and the hero is alive, paint calls fireWeapon on
     * each frame, and fireWeapon's own cooldown limits the rate.
     */
    private static boolean autoFire;

    /**
     * While true, run does not perform a pending screen switch.
     */
    public boolean exitRequested = false;

    /**
     * Frame-rate measurement. paint counts frames, and once more than 1000 ms of game time have
     * passed since fpsWindowStart it stores frames per second in fps and starts a new window.
     * updateGame turns fullDetail off when fps is below 4.
     */
    public long fpsWindowStart;
    public int frameCounter;
    public int fps;

    /**
     * Hero blink after a stage load or a respawn. Until blinkEnd, flickerState flips every 200 ms
     * and paint draws the hero only while it is true; after that blinkDone becomes true. Most
     * collisions that hurt the hero require blinkDone, so the 4 s blink doubles as a grace period.
     */
    private static long blinkEnd;
    private static long nextBlinkTime;
    private static boolean flickerState;
    private static boolean blinkDone;
    /**
     * Game statistics raised by updateGame: deathCount when a type 2 tank is removed, killCount
     * when a type 1 or 15 is removed, and lostCount when a type 3 is removed. At game over,
     * onInput copies money and lives into finalScore and livesAtEnd.
     */
    public int deathCount;
    public int killCount;
    public int lostCount;
    public long pausedDuration;
    public int livesAtEnd;
    public int finalScore;
    /**
     * Slots of the three type 15 turrets that the boss releases when its health first drops below
     * 650. Every use also checks that the slot is active and of type 15, because until then the
     * entries are 0, which is the hero's slot.
     */
    public int[] turretSlots;
    /**
     * Decides what show does: true resumes the running game, false starts a new one. keyPressed
     * sets it when the player leaves the map screen for the menu; initPhase 0 and the game-over
     * path clear it.
     */
    public boolean started;

    /**
     * Hero top speed and acceleration in world units per second; resetGame sets them to 400 and
     * 300.
     */
    private static int maxSpeed;
    private static int moveAmount;
    /**
     * Map extent in pixels (1024) and in world units (16000), set in initPhase 4; wrapX and wrapY
     * use the pixel sizes.
     */
    private static int mapPixelHeight;
    private static int mapPixelWidth;
    private static int mapWorldWidth;
    private static int mapWorldHeight;

    /**
     * Key currently held, and 0 after any key release. While it is non-zero, updateGame passes it
     * to onInput with the frame time, so a held direction key keeps accelerating.
     */
    public int lastKey;
    /**
     * Set by keyPressed and cleared at the end of each onInput. Pressing the current direction key
     * therefore fires once as well as accelerating, while later repeats of a held key do not fire.
     */
    private boolean firePending;
    /**
     * Priority passed with every banner this class shows; resetGame sets it to 0.
     */
    private int bannerPriority;
    private int spareIndex;
    /**
     * Top-left corner of the view in map pixels, 0 to 1024. paint sets it from the hero's
     * position, and wrapX and wrapY measure from it.
     */
    public int cameraX;
    public int cameraY;
    /**
     * 8 while the hero is destroyed and waiting to respawn, 0 otherwise. In mode 8 the camera
     * freezes, the hero is hidden and not moved, and the next accepted key respawns it.
     */
    private int heroMode;
    /**
     * Weapon step 0 to 2, raised by the type 8 pickup. fireWeapon picks the projectile kind, range
     * and speed from it, and each step adds 100 ms to the cooldown.
     */
    private int powerLevel;
    /**
     * Armour step 0 to 2, raised by the type 7 pickup. Each step cuts damage from enemy
     * projectiles by 20 percent and adds a HUD icon.
     */
    private int shieldLevel;
    /**
     * Position in the 62-step sequence that dropPickup walks through, one step per destroyed type
     * 2 tank.
     */
    private static int pickupIndex;
    /**
     * Kills by hero projectiles still needed for the next health bonus; it counts down from 10 and
     * starts again after each bonus.
     */
    private int killsToGo;
    /**
     * Up to 11 rectangular zones: centres in waypointPos and boxes in waypointBounds as {minY,
     * maxY, minX, maxX}. Indices 0 and 1 follow the hero, 2 to 6 are fixed by initPhase 8, and 7
     * onward are added per stage by addWaypoint. Weak tanks turn away from every zone below
     * waypointCount.
     */
    private int[][] waypointPos;
    private int[][] waypointBounds;
    private int waypointCount;
    /**
     * Scratch point holding the mirrored target a weak tank steers to when it backs away from a
     * waypoint.
     */
    private int[] steerTarget;

    /**
     * Pixel offsets [direction][point][x,y] for 8 directions, rotated from direction 0 in
     * initPhase 7. Point 0 is used unscaled as the world offset for exhaust effects, points 1 to 5
     * start the barrel lines and point 6 is the barrel vector. Point 7 is the hero muzzle, point 8
     * the weak tank muzzle and point 9 the hero sprite offset.
     */
    public int[][][] dirOffsets;
    /**
     * Last result of steerToward for the hero that was not a skip: 0 when already facing the
     * target, -1 or 1 for a turn step.
     */
    public int heroTurn;
    /**
     * Object table held in parallel arrays over 50 slots. enemyActive holds 1 for a used slot and
     * 0 for a free one, and every other array is meaningful only for active slots. Slot 0 is
     * reserved for the hero.
     */
    private byte[] enemyActive;
    /**
     * Object type per slot, by its behaviour in updateGame: 0 hero, 1 cannon tank, 2 weak tank, 3
     * factory, 4 zone that destroys the hero, 5 boss, 6 to 10 and 14 timed pickups, 11 wreck, 12
     * platform, 13 floating text, 15 boss turret, and 16 and 17 objectives collected by touch.
     */
    private byte[] enemyType;
    /**
     * Health per slot. After it reaches 0 it counts down by one every 100 ms, and the values -1 to
     * -8 serve as explosion frames; the slot is freed once the count passes the limit for its
     * type.
     */
    private short[] enemyHealth;
    /**
     * Position in world units, 1000 per tile. For the hero and the moving enemies, x is clamped to
     * 1033..14967 and y to 1267..14733.
     */
    private int[][] enemyPos;
    /**
     * Facing 0 to 7, clockwise from up in 45-degree steps: 0 points toward negative y, 2 toward
     * positive x, 4 toward positive y and 6 toward negative x.
     */
    private int[] enemyDir;
    /**
     * Velocity in world units per second, derived from enemySpeed and enemyDir by computeVelocity.
     */
    private int[][] enemyVel;
    public int[] enemySpeed;
    /**
     * Set by steerToward when the object already faces its destination, and cleared when it must
     * turn; cannon tanks and weak tanks fire only while it is true.
     */
    private boolean[] enemyAggro;
    /**
     * Per-slot timer with two uses: the 100 ms step of the explosion count-down, and the reload
     * delay of cannon tanks (3500 ms) and weak tanks (850 ms).
     */
    private long[] nextDamageTime;
    /**
     * Per-slot timer whose use depends on the type. It holds the earliest time steerToward may
     * turn the object again, the expiry time of pickups and floating text, or a factory's next
     * production time.
     */
    private long[] enemyTimer;
    /**
     * Next time an exhaust effect may appear behind the hero; updateGame reads and sets only slot
     * 0.
     */
    private long[] enemyNextShot;
    /**
     * Collision box {minY, maxY, minX, maxX} per slot. The hero and types 2, 5 and 15 hold offsets
     * relative to their position and are tested with rectsOverlapOffset. Most other types hold
     * absolute world coordinates fixed at spawn and are tested with rectsOverlap, so those boxes
     * do not follow the object if it moves.
     */
    private int[][] enemyBounds;
    /**
     * Animation frame per slot and the game time of its next change. The cannon tank uses frames 0
     * to 2 while idle, 4 for recoil and 5 for the barrel's return.
     */
    private int[] animFrame;
    private long[] animTime;
    /**
     * Text shown by a type 13 floating message; cleared when the message expires.
     */
    private String[] enemyText;
    /**
     * Live counts of types 3, 2, 1, 0, 17 and 16. spawnEnemy raises them, updateGame lowers them
     * when such an object is removed or collected, and updateStages waits for them to reach 0.
     * spawnEnemy also refuses new objects of types 1, 2 and 3 past their caps.
     */
    private byte type3Count;
    private byte type2Count;
    private byte type1Count;
    private byte type0Count;
    private byte type17Count;
    private byte type16Count;
    /**
     * World point that a weak tank turns toward after it is clamped at the map edge.
     */
    private final int[] mapCentre = {8000, 8000};
    /**
     * Projectile slot state: 5 in flight, 4 free, and 1, 2 and 3 the impact animation, which
     * advances one step per update until the slot is free again.
     */
    private byte[] projState;
    /**
     * Position at launch. Each update recomputes the position from this start, the distance
     * travelled and projVel.
     */
    private int[][] projStart;
    private int[][] projPos;
    /**
     * Direction as a unit vector scaled by 1000, 707 per axis on diagonals; the speed is kept in
     * projSpeed.
     */
    private int[][] projVel;
    /**
     * Last 6 positions of each projectile, newest at index 0; kind 103 draws its trail from
     * indices 1 to 5.
     */
    private int[][][] projTrail;
    /**
     * Projectile kind, 100 to 105. paint draws each kind differently, and the hit code picks
     * damage from it.
     */
    private byte[] projKind;
    /**
     * 1 for shots fired by the hero, which can hit objects of types 1, 2, 3, 5 and 15; any other
     * value makes the shot able to hit only the hero.
     */
    private byte[] projFromHero;
    /**
     * Game time at launch. The distance travelled is the time since launch times projSpeed,
     * divided by 1000.
     */
    private long[] projSpawnTime;
    /**
     * Travel speed in world units per second.
     */
    private int[] projSpeed;
    /**
     * Maximum travel distance in world units; a shot that goes past it frees its slot. For kind
     * 103, with range 3000 and speed 1200, that happens after 2.5 s.
     */
    private int[] projRange;
    private int[] projHitCount;
    /**
     * Projectile collision box, 2 world units on each side of its position, so a shot is treated
     * almost as a point.
     */
    private int[] projHitBox;
    /**
     * Game time after which fireWeapon may fire again.
     */
    private long nextFireTime;
    /**
     * Current frame (0 to 2) of the kind 103 animation, and the time of its next change, which
     * comes every 150 ms.
     */
    private int[] projFrame;
    private long[] projNextFrame;
    /**
     * Hero respawn point in world units. loadStage derives some homePos values from it, and a
     * destroyed hero is parked 2000 units to the left of it and 2000 below.
     */
    private int heroStartX;
    private int heroStartY;
    public int focusX = -1000;
    public int focusY = -1000;
    private int unusedU = -1000;
    private int unusedT = -1000;
    private Timer timer;
    /**
     * Re-entrancy guard for updateGame. Every exit path clears it, and so does run's catch when an
     * update throws.
     */
    public boolean updating;
    /**
     * Game time of the previous update. -1 marks the first update after a start or resume, which
     * only records the time so that no movement is computed from a stale value.
     */
    public long lastFrameTime;
    /**
     * Game clock in milliseconds: wall time minus pauseOffset, so everything timed against it
     * stands still while the map or a stage banner is shown.
     */
    public long gameTime;
    /**
     * pauseStart holds the wall time at which a pause began. On resume it becomes the pause length
     * and is added to pauseOffset. loadStage stores the current time plus 1.
     */
    public long pauseOffset;
    public long pauseStart;
    /**
     * Map size in tiles, 16 by 16, set in initPhase 4.
     */
    private int mapRows;
    private int mapCols;
    /**
     * Value from Main.midlet.currentBanner, recorded after maybeShowBanner shows a tip. It is
     * compared by identity with the tip strings in Main, and the tip is shown again only while the
     * stored value differs.
     */
    private String bannerKey;
    private boolean heroRespawned;
    /**
     * Chooses the victory or defeat text on the end screen; loadStage sets it in stages 15 and 17.
     */
    public boolean victory;
    /**
     * 1 play, 2 game ended, 3 map screen, 4 stage banner. savedState holds the state to return to
     * when the map or banner is closed.
     */
    public int gameState;
    public int savedState = 0;
    /**
     * Lives, money (capped at 999999 after each update) and score bonus; resetGame sets them to 3,
     * 0 and 0.
     */
    private int livesLeft;
    private int moneyCount;
    private int scoreBonus;
    /**
     * World point that weak tanks return to when they are not chasing the hero; loadStage sets it
     * per stage.
     */
    private int[] homePos;
    /**
     * Hero health bar; paint sets its value from enemyHealth[0] on every frame.
     */
    private ProgressBar hud;
 
    /**
     * Ring buffers for the 8-sample moving averages of the hero's steps per update; a position of
     * -1 means the buffer has not been filled yet.
     */
    private int[] smoothXBuf = new int[8];
    private byte smoothXPos=-1;
    private int[] smoothYBuf = new int[8];
    private byte smoothYPos=-1;
    /**
     * Detail switch recomputed by every update: false when fps is below 4. While it is off, paint
     * skips cannon drawing, cannon tanks stop aiming and firing, and factories stop producing.
     * Waypoints 0 and 1 also stop following the hero, and the platform slow-down is not applied.
     */
    public boolean fullDetail=true;
    /**
     * Keeps run's loop going. show and resetGame set it before starting a thread, and run clears
     * it when it switches screens.
     */
    public boolean threadRunning=false;

    /**
     * Hero steering vector, with components of -100, 0 or 100 set by the direction keys. The
     * steering target is the hero's position plus this vector, and waypoint 0 is placed nine times
     * as far ahead. probeCoords is scratch space for that target.
     */
    public static int[] inputDelta=new int[2];
    public static int[] probeCoords=new int[2];

    /**
     * Set when a key arrives during the input lock. While it is set, updateGame sends the fire key
     * through onInput each update, so input resumes without a fresh press once the lock ends.
     */
    public boolean pauseRequested=false;
    private int unusedCounter = 0;

    public int[] laserColors={0xFF0000,0xFFF000};
    /**
     * Counter for hideNotify; pauseApp runs on every second call.
     */
    public int hideState=0;

    // <editor-fold defaultstate="collapsed" desc="Level Scripting">

    private void updateStages()
    {
        // Counts every active slot, including the hero in slot 0 and the four platforms from
        // resetGame. While those remain, the test aliveEnemies > 1 holds, so each stage in
        // practice waits on the type counters alone.
        int aliveEnemies;

        // Runs at most once per 1500 ms of game time and only during play (state 1), so paused
        // states and the end screen never advance the script.
        if ((gameTime > lastTickTime) && (this.gameState == 1))
        {
            this.lastTickTime = (this.gameTime + 1500L);

            // During the three tip windows the script is skipped for that tick, which delays stage
            // changes until the tip has been shown.
            if (this.maybeShowBanner())
            {
                // Don't run script when showing a timed banner
                return;
            }

            // Count active objects
            aliveEnemies = 0;
            for (int i = 0; i < 50; i++)
                if (this.enemyActive[i] == 1) aliveEnemies++;

            // Each stage waits until its objective counters are empty and then calls loadStage
            // with the next number. loadStage pauses the game into the banner state, so the next
            // stage's checks begin only once play resumes.
            switch (this.stage)
            {
                case 0:
                    // Stage 0 ends once the type 16 objective has been touched, which brings
                    // type16Count down to 0.
                    if (type16Count > 0 && aliveEnemies > 1) return;
                    loadStage(1); 
                    return;

                // Stage 1 waits only for types 2 and 3 to be cleared; stages 2 and 3 also wait for
                // type 1.
                case 1:
                    if ((type2Count > 0 || type3Count > 0) && aliveEnemies > 1) return;
                    loadStage(2);
                    return;

                case 2:
                    if ((type1Count > 0 || type2Count > 0 || type3Count > 0) && aliveEnemies > 1) return;
                    loadStage(3);
                    return;

                case 3:
                    if ((type1Count > 0 || type2Count > 0 || type3Count > 0) && aliveEnemies > 1) return;
                    this.loadStage(4);
                    return;

                case 4:
                    if (type16Count > 0 && aliveEnemies > 1) return;
                    loadStage(5);
                    return;

                case 5:
                    if (type17Count > 0 && aliveEnemies > 1) return;
                    // The counter is reset so that the hint timer in stage 6 starts at 0.
                    this.tickCounter = 0;
                    loadStage(6);
                    return;

                case 6:
                    if ((type1Count > 0 || type2Count > 0 || type3Count > 0) && aliveEnemies > 1) return;
                    // Hero has to reach the target area
                    if (!heroPosOk())
                    {
                        // Adds one tick per 1.5 s while the hero is outside the target box. On the
                        // seventh tick, after about 10.5 s, the hint is shown and the count starts
                        // again.
                        tickCounter++;
                        // Waiting too long - show hint
                        if (tickCounter > 6)
                        {
                            Main.midlet.showBanner(Main.hintStage6, this.bannerPriority, 5000L);
                            tickCounter = 0;
                        }
                        return;
                    }
                    loadStage(7);
                    return;

                case 7:
                    if (type16Count > 0 && aliveEnemies > 1) return;
                    tickCounter = 0;
                    loadStage(8);
                    return;

                case 8:
                    tickCounter++;
                    // Drops a repair pickup (type 9) at the hero's position on the first tick of
                    // stage 8, and an extra-life pickup (type 10) on the third. The counter is
                    // then held at 20, so those two ticks never come again.
                    if (tickCounter == 1) spawnEnemy((byte) 9, this.enemyPos[0][0], this.enemyPos[0][1], false);
                    if (tickCounter == 3) spawnEnemy((byte) 10, this.enemyPos[0][0], this.enemyPos[0][1], false);
                    if (tickCounter >= 20) tickCounter = 20;

                    // The same rule as in the other stages, written the other way round: advance
                    // when all three tank counters are at or below 0, or when at most one object
                    // is active.
                    if ((type1Count <= 0 && this.type2Count <= 0 && this.type3Count <= 0) || aliveEnemies <= 1)
                    {
                        this.tickCounter = 0;
                        this.loadStage(9);
                    }
                    return;

                case 9:
                    if ((this.type1Count > 0 || this.type2Count > 0 || this.type3Count > 0) && aliveEnemies > 1) return;
                    this.loadStage(10);
                    return;

                case 10:
                    if (type16Count > 0 && aliveEnemies > 1)
                        return;
                    this.tickCounter = 0;
                    this.loadStage(11);
                    return;

                // Stage 11 ends only when the tanks are cleared and the hero is strictly inside
                // the box x 2500..4500, y 3000..5000. Until then the hint uses the same 7-tick
                // timer as stage 6.
                case 11:
                    if ((this.type1Count > 0 || this.type2Count > 0 || this.type3Count > 0) && aliveEnemies > 1)
                        return;
                    // Hero has to reach the target area
                    if ((this.enemyPos[0][0] < 4500) && (this.enemyPos[0][0] > 2500) &&
                            (this.enemyPos[0][1] < 5000) && (this.enemyPos[0][1] > 3000))
                    {
                        this.tickCounter = 0;
                        loadStage(12);
                        return;
                    }
                    this.tickCounter++;
                    // Waiting too long - show hint
                    if (this.tickCounter > 6)
                    {
                        Main.midlet.showBanner(Main.hintStage11, this.bannerPriority, 5000L);
                        this.tickCounter = 0;
                    }
                    return;

                case 12:
                    // Waits out a fixed delay. With the counter at 0 from stage 11, the check
                    // passes on the fourteenth tick, about 21 s of play after stage 12 starts.
                    if (tickCounter > 12) loadStage(13);
                    tickCounter++;
                    return;

                // Keeps the waypoint set up in stage 12 centred 100 units up and to the left of
                // the boss, with a box reaching 1000 units on each side. For a boss at (4000,
                // 12500) the centre is (3900, 12400) and the box spans x 2900..4900, y
                // 11400..13400.
                case 13:
                    // Waypoint follows the boss
                    this.waypointPos[this.targetIndex][0] = (this.enemyPos[this.targetSlot][0] - 100);
                    this.waypointPos[this.targetIndex][1] = (this.enemyPos[this.targetSlot][1] - 100);

                    this.waypointBounds[this.targetIndex][0] = (this.waypointPos[this.targetIndex][1] - 1000);
                    this.waypointBounds[this.targetIndex][1] = (this.waypointPos[this.targetIndex][1] + 1000);
                    this.waypointBounds[this.targetIndex][2] = (this.waypointPos[this.targetIndex][0] - 1000);
                    this.waypointBounds[this.targetIndex][3] = (this.waypointPos[this.targetIndex][0] + 1000);
                    if ((type1Count > 0 || type2Count > 0 || type3Count > 0) && aliveEnemies > 1) return;
                    this.loadStage(14);
                    return;

                case 14:
                    // Stage 14 moves on at its next tick to stage 15, which ends the game as a
                    // victory. Stage 16, loaded when the boss reaches the hero's zone, leads in
                    // the same way to stage 17, a defeat.
                    loadStage(15);
                    return;

                case 16:
                    loadStage(17);
                    return;

                default:
                    return;
            }
        }
    }

    private boolean heroPosOk()
    {
        // True when the hero is strictly inside x 9500..14500, y 1500..6500; the respawn point
        // (11500, 5500) lies inside this box.
        return (this.enemyPos[0][0] < 14500) && (this.enemyPos[0][0] > 9500) &&
                (this.enemyPos[0][1] < 6500) && (this.enemyPos[0][1] > 1500);
    }

    /**
     * Every stage change goes through here. It calls Main.playMusic(1, 1), records the stage,
     * saves the current state and enters state 4, so updates stop and paint shows the banner
     * screen once, then restarts the hero's 4 s blink. The switch then sets the stage's waypoints,
     * home point and tank budget and spawns its objects.
     */
    private void loadStage(int stageId)
    {
        Main.playMusic(1, 1);
        this.stage = stageId;
        // Stored as the wall time plus 1 ms. keyPressed turns it into the pause length when the
        // banner is closed and adds that to pauseOffset.
        this.pauseStart=System.currentTimeMillis()+1L;

        // Pause
        this.savedState = this.gameState;
        // savedState keeps the state to restore when the player closes the banner; stages 15 and
        // 17 overwrite both values with 2, so the game ends instead.
        this.gameState = 4;

        this.redrawPending = true;
            
        // Starts the same 4 s blink a respawn uses, which also shields the hero from most hits;
        // stages 13 to 17 cancel it below.
        this.blinkEnd = (this.gameTime + 4000L);
        this.nextBlinkTime = (this.gameTime + 200L);
        this.blinkDone = false;

        switch (stageId)
        {
            case 0:
                levelIndex = stageId;
                // Stage 0 is loaded only from resetGame, so resetWaypoints leaves just the 7
                // built-in zones.
                this.resetWaypoints();
                Main.midlet.showBanner(Main.bannerStage0, this.bannerPriority, 5000L);
                this.spawnEnemy((byte) 16, 10000, 5400, false);
                // Home point 6000 units above the respawn point. With the start at (11500, 5500)
                // this gives (11500, -500), above the map's top edge.
                homePos[0] = heroStartX;
                homePos[1] = heroStartY - 6000;
                this.ammoCount = 10;

                this.spawnEnemy((byte) 2, 5000, 7000, false);
                this.spawnEnemy((byte) 2, 4500, 7000, false);
                this.spawnEnemy((byte) 2, 7000, 7300, false);
                this.spawnEnemy((byte) 2, 5200, 6500, false);
                this.spawnEnemy((byte) 2, 5000, 5600, false);
                break;

            case 1:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage1, this.bannerPriority, 5000L);

                this.ammoCount = 15;
                this.spawnEnemy((byte) 3, 3000, 8350, false);
                // Stage 1 keeps any earlier zones and adds one reaching 900 units on each side of
                // (2700, 8000).
                addWaypoint(2700, 8000, 900);

                homePos[0] = 13000;
                homePos[1] = 8500;
                break;

            case 2:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage2, this.bannerPriority, 5000L);
                this.resetWaypoints();
                this.ammoCount = 30;
                this.spawnEnemy((byte) 3, 11000, 13350, false);
                this.spawnEnemy((byte) 3, 10250, 12800, false);
                this.spawnEnemy((byte) 3, 11200, 12400, false);
                addWaypoint(10700, 13000, 1100);

                homePos[0] = 13000;
                homePos[1] = 8500;
                // Ten extra weak tanks at random spots, searched from slot 49 downward.
                // Math.abs(nextInt()) % 3000 gives 0 to 2999, so x falls in 8500..11499 and y in
                // 12500..15499. spawnEnemy refuses type 2 once 10 are alive, so some of these
                // calls may add nothing.
                for (int i = 0; i < 10; i++)
                {
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3000 + 10000 - 1500, (Math.abs(Main.random.nextInt())) % 3000 + 12500, true);
                }
                break;

            case 3:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage3, this.bannerPriority, 5000L);
                this.resetWaypoints();
                this.ammoCount = 20;
                this.spawnEnemy((byte) 3, 3500, 13500, false);
                this.spawnEnemy((byte) 1, 2850, 12850, false);
                this.spawnEnemy((byte) 3, 3700, 12550, false);
                this.addWaypoint(3300, 13150, 1000);

                homePos[0] = 13000;
                homePos[1] = 8500;
                for (int i = 0; i < 10; i++)
                {
                    // Random box for this stage: x 3500..6999, y 11650..15149.
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 2500 + 1000, (Math.abs(Main.random.nextInt())) % 3500 + 12650 - 1000, true);
                }
                break;

            case 4:
                levelIndex = stageId;
                this.resetWaypoints();
                Main.midlet.showBanner(Main.bannerStage4, this.bannerPriority, 5000L);

                this.ammoCount = 20;
                this.spawnEnemy((byte) 16, 10000, 5400, false);
                this.spawnEnemy((byte) 2, 5000, 7000, false);
                this.spawnEnemy((byte) 2, 4500, 7000, false);
                this.spawnEnemy((byte) 2, 7000, 7300, false);
                this.spawnEnemy((byte) 2, 5200, 6500, false);
                this.spawnEnemy((byte) 2, 4800, 6500, false);
                this.spawnEnemy((byte) 2, 5000, 5600, false);
                break;

            case 5:
                levelIndex = stageId;
                this.spawnEnemy((byte) 17, 12500, 12500, false);
                this.ammoCount = 30;
                this.resetWaypoints();
                Main.midlet.showBanner(Main.bannerStage5, this.bannerPriority, 5000L);
                this.addWaypoint(12500, 12500, 1300);
                homePos[0] = 10500;
                homePos[1] = 12000;

                this.spawnEnemy((byte) 3, 11700, 12000, false);
                this.spawnEnemy((byte) 3, 13100, 13300, false);
                this.spawnEnemy((byte) 1, 12800, 11900, false);
                this.spawnEnemy((byte) 1, 11800, 13200, false);

                this.addWaypoint(10800, 13000, 500);
                this.spawnEnemy((byte) 1, 10800, 13000, false);
                for (int i = 0; i < 10; i++)
                {
                    // Random box with x and y both in 9500..12999, around the type 17 objective at
                    // (12500, 12500).
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 12500 - 3000, (Math.abs(Main.random.nextInt())) % 3500 + 12500 - 3000, true);
                }
                break;

            case 6:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage6, this.bannerPriority, 5000L);
                for (int i = 0; i < 10; i++)
                {
                    // Stage 6 keeps stage 5's zones, home point and budget, and only adds tanks
                    // with x and y in 5000..8499.
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 5000, (Math.abs(Main.random.nextInt())) % 3500 + 5000, true);
                }
                break;

            case 7:
                levelIndex = stageId;
                this.resetWaypoints();
                Main.midlet.showBanner(Main.bannerStage7, this.bannerPriority, 5000L);
                homePos[0] = heroStartX;
                homePos[1] = heroStartY - 6000;
                this.ammoCount = 10;

                // Stage 7's objective sits at (3500, 4000), the centre of the ring formed by the
                // first eight spotPoints.
                this.spawnEnemy((byte) 16, 3500, 4000, false);
                this.spawnEnemy((byte) 2, 5000, 9000, false);
                this.spawnEnemy((byte) 2, 4500, 9000, false);
                this.spawnEnemy((byte) 2, 7000, 10300, false);
                this.spawnEnemy((byte) 2, 8200, 9500, false);
                this.spawnEnemy((byte) 2, 5000, 10600, false);
                break;

            case 8:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage8, this.bannerPriority, 5000L);
                this.resetWaypoints();
                // A budget of 100 produced tanks, shared by the factories spawned below.
                this.ammoCount = 100;
                this.addWaypoint(4300, 10150, 1000);

                this.spawnEnemy((byte) 3, 4500, 10500, false);
                this.spawnEnemy((byte) 3, 3850, 9850, false);
                this.spawnEnemy((byte) 1, 4700, 9550, false);

                this.addWaypoint(3500, 12500, 1200);
                this.spawnEnemy((byte) 1, 3200, 11900, false);
                this.spawnEnemy((byte) 1, 2850, 12900, false);
                this.spawnEnemy((byte) 3, 4000, 12000, false);
                this.spawnEnemy((byte) 3, 4250, 13250, false);
                this.spawnEnemy((byte) 3, 3600, 12750, false);
                homePos[0] = 13000;
                homePos[1] = 8500;
                for (int i = 0; i < 5; i++)
                {
                    // Random box: x 5500..8999, y 12500..15999. Tanks spawned beyond the movement
                    // limits are clamped on their first update.
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 3500 + 2000, (Math.abs(Main.random.nextInt())) % 3500 + 12500, true);
                }
                break;

            case 9:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage9, this.bannerPriority, 5000L);
                this.resetWaypoints();
                this.ammoCount = 100;
                this.addWaypoint(7300, 10150, 1000);

                this.spawnEnemy((byte) 1, 7500, 10500, false);
                this.spawnEnemy((byte) 3, 6850, 9900, false);
                this.spawnEnemy((byte) 1, 7700, 9550, false);
                this.addWaypoint(9800, 9550, 500);
                this.spawnEnemy((byte) 1, 9800, 9550, false);
                this.addWaypoint(7500, 7000, 1000);
                this.spawnEnemy((byte) 1, 7500, 6550, false);
                this.spawnEnemy((byte) 3, 7850, 7250, false);
                homePos[0] = 13000;
                homePos[1] = 8500;
                for (int i = 0; i < 5; i++)
                {
                    // Random box: x 12500..15999, y 12650..16149, partly past the map edge, which
                    // the first movement update clamps.
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 6500 + 6000, (Math.abs(Main.random.nextInt())) % 3500 + 9650 + 3000, true);
                }
                break;

            case 10:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage10, this.bannerPriority, 5000L);
                this.resetWaypoints();
                this.ammoCount = 100;
                this.spawnEnemy((byte) 16, 13000, 12500, false);
                homePos[0] = 11000;
                homePos[1] = 12000;
                this.addWaypoint(13000, 12500, 1200);

                this.spawnEnemy((byte) 3, 12800, 11900, false);
                this.spawnEnemy((byte) 1, 11700, 12000, false);
                this.spawnEnemy((byte) 1, 12200, 13200, false);
                this.spawnEnemy((byte) 1, 13300, 13300, false);
                this.addWaypoint(11300, 11150, 1000);
                this.spawnEnemy((byte) 1, 11500, 11500, false);
                this.spawnEnemy((byte) 3, 10850, 10900, false);
                this.spawnEnemy((byte) 1, 11700, 10550, false);
                this.addWaypoint(8000, 12400, 1000);
                this.spawnEnemy((byte) 3, 8350, 11950, false);
                this.spawnEnemy((byte) 3, 8000, 12650, false);
                homePos[0] = 13000;
                homePos[1] = 8500;
                for (int i = 0; i < 5; i++)
                {
                    // Random box: x 9000..12499, y 8500..11999.
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 13000 - 4000, (Math.abs(Main.random.nextInt())) % 3500 + 12500 - 4000, true);
                }
                break;

            case 11:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage11, this.bannerPriority, 5000L);
                for (int i = 0; i < 10; i++)
                {
                    // Stage 11 keeps stage 10's zones and budget and adds tanks in x 2000..5499, y
                    // 6000..9499.
                    this.spawnEnemy((byte) 2, (Math.abs(Main.random.nextInt())) % 3500 + 2000, (Math.abs(Main.random.nextInt())) % 3500 + 6000, true);
                }
                break;

            case 12:
                levelIndex = stageId;
                Main.midlet.showBanner(Main.bannerStage12, this.bannerPriority, 5000L);
                this.resetWaypoints();

                this.ammoCount = 100;
                addWaypoint(10000, 4000, 1000);

                this.spawnEnemy((byte) 1, 9500, 3500, false);
                this.spawnEnemy((byte) 1, 10500, 4500, false);
                this.spawnEnemy((byte) 1, 10400, 3600, false);
                this.spawnEnemy((byte) 3, 9550, 4490, false);
                homePos[0] = 14000;
                homePos[1] = 5000;
                // Boss with a waypoint around it
                targetSlot = this.spawnEnemy((byte) 5, 4000, 12500, false);
                // The boss slot and the waypoint around it are remembered so that stage 13 can
                // move the waypoint along with the boss. The 1500-unit box makes weak tanks turn
                // away near it.
                targetIndex = addWaypoint(enemyPos[targetSlot][0], enemyPos[targetSlot][1], 1500);

                addWaypoint(11000, 7200, 1000);
                this.spawnEnemy((byte) 1, 11000, 7450, false);
                this.spawnEnemy((byte) 3, 11350, 6750, false);
                this.addWaypoint(8300, 11500, 1000);
                this.spawnEnemy((byte) 3, 8500, 11850, false);
                this.spawnEnemy((byte) 1, 7850, 11250, false);
                this.spawnEnemy((byte) 1, 8700, 10900, false);
                // This later assignment wins, so stage 12 ends with the home point at (13000,
                // 6500).
                homePos[0] = 13000;
                homePos[1] = 6500;
                addWaypoint(7500, 7000, 1000);
                this.spawnEnemy((byte) 3, 7500, 6550, false);
                this.spawnEnemy((byte) 1, 7850, 7250, false);
                break;

            case 13:
                levelIndex = stageId;
                // Don't flash the Hero
                this.blinkEnd = 0L;
                // Stage 13 cancels the blink started above, so the hero is visible, and can be
                // hit, at once.
                this.nextBlinkTime = 0L;
                this.blinkDone = true;
                this.flickerState = true;
                this.ammoCount = 140;
                Main.midlet.showBanner(Main.bannerStage13, this.bannerPriority, 5000L);
                break;

            case 14:
                this.blinkEnd = 0L;
                this.nextBlinkTime = 0L;
                this.blinkDone = true;
                this.flickerState = true;

                Main.midlet.showBanner(Main.bannerStage14, this.bannerPriority, 5000L);
                break;

            case 15:
                this.blinkEnd = 0L;
                this.nextBlinkTime = 0L;
                this.blinkDone = true;
                this.flickerState = true;
                // Freeze and end game
                this.gameState = 2;
                // Victory. The state becomes 2 directly, so paint shows the end screen instead of
                // a banner, and savedState matches so a later resume stays there. The hero is
                // stopped.
                this.savedState = 2;
                this.victory = true;
                this.enemySpeed[0] = 0;
                this.enemyVel[0][0] = 0;
                this.enemyVel[0][1] = 0;
                break;

            case 16:
                this.blinkEnd = 0L;
                this.nextBlinkTime = 0L;
                this.blinkDone = true;
                this.flickerState = true;

                Main.midlet.showBanner(Main.bannerStage16, this.bannerPriority, 5000L);
                break;

            case 17:
                this.blinkEnd = 0L;
                this.nextBlinkTime = 0L;
                this.blinkDone = true;
                this.flickerState = true;

                // Freeze and end game
                this.gameState = 2;
                this.savedState = 2;
                // Defeat, reached through stage 16 after the boss touched the hero's zone;
                // otherwise the same freeze as in stage 15.
                this.victory = false;
                this.enemySpeed[0] = 0;
                this.enemyVel[0][0] = 0;
                this.enemyVel[0][1] = 0;
                break;

            default:
                break;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Drawing">

    public void drawTiles(Graphics graphics, int offsetX, int offsetY)
    {
        // Draws a 5 by 5 block of 64-pixel tiles starting at the tile under the camera's top-left
        // corner, which covers the 132 by 162 view from any offset. End indices are clamped to 15,
        // so near the right or bottom edge fewer tiles are drawn, and the tile layer does not
        // wrap. For an offset of (700, 300) it draws columns 10 to 14 and rows 4 to 8, the first
        // at (-60, -44).
        int startTileX = (offsetX / 64);
        int startTileY = (offsetY / 64);
        int endTileX = startTileX + 4;
        int endTileY = startTileY + 4;
        if (endTileX >= 16) endTileX = 15;
        if (endTileY >= 16) endTileY = 15;

        // Starts at the negative part-tile offset, so the first row is cut off at the top.
        int screenY = startTileY * 64 - offsetY;
        for (int y = startTileY; y <= endTileY; y++)
        {
            int screenX = startTileX * 64 - offsetX;
            for (int x = startTileX; x <= endTileX; x++)
            {
                switch (tileMap[y][x])
                {
                    case 0:
                        graphics.drawImage(tileGrass, screenX, screenY, 0);
                        break;
                    case 1:
                        graphics.drawImage(tileWater, screenX, screenY, 0);
                        break;
                    case 2:
                        graphics.drawImage(tileRoad, screenX, screenY, 0);
                        break;
                    case 3:
                        graphics.drawImage(tileRock, screenX, screenY, 0);
                        break;
                    case 4:
                        // Flicker
                        if (this.gameTime > nextFlickerTime)
                        {
                            // The timer is checked once per flag tile, but after one toggle it
                            // lies 300 ms ahead, so every flag tile in a frame shows the same
                            // image.
                            tileFlash = !tileFlash;
                            nextFlickerTime = this.gameTime + 300L;
                        }

                        if (tileFlash)
                        {
                            graphics.drawImage(tileFlagA, screenX, screenY, 0);
                        }
                        else
                        {
                            graphics.drawImage(tileFlagB, screenX, screenY, 0);
                        }
                        break;
                    case 5:
                        graphics.drawImage(tileSand, screenX, screenY, 0);
                        break;
                    case 6:
                        graphics.drawImage(tileMud, screenX, screenY, 0);
                        break;
                    case 7:
                        graphics.drawImage(tileBrush, screenX, screenY, 0);
                        break;
                    case 8:
                        graphics.drawImage(tileEdge, screenX, screenY, 0);
                        break;
                    default:
                        break;
                }

                screenX += 64;
            }

            screenY += 64;
        }
    }

    /**
     * Loads the tile images by number through Main.loadImage; tile code 6 reuses the image of code
     * 5.
     */
    private void loadTileImages()
    {
        this.tileGrass = Main.loadImage(57);
        this.tileWater = Main.loadImage(58);
        this.tileRoad = Main.loadImage(59);
        this.tileRock = Main.loadImage(60);
        this.tileBrush = Main.loadImage(64);
        this.tileFlagA = Main.loadImage(82);
        this.tileFlagB = Main.loadImage(83);
        
        this.tileSand = Main.loadImage(66);
        this.tileMud = this.tileSand;
        this.tileEdge = Main.loadImage(65);
    }

    /**
     * Draws the fixed map decorations beneath the objects. Each point goes from world units to map
     * pixels with 64*v/1000, then to the screen through wrapX and wrapY, and is skipped outside
     * the culling window. markerImage goes only on markerPoints rows whose third value is 1, 5
     * pixels right of and below the point. Every spotPoints row gets spotEmpty or spotFull by its
     * third value, and (12000, 11000) maps to pixel (768, 704).
     */
    public void drawMarkers(Graphics graphics)
    {
        for (int i = 0; i < markerPoints.length; i++)
        {
            if (markerPoints[i][2] != 1) continue;
            int x = 64*markerPoints[i][0]/1000;
            x=wrapX(x);
            if (x < minViewX || x > maxViewX) continue;
            int y = 64*markerPoints[i][1]/1000;
            y=wrapY(y);
            // The upper limit uses maxViewY, while the lower limit reuses minViewX, -40, for this
            // axis too.
            if (y < minViewX || y > maxViewY) continue;

            graphics.drawImage(this.markerImage, x + 5, y + 5, Graphics.HCENTER | Graphics.VCENTER);
        }

        
        for (int i = 0; i < spotPoints.length; i++)
        {
            int x = 64*spotPoints[i][0]/1000;
            x=wrapX(x);
            if (x < minViewX || x > maxViewX) continue;
            int y = 64*spotPoints[i][1]/1000;
            y=wrapY(y);
            if (y < minViewX || y > maxViewY) continue;

            if (spotPoints[i][2] == 0)
            {
                graphics.drawImage(this.spotEmpty, x+5,y+5, Graphics.HCENTER | Graphics.VCENTER);
            }
            else
            {
                graphics.drawImage(this.spotFull, x+5,y+5, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Draws pickupImage centred on every markerPoints row, whatever its type. paint calls this
     * after the objects and projectiles, so these images sit on top of them.
     */
    public void drawPickups(Graphics graphics)
    {
        for (int i = 0; i < markerPoints.length; i++)
        {
            int x = 64*markerPoints[i][0]/1000;
            x=wrapX(x);
            if (x < minViewX || x > maxViewX) continue;
            int y = 64*markerPoints[i][1]/1000;
            y=wrapY(y);
            if (y < minViewX || y > maxViewY) continue;

            graphics.drawImage(this.pickupImage, x,y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Loads the decoration images by number through Main.loadImage.
     */
    private void loadSpriteImages()
    {
        this.markerImage = Main.loadImage(88);
        this.pickupImage = Main.loadImage(87);
        this.spotEmpty = Main.loadImage(55);
        this.spotFull = Main.loadImage(75);
    }

    /**
     * Marks all five effect slots free (frame -1) and loads the four effect images. It must run
     * before the first spawnEffect, and initPhase 0 calls it for that reason.
     */
    private void initEffects()
    {
        effectSlots=new int[5][4];
        effectExpiry=new long[5];
        for (int i = 0; i < 5; i++) effectSlots[i][2] = -1;
        this.projectileImage = Main.loadImage(95);
        this.shotImage = Main.loadImage(96);
        this.flashImage = Main.loadImage(97);
        this.smokeImage = Main.loadImage(98);
    }

    /**
     * Claims the first free effect slot at a world position. The slot starts at frame 1 with the
     * type stored as its last frame, and gets 300 ms before its first step.
     */
    private boolean spawnEffect(int mapX, int mapY, int type)
    {
        boolean result=false;
        int i = 0;

        for (i = 0; i < 5; i++)
        {
            if (effectSlots[i][2] == -1) break;
        }

        // All five slots are busy, so the effect is dropped.
        if (i >= 5 || i<0) return false;

        effectSlots[i][0] = mapX;
        effectSlots[i][1] = mapY;
        effectSlots[i][2] = 1;
        effectSlots[i][3] = type;
        // Duration
        effectExpiry[i] = gameTime + 300L;
        return result;
    }

    /**
     * Draws active effects anchored at their top-left corner, choosing the image by frame. There
     * is no culling; off-screen positions simply fall outside the clip.
     */
    private void drawEffects(Graphics graphics)
    {
        for (int slot = 0; slot < 5; slot++)
        {
            // Ignore inactive slots
            if (effectSlots[slot][2] == -1) continue;

            switch (effectSlots[slot][2])
            {
                case 1:
                    graphics.drawImage(this.projectileImage, wrapX(64*effectSlots[slot][0]/1000), wrapY(64*effectSlots[slot][1]/1000), 0);
                    break;
                case 2:
                    graphics.drawImage(this.shotImage, wrapX(64*effectSlots[slot][0]/1000), wrapY(64*effectSlots[slot][1]/1000), 0);
                    break;
                case 3:
                    graphics.drawImage(this.flashImage, wrapX(64*effectSlots[slot][0]/1000), wrapY(64*effectSlots[slot][1]/1000), 0);
                    break;
                default:
                    graphics.drawImage(this.smokeImage, wrapX(64*effectSlots[slot][0]/1000), wrapY(64*effectSlots[slot][1]/1000), 0);
                    break;
            }
        }
    }

    /**
     * Every 300 ms an active slot moves to its next frame and drifts by effectStep, +50 in x and
     * -70 in y world units, about 3 pixels right and 4 up. Once the frame passes the type stored
     * in column 3 the slot is freed instead. A type 7 effect therefore lives for seven steps,
     * about 2.1 s.
     */
    private void updateEffects()
    {
        for (int slot = 0; slot < 5; slot++)
        {
            if (effectSlots[slot][2] != -1 && effectExpiry[slot] < this.gameTime)
            {
                effectSlots[slot][2]++;

                if (effectSlots[slot][2] > effectSlots[slot][3])
                {
                    effectSlots[slot][2] = -1;
                    continue;
                }

                effectSlots[slot][0] += effectStep[0];
                effectSlots[slot][1] += effectStep[1];
                effectExpiry[slot]=this.gameTime+300L;
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Collisions">

    private boolean rectsOverlap(int[] pivot1, int[] bbox1, int[] bbox2)
    {
        // Boxes are {minY, maxY, minX, maxX}; the first is relative to pivot1 and the second is in
        // absolute world coordinates. The test is inclusive, so boxes that only touch count as
        // overlapping. A hero at (5000, 5000) with ±187 spans y 4813..5187 and so reaches an
        // absolute box that starts at y 5100.
        if (pivot1[1] + bbox1[1] < bbox2[0]) return false;
        if (pivot1[1] + bbox1[0] > bbox2[1]) return false;
        if (pivot1[0] + bbox1[3] < bbox2[2]) return false;
        if (pivot1[0] + bbox1[2] > bbox2[3]) return false;
        return true;
    }

    /**
     * Both boxes are offsets around their own pivots. As in rectsOverlap, edges that only touch
     * count as overlap.
     */
    private boolean rectsOverlapOffset(int[] pivot1, int[] bbox1, int[] pivot2, int[] bbox2)
    {
        if (pivot1[1] + bbox1[1] < pivot2[1] + bbox2[0]) return false;
        if (pivot1[1] + bbox1[0] > pivot2[1] + bbox2[1]) return false;
        if (pivot1[0] + bbox1[3] < pivot2[0] + bbox2[2]) return false;
        if (pivot1[0] + bbox1[2] > pivot2[0] + bbox2[3]) return false;
        return true;
    }

    /**
     * Strict distance test on squared values. For positions inside the 16000-unit map the sum
     * peaks near 512,000,000, which fits in an int.
     */
    private boolean withinRadius(int[] pivot0, int[] pivot1, int radius)
    {
        int deltaX = pivot0[0] - pivot1[0];
        int deltaY = pivot0[1] - pivot1[1];
        if ((deltaX * deltaX + deltaY * deltaY) < (radius * radius))
            return true;
        return false;
    }
    
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Caches">
    public void initPhase(int subPhase)
    {
        switch(subPhase)
        {
            case 0:
                this.started=false;
                this.canvasHeight = this.getHeight();
                this.canvasWidth = super.getWidth();
                // Sized to the canvas size read just above.
                this.frameBuffer=Image.createImage(canvasWidth,canvasHeight);
                this.initEffects();
                // Three turret slots, all 0 until the boss releases its turrets.
                this.turretSlots = new int[3];
                this.homePos = new int[2];
                this.steerTarget = new int[2];
                this.waypointPos = new int[11][2];
                this.waypointBounds = new int[11][4];
                this.projStart = new int[20][2];
                this.projPos = new int[20][2];
                this.projVel = new int[20][2];
                this.projTrail = new int[20][6][2];
                this.projState = new byte[20];
                this.projKind = new byte[20];
                this.projSpawnTime = new long[20];
                this.projFromHero = new byte[20];
                this.projRange = new int[20];
                this.projSpeed = new int[20];
                this.projHitCount = new int[20];
                this.projFrame = new int[20];
                this.projNextFrame = new long[20];
                this.projHitBox = new int[4];
                this.projHitBox[0] = -2;
                this.projHitBox[1] = 2;
                this.projHitBox[2] = -2;
                this.projHitBox[3] = 2;
                break;
        case 1:
                this.enemyActive = new byte[50];
                this.enemyType = new byte[50];
                this.enemyHealth = new short[50];
                this.enemyPos = new int[50][2];
                this.enemyDir = new int[50];
                this.enemyVel = new int[50][2];
                this.enemySpeed = new int[50];
                this.enemyTimer = new long[50];
                this.enemyAggro = new boolean[50];
                this.nextDamageTime = new long[50];
                this.enemyNextShot = new long[50];
                this.enemyBounds = new int[50][4];
                this.animFrame = new int[50];
                this.animTime = new long[50];
                this.enemyText = new String[50];
                this.type3Count = 0;
                this.type2Count = 0;
                this.type1Count = 0;
                this.type0Count = 0;
                this.type17Count = 0;
                this.type16Count = 0;
                break;
        case 2:
            Main.loadSprites(
                    new int[] {91, 86, 90, 85, 89, 93, 73, 61,
                        81, 62, 77, 78, 76, 63},
                    new int[] {30, 50, 30, 50, 50, 76, 50, 44,
                        30, 12, 8, 21, 21, 117},
                    new int[] {30, 50, 30, 50, 50, 84, 50, 44,
                        30, 12, 8, 21, 21, 76}
                    );
                break;
        case 3:
                this.loadTileImages();
                break;
        case 4:
                this.loadSpriteImages();
                mapRows = 16;
                mapCols = 16;
                // Map size in pixels: 16 tiles of 64 pixels each, 1024 in total. wrapX and wrapY use it.
                mapPixelHeight=mapRows*64;
                mapPixelWidth=mapCols*64;
                mapWorldHeight=mapRows*1000;
                mapWorldWidth=mapCols*1000;
                Main.mapWidth = mapRows*64;
                Main.mapHeight=mapCols*64;
                break;
        case 5:
                try
                {
                    hudBar = Main.loadImage(92);
                    lifeIcon = Main.loadImage(84);
                    break;
                }
                catch (Exception e)
                {
                    throw new RuntimeException();
                }
        case 7:
                // 8 directions, 10 points each
                dirOffsets = new int[8][10][2];
                int[] sines=new int[8];
                int[] cosines=new int[8];
                sines[0]=0;
                sines[1]=7071;
                sines[2]=10000;
                sines[3]=sines[1];
                sines[4]=sines[0];
                sines[5]=-sines[1];
                sines[6]=-sines[2];
                sines[7]=-sines[1];
                cosines[0]=sines[2];
                cosines[1]=sines[3];
                cosines[2]=sines[4];
                cosines[3]=sines[5];
                cosines[4]=sines[6];
                cosines[5]=sines[7];
                cosines[6]=sines[0];
                cosines[7]=sines[1];

                dirOffsets[0][0][0] = 0;
                dirOffsets[0][0][1] = 234;
                dirOffsets[0][2][0] = 2;
                dirOffsets[0][2][1] = 0;
                dirOffsets[0][1][0] = dirOffsets[0][2][0] - 1;
                dirOffsets[0][1][1] = dirOffsets[0][2][1] - 1;
                dirOffsets[0][3][0] = dirOffsets[0][2][0] + 1;
                dirOffsets[0][3][1] = dirOffsets[0][2][1] + 1;
                dirOffsets[0][4][0] = dirOffsets[0][2][0] - 2;
                dirOffsets[0][4][1] = dirOffsets[0][2][1];
                dirOffsets[0][5][0] = dirOffsets[0][2][0] + 2;
                dirOffsets[0][5][1] = dirOffsets[0][2][1] - 1;
                dirOffsets[0][6][0] = 0;
                dirOffsets[0][6][1] = 7;
                dirOffsets[0][8][0] = -3;
                dirOffsets[0][8][1] = -17;
                dirOffsets[0][7][0] = 4;
                dirOffsets[0][7][1] = -6;
		dirOffsets[0][9][0] = 0;
                dirOffsets[0][9][1] = -10;

                // Rotate the base offsets for the other directions
                for (int i = 1; i <= 7; i++)
                {
                    for (int j = 0; j<= 9; j++)
                    {
                        dirOffsets[i][j][0] = (dirOffsets[0][j][0]*cosines[i] - dirOffsets[0][j][1]*sines[i])/10000;
                        dirOffsets[i][j][1] = (dirOffsets[0][j][1]*cosines[i] + dirOffsets[0][j][0]*sines[i])/10000;
                    }
                }
                break;
        case 8:
            waypointPos[2][0] = 12000;
            waypointPos[2][1] = 4000;

            waypointBounds[2][0] = 2350;
            waypointBounds[2][1] = 5650;
            waypointBounds[2][2] = 10350;
            waypointBounds[2][3] = 13650;

            waypointPos[3][0] = 18200;
            waypointPos[3][1] = 8500;

            waypointBounds[3][0] = waypointPos[3][1]-375;
            waypointBounds[3][1] = waypointPos[3][1]+375;
            waypointBounds[3][2] = waypointPos[3][0]-9000;
            waypointBounds[3][3] = waypointPos[3][0]-3000;

            waypointPos[4][0] = 6800;
            waypointPos[4][1] = 8500;

            waypointBounds[4][0] = waypointPos[4][1]-375;
            waypointBounds[4][1] = waypointPos[4][1]+375;
            waypointBounds[4][2] = waypointPos[4][0]-1000;
            waypointBounds[4][3] = waypointPos[4][0]+1000;

            waypointPos[5][0] = -500;
            waypointPos[5][1] = 6500;

            waypointBounds[5][0] = waypointPos[5][1]-375;
            waypointBounds[5][1] = waypointPos[5][1]+375;
            waypointBounds[5][2] = waypointPos[5][0] - -1000;
            waypointBounds[5][3] = waypointPos[5][0]+7000;

            waypointPos[6][0] = 4000;
            waypointPos[6][1] = 11500;

            waypointBounds[6][0] = waypointPos[6][1]-375;
            waypointBounds[6][1] = waypointPos[6][1]+375;
            waypointBounds[6][2] = waypointPos[6][0]-1150;
            waypointBounds[6][3] = waypointPos[6][0]+1150;
            break;
        case 9:
                Main.finishLoading();
                break;
        default:
                break;
        }
    }
   

    public GameCanvas()
    {
        this.hud = new ProgressBar("Air", 13, 163, 106, 4, 0, 16711680, 1973270, 1973270);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Game Initialization">

    public void show()
    {
        System.gc();
        this.switchPending = false;
        // Back from another screen
        if (this.started)
        {
            Main.stopMusic();
            Main.playMusic(0, -1);

            this.pauseStart=System.currentTimeMillis()-this.pauseStart;
            this.pauseOffset+=this.pauseStart;
            this.hudDirty = true;

            if (timer != null)
            {
                timer.cancel();
                timer=null;
            }

            if (this.gameState != 2) this.gameState = 1;
            lastFrameTime = -1L;
            this.threadRunning=true;
            new Thread(new RunnableTask(this)).start();
        }
        else
        {
            // New game
            this.resetGame();
        }
        Main.display.setCurrent(this);
    }


    public void hide()
    {
        if (timer != null)
        {
            timer.cancel();
            timer=null;
        }
    }


    public String getTitle()
    {
        return "Level";
    }

    public void resetGame()
    {
        this.tickCounter = 0;
        this.deathCount = 0;
        this.killCount = 0;
        this.lostCount = 0;
        this.pausedDuration = 0L;
        this.livesAtEnd = 0;
        this.finalScore = 0;
        autoFire = false;
        this.waypointCount = 7;
        heroTurn = 0;

        maxSpeed = 400;
        moveAmount = 300;
        this.enemyHealth[0] = 100;
        livesLeft = 3;
        moneyCount = 0;
        powerLevel = 0;
        shieldLevel = 0;
        scoreBonus = 0;

        this.hudDirty = true;
        
        this.enemyVel[0][0]=0;
        this.enemyVel[0][1]=0;
        this.enemySpeed[0]=0;
        this.enemyDir[0] = 0;
        heroMode = this.enemyDir[0];

        killsToGo = 10;
        // X
        inputDelta[0] = 0;
        // Y
        inputDelta[1] = -100;
        this.enemySpeed[0] = 0;

        lastFrameTime = -1L;
        this.gameTime = System.currentTimeMillis();
        this.pauseOffset=0L;
        this.pauseStart=0L;

        bannerPriority = 0;
        this.spareIndex = 0;
        pickupIndex = 0;
        this.hudDirty = true;
        redrawPending = false;

        for (int i = 0; i < 20; i++)
        {
            this.projState[i] = 4;
            projSpawnTime[i] = 0L;
        }

        nextFireTime = 0L;

        // in full map coords
        heroStartX = 11500;
        heroStartY = 5500;

        lastKey = 0;
        this.firePending = false;
        this.victory = false;
        this.heroRespawned = false;
        Main.startTime = System.currentTimeMillis();
        if (timer!=null)
        {
            timer.cancel();
            timer=null;
        }
        
        updating = false;
                
        this.clearEnemies();

        // Hero
        this.spawnEnemy((byte) 0, 5400, 12000, false);

        this.spawnEnemy((byte) 4, 12000, 4000, false);

        int platform = this.spawnEnemy((byte) 12, 12000, 4000, true);
        if (platform != -1)
        {
            this.enemyBounds[platform][0] = (8050 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][1] = (8650 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][2] = 9300;
            this.enemyBounds[platform][3] = 15200;
        }

        platform = this.spawnEnemy((byte) 12, 12000, 4000, true);
        if (platform != -1)
        {
            this.enemyBounds[platform][0] = (8050 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][1] = (8650 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][2] = 5800;
            this.enemyBounds[platform][3] = 7600;
        }

        platform = this.spawnEnemy((byte) 12, 12000, 4000, true);
        if (platform != -1)
        {
            this.enemyBounds[platform][0] = (6050 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][1] = (6650 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][2] = 500;
            this.enemyBounds[platform][3] = 6500;
        }
         
        platform = this.spawnEnemy((byte) 12, 12000, 4000, true);
        if (platform != -1)
        {
            this.enemyBounds[platform][0] = (11050 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][1] = (11650 - 1000 * this.dirOffsets[0][9][1] / 64);
            this.enemyBounds[platform][2] = 3050;
            this.enemyBounds[platform][3] = 4950;
        }

        this.gameState = 1;
        this.lastTickTime = 0L;

        // Load stage 0
        loadStage(0);

        fpsWindowStart = System.currentTimeMillis();
        frameCounter = 0;
        fps = 0;

        this.threadRunning=true;
        new Thread(new RunnableTask(this)).start();
    }
    
    private int wrapX(int x)
    {
        int px = x - cameraX;

        // The map wraps around horizontally
        if (px > (mapPixelWidth / 2))
        {
            return (px - mapPixelWidth);
        }
        else
        {
            if (px < ( - mapPixelWidth / 2))
            {
                return (px + mapPixelWidth);
            }
            else
            {
                return px;
            }
        }
    }

    /**
     * The same wrap for Y, by the map height in pixels.
     */
    private int wrapY(int y)
    {
        int py = y - cameraY;

        // The map wraps around vertically
        if (py > (mapPixelHeight / 2))
        {
            return (py - mapPixelHeight);
        }
        else
        {
            if (py < ( - mapPixelHeight / 2))
            {
                return (py + mapPixelHeight);
            }
            else
            {
                return py;
            }
        }
    }

    public void paint(Graphics graphics)
    {
        Font font;
        int line;
        int screenX;
        int screenY;
        int drawX;
        int drawY;
        int topEnemy = -1;
        int mapStartX;
        int mapStartY;

        int leftMargin;
        int topMargin;


        try
        {
            Graphics realG = graphics;
            if (frameBuffer!=null)
                graphics=frameBuffer.getGraphics();
            

            if (this.switchPending)
            {
                graphics.setClip(0, 0, 132, 176);
                // Draw loading screen
                graphics.setColor(0);
                graphics.fillRect(0, 0, 132, 176);
                graphics.setColor(0xFFEE8C);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                graphics.drawString(Main.loadingText, 15,  15, Graphics.TOP | Graphics.LEFT);
                return;
            }

            // Hero coords are used to position the camera
            screenX = 64*enemyPos[0][0]/1000;
            screenY = 64*enemyPos[0][1]/1000;

            // Position camera
            if (heroMode != 8)
            {
                cameraY = screenY - 0 - 81;
                cameraX = screenX - 66;

                if (cameraY < 0) cameraY += mapRows*64;
                if (cameraY > mapRows*64) cameraY -= mapRows*64;

                if (cameraX < 0) cameraX += mapCols*64;
                if (cameraX > mapCols*64) cameraX -= mapCols*64;
            }

            switch (gameState)
            {
                case 1:
                case 2:
                    graphics.setClip(0, 0, 132, 162);
                    
                    // Tiles first
                    drawTiles(graphics, cameraX, cameraY);
                    // Then markers
                    drawMarkers(graphics);

                    if (heroMode != 8 && this.autoFire) fireWeapon();

                    drawEffects(graphics);
                    for (int objectId = 49; objectId >= 0; objectId--)
                    {
                        screenX = wrapX(64*enemyPos[objectId][0]/1000);
                        screenY = wrapY(64*enemyPos[objectId][1]/1000);

                        if (screenX < minViewX || screenY < minViewX || screenX > maxViewX || screenY > maxViewY) continue;

                        if (enemyActive[objectId] != 1)
                            continue;

                        switch (enemyType[objectId])
                        {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 11:
                            case 15:
                            case 16:
                            case 17:
                                // Explosion frames while the object is destroyed
                                switch (enemyHealth[objectId])
                                {
                                    case -8:
                                    case -7:
                                    case -6:
                                    case -5:
                                        continue;

                                    case -4:
                                        Main.drawSprite(graphics, 56, screenX, screenY);
                                        continue;

                                    case -3:
                                        Main.drawSprite(graphics, 55, screenX, screenY);
                                        continue;

                                    case -2:
                                        Main.drawSprite(graphics, 54, screenX, screenY);
                                        continue;

                                    case -1:
                                        Main.drawSprite(graphics, 53, screenX, screenY);
                                        continue;

                                    default:
                                        switch (enemyType[objectId])
                                        {
                                            // Hero
                                            case 0:
                                                if (heroMode != 8 && flickerState)
                                                {
                                                    int dir = enemyDir[objectId];

                                                    if (gameTime > animTime[objectId] && enemySpeed[objectId] > 0)
                                                    {
                                                        animFrame[objectId] = ++animFrame[objectId] % 2;
                                                        animTime[objectId] = gameTime+100L+(400-enemySpeed[objectId])/2;
                                                    }

                                                    Main.drawSprite(graphics, 21 + dir + 8 * animFrame[objectId], screenX + dirOffsets[dir][9][0], screenY + dirOffsets[dir][9][1]);
                                                }
                                                continue;

                                            case 1:
                                            {
                                                int dir = enemyDir[objectId];

                                                graphics.setClip(0, 0, 132, 162);
                                                // Draw shadow
                                                if (enemyType[objectId] == 1) Main.drawSprite(graphics, 37+enemyDir[objectId], screenX, screenY);

                                                if (this.fullDetail)
                                                {
                                                    screenY-=5;

                                                    // Draw cannon
                                                    if (animFrame[objectId] < 3)
                                                    {
                                                        if (gameTime > animTime[objectId])
                                                        {
                                                            animFrame[objectId] = ++animFrame[objectId] % 3;
                                                            animTime[objectId] = gameTime+150L;
                                                        }

                                                        graphics.setColor(0x503921);

                                                        for (int i = 1; i <= 3; i++)
                                                        {
                                                            drawX = screenX + dirOffsets[dir][i][0];
                                                            drawY = screenY + dirOffsets[dir][i][1];

                                                            graphics.drawLine(drawX,drawY, drawX+dirOffsets[dir][6][0],drawY+dirOffsets[dir][6][1]);
                                                        }

                                                        graphics.setColor(0x312314);
                                                        for (int i = 4; i <= 5; i++)
                                                        {
                                                            drawX = screenX + dirOffsets[dir][i][0];
                                                            drawY = screenY + dirOffsets[dir][i][1];

                                                            graphics.drawLine(drawX,drawY, drawX+dirOffsets[dir][6][0],drawY+dirOffsets[dir][6][1]);
                                                        }

                                                        drawX = screenX + dirOffsets[dir][2][0] + dirOffsets[dir][6][0];
                                                        drawY = screenY + dirOffsets[dir][2][1] + dirOffsets[dir][6][1];
                                                        Main.drawSprite(graphics, 60+animFrame[objectId], drawX, drawY);
                                                    }
                                                    else if (animFrame[objectId] == 4)
                                                    {
                                                        // Barrel recoil
                                                        long animDelta = gameTime - animTime[objectId];

                                                        int x = dirOffsets[dir][6][0];
                                                        int y = dirOffsets[dir][6][1];

                                                        long delay = 1000 * dirOffsets[0][6][1] / 64 * 1000 / 1200;

                                                        if (dir % 2 == 0)
                                                        {
                                                            x = (int) ((x * (delay - animDelta)) / delay);
                                                            y = (int) ((y * (delay - animDelta)) / delay);
                                                        }
                                                        else
                                                        {
                                                            x = (int) ((x * 7071 * (delay - animDelta)) / (delay * 10000L));
                                                            y = (int) ((y * 7071 * (delay - animDelta)) / (delay * 10000L));
                                                        }

                                                        if (animDelta > delay)
                                                        {
                                                            animFrame[objectId] = 5;
                                                            animTime[objectId] = gameTime + 150L;
                                                        }


                                                        graphics.setColor(0x503921);

                                                        for (int i = 1; i <= 3; i++)
                                                        {
                                                            drawX = screenX + dirOffsets[dir][i][0];
                                                            drawY = screenY + dirOffsets[dir][i][1];

                                                            graphics.drawLine(drawX,drawY, drawX+x,drawY+y);
                                                        }

                                                        graphics.setColor(0x312314);
                                                        for (int i = 4; i <= 5; i++)
                                                        {
                                                            drawX = screenX + dirOffsets[dir][i][0];
                                                            drawY = screenY + dirOffsets[dir][i][1];

                                                            graphics.drawLine(drawX,drawY, drawX+x,drawY+y);
                                                        }
                                                    }
                                                    else if (animFrame[objectId] == 5)
                                                    {
                                                        // Barrel returns
                                                        long animDelta = gameTime - animTime[objectId];

                                                        int x = dirOffsets[dir][6][0];
                                                        int y = dirOffsets[dir][6][1];

                                                        long delay = 1000 * dirOffsets[0][6][1] / 64 * 1000 / 300;

                                                        if (dir % 2 == 0)
                                                        {
                                                            x = (int) ((x * (animDelta)) / delay);
                                                            y = (int) ((y * (animDelta)) / delay);
                                                        }
                                                        else
                                                        {
                                                            x = (int) ((x * 7071 * (animDelta)) / (delay * 10000L));
                                                            y = (int) ((y * 7071 * (animDelta)) / (delay * 10000L));
                                                        }

                                                        if (animDelta > delay)
                                                        {
                                                            animFrame[objectId] = 0;
                                                            animTime[objectId] = gameTime + 150L;
                                                        }

                                                        graphics.setColor(0x503921);

                                                        for (int i = 1; i <= 3; i++)
                                                        {
                                                            drawX = screenX + dirOffsets[dir][i][0];
                                                            drawY = screenY + dirOffsets[dir][i][1];

                                                            graphics.drawLine(drawX,drawY, drawX+x,drawY+y);
                                                        }

                                                        graphics.setColor(0x312314);
                                                        for (int i = 4; i <= 5; i++)
                                                        {
                                                            drawX = screenX + dirOffsets[dir][i][0];
                                                            drawY = screenY + dirOffsets[dir][i][1];

                                                            graphics.drawLine(drawX,drawY, drawX+x,drawY+y);
                                                        }

                                                        graphics.setColor(0x81776A);
                                                        graphics.fillArc(screenX + dirOffsets[dir][2][0]+x-2, screenY + dirOffsets[dir][2][1]+y-2,5,5,0,360);
                                                    }
                                                }
                                                continue;
                                            }

                                            case 2:
                                                if (gameTime > animTime[objectId])
                                                {
                                                    animFrame[objectId] = ++animFrame[objectId] % 2;

                                                    if (this.enemySpeed[objectId] == 100)
                                                        animTime[objectId] = gameTime + 300L;
                                                    else
                                                        animTime[objectId] = gameTime + 150L;
                                                }

                                                Main.drawSprite(graphics, 5 + enemyDir[objectId] + animFrame[objectId] * 8, screenX, screenY);
                                                continue;

                                            case 3:
                                                Main.drawSprite(graphics, 4, screenX, screenY);
                                                continue;

                                            // Boss
                                            case 5:
                                                if (enemyPos[0][1] < enemyPos[objectId][1])
                                                {
                                                    // Draw later, on top of the Hero
                                                    topEnemy = objectId;
                                                    continue;
                                                }

                                                if (this.enemyHealth[objectId] >= 650)
                                                {
                                                    Main.drawSprite(graphics, 45, screenX, screenY);
                                                    continue;
                                                }

                                                Main.drawSprite(graphics, 46, screenX, screenY);
                                                for (int i = 0; i < 3; i++)
                                                {
                                                    if (enemyActive[this.turretSlots[i]] == 1 && enemyType[this.turretSlots[i]] == 15)
                                                    {
                                                        this.drawTurret(graphics, this.turretSlots[i]);
                                                    }
                                                }
                                                continue;

                                            case 16:
                                                if (gameTime > animTime[objectId])
                                                {
                                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                                    animTime[objectId] = gameTime + 200L;
                                                }
                                                Main.drawSprite(graphics, 0+animFrame[objectId], screenX, screenY);
                                                continue;

                                            case 17:
                                                if (gameTime > animTime[objectId])
                                                {
                                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                                    animTime[objectId] = gameTime + 200L;
                                                }
                                                Main.drawSprite(graphics, 2+animFrame[objectId], screenX, screenY);
                                                continue;

                                            default:
                                                continue;
                                        }
                                }

                            case 6:
                                if (gameTime > animTime[objectId])
                                {
                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                    animTime[objectId] = gameTime + 200L;
                                }
                                if (animFrame[objectId] == 0) Main.drawSprite(graphics, 50, screenX, screenY);
                                break;

                            case 7:
                                if (gameTime > animTime[objectId])
                                {
                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                    animTime[objectId] = gameTime + 200L;
                                }
                                if (animFrame[objectId] == 0) Main.drawSprite(graphics, 52, screenX, screenY);
                                break;

                            case 8:
                                if (gameTime > animTime[objectId])
                                {
                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                    animTime[objectId] = gameTime + 200L;
                                }
                                if (animFrame[objectId] == 0) Main.drawSprite(graphics, 48, screenX, screenY);
                                break;

                            case 9:
                                if (gameTime > animTime[objectId])
                                {
                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                    animTime[objectId] = gameTime + 200L;
                                }
                                if (animFrame[objectId] == 0) Main.drawSprite(graphics, 51, screenX, screenY);
                                break;

                            case 10:
                                if (gameTime > animTime[objectId])
                                {
                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                    animTime[objectId] = gameTime + 200L;
                                }
                                if (animFrame[objectId] == 0) Main.drawSprite(graphics, 47, screenX, screenY);
                                break;

                            // Floating message
                            case 13:
                                 Main.drawText(this.enemyText[objectId], graphics, screenX, screenY);
                                 break;

                            case 14:
                                if (gameTime > animTime[objectId])
                                {
                                    animFrame[objectId] = ++animFrame[objectId] % 2;
                                    animTime[objectId] = gameTime + 200L;
                                }
                                if (animFrame[objectId] == 0) Main.drawSprite(graphics, 49, screenX, screenY);
                                break;

                            default:
                                break;
                        }
                    }

                    // Finally draw Boss on top
                    if (topEnemy != -1)
                    {
                        screenX = wrapX(64*enemyPos[topEnemy][0]/1000);
                        screenY = wrapY(64*enemyPos[topEnemy][1]/1000);

                        if (this.enemyHealth[topEnemy] < 650)
                        {
                            Main.drawSprite(graphics, 46, screenX, screenY);
                            for (int i = 2; i >= 0; i--)
                            {
                                if (enemyActive[this.turretSlots[i]] == 1 && enemyType[this.turretSlots[i]] == 15)
                                {
                                    this.drawTurret(graphics, this.turretSlots[i]);
                                }
                            }
                        }
                        else
                        {
                            Main.drawSprite(graphics, 45, screenX, screenY);
                        }
                    }
                    
                    // Draw projectiles
                    graphics.setClip(0, 0, 132, 162);
                    for (int i = 0; i < 20; i++)
                    {
                        switch (projState[i])
                        {
                            case 1:
                                Main.drawSprite(graphics, 57, wrapX(64*projPos[i][0]/1000), wrapY(64*projPos[i][1]/1000));
                            case 2:
                                Main.drawSprite(graphics, 58, wrapX(64*projPos[i][0]/1000), wrapY(64*projPos[i][1]/1000));
                            case 3:
                                Main.drawSprite(graphics, 59, wrapX(64*projPos[i][0]/1000), wrapY(64*projPos[i][1]/1000));
                                break;

                            case 5:
                                screenX = wrapX(64 * projPos[i][0] / 1000);
                                screenY = wrapY(64 * projPos[i][1] / 1000);

                                int projVelX;
                                int projVelY;
                                int tailCut;
                                int signX;
                                int signY;

                                switch (projKind[i])
                                {
                                    case 100:
                                        projVelX = projVel[i][0];
                                        projVelY = projVel[i][1];
                                        tailCut = 0;
                                        signX = 0;

                                        if (projVelX == 0)
                                        {
                                            signX = 0;
                                        } else if (projVelX < 0)
                                        {
                                            signX = -1;
                                        } else if (projVelX > 0)
                                        {
                                            signX = 1;
                                        }

                                        signY = 0;

                                        if (projVelY == 0)
                                        {
                                            signY = 0;
                                        } else if (projVelY < 0)
                                        {
                                            signY = -1;
                                        } else if (projVelY > 0)
                                        {
                                            signY = 1;
                                        }
                                        // Shorter tail if direction is diagonal
                                        if (signY != 0 && signX != 0)
                                        {
                                            tailCut = 3;
                                        }

                                        graphics.setColor(0);
                                        graphics.drawLine(screenX, screenY, screenX - signX*(8 - tailCut), screenY - signY*(8 - tailCut));

                                        graphics.setColor(0xFFF000);
                                        graphics.drawLine(screenX, screenY, screenX + signX, screenY + signY);

                                        break;

                                    case 101:
                                        graphics.setColor(0x00FF00);
                                        graphics.fillArc(screenX - 1, screenY - 1, 3, 3, 0, 360);
                                        break;

                                    case 102:
                                        projVelX = projVel[i][0];
                                        projVelY = projVel[i][1];
                                        tailCut = 0;
                                        signX = 0;

                                        if (projVelX == 0)
                                        {
                                            signX = 0;
                                        } else if (projVelX < 0)
                                        {
                                            signX = -1;
                                        } else if (projVelX > 0)
                                        {
                                            signX = 1;
                                        }

                                        signY = 0;

                                        if (projVelY == 0)
                                        {
                                            signY = 0;
                                        } else if (projVelY < 0)
                                        {
                                            signY = -1;
                                        } else if (projVelY > 0)
                                        {
                                            signY = 1;
                                        }
                                        // Shorter tail if direction is diagonal
                                        if (signY != 0 && signX != 0)
                                        {
                                            tailCut = 2;
                                        }
                                        graphics.setColor(0);
                                        graphics.drawLine(screenX, screenY, screenX - signX*(6 - tailCut), screenY - signY*(6 - tailCut));

                                        graphics.setColor(0xFF0000);
                                        graphics.drawLine(screenX, screenY, screenX, screenY);

                                        break;

                                    case 103:
                                        if (gameTime > projNextFrame[i])
                                        {
                                            projFrame[i] = ++projFrame[i] % 3;
                                            projNextFrame[i] = gameTime+150L;
                                        }

                                        for (int j = 1; j < 6; j++)
                                        {
                                            Main.drawSprite(graphics, 63 + j - 1, wrapX(64*projTrail[i][j][0]/1000), wrapY(64*projTrail[i][j][1]/1000));
                                        }

                                        Main.drawSprite(graphics, 60 + projFrame[i], screenX, screenY);
                                        break;

                                    case 104:
                                        projVelX = projVel[i][0];
                                        projVelY = projVel[i][1];
                                        tailCut = 0;
                                        signX = 0;

                                        if (projVelX == 0)
                                        {
                                            signX = 0;
                                        } else if (projVelX < 0)
                                        {
                                            signX = -1;
                                        } else if (projVelX > 0)
                                        {
                                            signX = 1;
                                        }

                                        signY = 0;

                                        if (projVelY == 0)
                                        {
                                            signY = 0;
                                        } else if (projVelY < 0)
                                        {
                                            signY = -1;
                                        } else if (projVelY > 0)
                                        {
                                            signY = 1;
                                        }
                                        // Shorter tail if direction is diagonal
                                        if (signY != 0 && signX != 0)
                                        {
                                            tailCut = 6;
                                        }
                                        graphics.setColor(0xF6532E);
                                        graphics.drawLine(screenX + 1, screenY, screenX - signX*(24 - tailCut), screenY - signY*(24 - tailCut));
                                        graphics.drawLine(screenX, screenY + 1, screenX - signX*(24 - tailCut), screenY - signY*(24 - tailCut));

                                        graphics.setColor(0xFFF000);
                                        graphics.drawLine(screenX, screenY, screenX - signX*(24 - tailCut), screenY - signY*(24 - tailCut));
                                        graphics.setColor(0xFF0000);
                                        graphics.fillArc(screenX - 1, screenY - 1, 3, 3, 0, 360);

                                        graphics.setColor(0xFFFFFF);
                                        graphics.fillArc(screenX - 1, screenY - 1, 2, 2, 0, 360);

                                        break;

                                    case 105:
                                        projVelX = projVel[i][0];
                                        projVelY = projVel[i][1];
                                        tailCut = 0;
                                        signX = 0;

                                        if (projVelX == 0)
                                        {
                                            signX = 0;
                                        } else if (projVelX < 0)
                                        {
                                            signX = -1;
                                        } else if (projVelX > 0)
                                        {
                                            signX = 1;
                                        }

                                        signY = 0;

                                        if (projVelY == 0)
                                        {
                                            signY = 0;
                                        } else if (projVelY < 0)
                                        {
                                            signY = -1;
                                        } else if (projVelY > 0)
                                        {
                                            signY = 1;
                                        }
                                        // Shorter tail if direction is diagonal
                                        if (signY != 0 && signX != 0)
                                        {
                                            tailCut = 2;
                                        }

                                        graphics.setColor(0xFFFF00);
                                        graphics.fillArc(screenX, screenY, 2, 2, 0, 360);

                                        graphics.setColor(0xFF0000);
                                        graphics.drawLine(screenX, screenY, screenX - signX*(9 - tailCut), screenY - signY*(9 - tailCut));
                                        graphics.drawLine(screenX + 1, screenY, screenX - signX*(9 - tailCut), screenY - signY*(9 - tailCut));
                                        graphics.drawLine(screenX, screenY + 1, screenX - signX*(9 - tailCut), screenY - signY*(9 - tailCut));

                                        break;
                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                    }
                }

                graphics.setClip(0, 0, 132, 162);
                drawPickups(graphics);

                // Draw banner messages
                Main.midlet.drawBanner(graphics);
                graphics.setClip(0, 0, 132, 176);

                hud.setValue(enemyHealth[0]);
                this.hudDirty = true;
                if (this.hudDirty)
                {
                    graphics.drawImage(this.hudBar, 0, 162, Graphics.TOP | Graphics.LEFT);

                    // Draw life
                    hud.draw(graphics);

                    Main.drawText(Main.formatScore(moneyCount), graphics, 30, 169);

                    Main.drawText("" + livesLeft, graphics, 100, 169);

                    graphics.setClip(0, 0, 132, 176);
                    for (int idx=0; idx<=shieldLevel; idx++)
                        graphics.drawImage(this.lifeIcon, 1+10*idx, 166, Graphics.TOP | Graphics.LEFT);

                    this.hudDirty = false;
                }


                if (gameState == 2)
                {
                    // Draw end of mission screen
                    line = 15;
                    if (victory)
                    {
                        Main.drawSprite(graphics, 79, 66, line+38);
                        graphics.setClip(0, 0, 132, 176);

                        // Draw frame
                        graphics.setColor(0);
                        graphics.drawRect(7, line - 1, 117, 77);
                        
                        // Shadow
                        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                        graphics.setFont(font);
                        graphics.setColor(0x344238);
                        graphics.drawString(Main.victoryText, 66,  line + 76+line/2, Graphics.TOP | Graphics.HCENTER);
                        // Text
                        graphics.setColor(0xE2E1E3);
                        graphics.drawString(Main.victoryText, 65,  line + 76+line/2-1, Graphics.TOP | Graphics.HCENTER);
                    }
                    else
                    {
                        Main.drawSprite(graphics, 78, 66, line+38);
                        graphics.setClip(0, 0, 132, 176);

                        // Draw frame
                        graphics.setColor(0);
                        graphics.drawRect(7, line - 1, 117, 77);
                        
                        // Shadow
                        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                        graphics.setFont(font);
                        graphics.setColor(0x344238);
                        graphics.drawString(Main.defeatText, 66,  line + 76+line/2, Graphics.TOP | Graphics.HCENTER);
                        // Text
                        graphics.setColor(0xE2E1E3);
                        graphics.drawString(Main.defeatText, 65,  line + 76+line/2-1, Graphics.TOP | Graphics.HCENTER);
                    }

                    int lineGap = 25;
                    // Shadow
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    graphics.setFont(font);
                    graphics.setColor(0x344238);
                    graphics.drawString(Main.continueText, 66,  line + 76+line/2+lineGap, Graphics.TOP | Graphics.HCENTER);
                    // Text
                    graphics.setColor(0xE2E1E3);
                    graphics.drawString(Main.continueText, 65,  line + 76+line/2-1+lineGap, Graphics.TOP | Graphics.HCENTER);

                }
                else if (heroMode == 8)
                {
                    // Text
                    graphics.setClip(0, 0, 132, 176);
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    graphics.setFont(font);
                    graphics.setColor(0x344238);
                    graphics.drawString(Main.destroyedText, 66,  58, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(0xE2E1E3);
                    graphics.drawString(Main.destroyedText, 65,  57, Graphics.TOP | Graphics.HCENTER);

                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    graphics.setFont(font);
                    graphics.setColor(0x344238);
                    graphics.drawString(Main.continueText, 66,  98, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(0xE2E1E3);
                    graphics.drawString(Main.continueText, 65,  97, Graphics.TOP | Graphics.HCENTER);
                }
                break;
                case 3:
                    if (this.redrawPending)
                    {
                        this.redrawPending = false;
                        // Draw map screen
                        graphics.setClip(0, 0, 132, 176);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 132, 176);
                        graphics.setClip(0, 0, 132, 159);

                        this.drawTiles(graphics, cameraX, cameraY);
                        this.drawMarkers(graphics);
                        this.drawPickups(graphics);

                        // Center of the map
                        leftMargin = (132 - (mapCols - 2) * 4 * 2) / 2;
                        topMargin = (176 - (mapRows - 2) * 4 * 2) / 2;
                        // Camera position
                        mapStartX = cameraX / 64 * 4;
                        mapStartY = cameraY / 64 * 4;

                        graphics.setColor(0x99BB33);
                        graphics.fillRect(leftMargin - 1+4, topMargin - 1+4,
                            2 * (mapRows - 2) * 4+2, 2 * (mapCols - 2) * 4+2);

                        graphics.setColor(0xFF);
                        graphics.fillRect(leftMargin - 1+4, topMargin - 1+48, 40, 5);
                        graphics.setColor(0xFF);
                        graphics.fillRect(leftMargin - 1+40, topMargin - 1+48, 5, 17);
                        graphics.setColor(0xFF);
                        graphics.fillRect(leftMargin - 1+40, topMargin - 1+64, 16, 5);
                        graphics.setColor(0xFF);
                        graphics.fillRect(leftMargin - 1+64, topMargin - 1+64, 54, 5);
                        graphics.setColor(0xFF);
                        graphics.fillRect(leftMargin - 1+16, topMargin - 1+88, 16, 5);

                        for (int objectId = 49; objectId >= 0; objectId--)
                        {
                            if (this.enemyActive[objectId] != 1)
                               continue;

                            switch (this.enemyType[objectId])
                            {
                                // Hero
                                case 0:
                                    if (heroMode != 8) Main.drawSprite(graphics, 68, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                case 1:
                                    Main.drawSprite(graphics, 71, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                case 2:
                                    Main.drawSprite(graphics, 69, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                case 3:
                                    Main.drawSprite(graphics, 70, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                case 4:
                                    Main.drawSprite(graphics, 76, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                // Boss
                                case 5:
                                    Main.drawSprite(graphics, 77, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                case 16:
                                    Main.drawSprite(graphics, 74, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                case 17:
                                    Main.drawSprite(graphics, 75, leftMargin - 1+2*(enemyPos[objectId][0]/1000)*4, topMargin - 1+2*(enemyPos[objectId][1]/1000)*4);
                                    break;
                                default:
                                    break;
                            }
                        }

                        graphics.setClip(0, 0, 132, 176);
                        // Soft key labels
                        graphics.setColor(0xFFEE8C);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                        graphics.drawString(Main.menuLabel, 3,  175, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.drawString(Main.backLabel, 129,  175, Graphics.BOTTOM | Graphics.RIGHT);

                        graphics.setColor(0xFFEE8C);
                        graphics.drawRect(leftMargin - 2+4, topMargin - 2+4,
                            2 * (mapRows - 2) * 4+3, 2 * (mapCols - 2) * 4+3);

                        graphics.setClip(leftMargin-1, topMargin-1, 2*(mapRows)*4+2,2*(mapCols)*4+2);

                    }
                    break;


                case 4:
                    if (this.redrawPending)
                    {
                        this.redrawPending = false;
                        // Draw stage banner screen
                        graphics.setClip(0, 0, 132, 176);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 132, 176);
                        graphics.setClip(0, 0, 132, 159);

                        this.drawTiles(graphics, cameraX, cameraY);
                        this.drawMarkers(graphics);
                        this.drawPickups(graphics);


                        Main.midlet.drawBanner(graphics, Main.midlet.bannerText, Main.midlet.bannerStyle);
                        Main.midlet.bannerEndTime = 0L;
                        graphics.setClip(0, 0, 132, 176);
                        graphics.setColor(0xFFEE8C);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                        graphics.drawString(Main.skipLabel, 3,  175, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    break;
                default:
                    break;
            }
            
            // graphics differs from realG only when the back buffer exists. The copy shows the
            // whole frame at once.
            if (graphics!=realG) realG.drawImage(this.frameBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
        }
        catch (Exception e)
        {
            return;
        }
        frameCounter++;

        if ((fpsWindowStart + 1000L < gameTime))
        {
            fps = frameCounter*1000/(int)(gameTime - fpsWindowStart);
            fpsWindowStart=gameTime;
            frameCounter = 0;
        }
    }

    /**
     * Draws a turret barrel using the same recoil frames as type 1. With fullDetail off, it draws
     * the muzzle sprite and steps the frame each paint.
     */
    private void drawTurret(Graphics graphics, int enemyIdx)
    {
        int scrX = wrapX(64*enemyPos[enemyIdx][0]/1000);
        int scrY = wrapY(64*enemyPos[enemyIdx][1]/1000);
        int drawX;
        int drawY;

        int dir = enemyDir[enemyIdx];

        graphics.setClip(0, 0, 132, 162);
        // Draw shadow
        if (enemyType[enemyIdx] == 1) Main.drawSprite(graphics, 37+enemyDir[enemyIdx], scrX, scrY);

        if (this.fullDetail)
        {
            scrY-=5;

            // Draw cannon
            if (animFrame[enemyIdx] < 3)
            {
                if (gameTime > animTime[enemyIdx])
                {
                    animFrame[enemyIdx] = ++animFrame[enemyIdx] % 3;
                    animTime[enemyIdx] = gameTime+150L;
                }

                graphics.setColor(0x503921);

                for (int i = 1; i <= 3; i++)
                {
                    drawX = scrX + dirOffsets[dir][i][0];
                    drawY = scrY + dirOffsets[dir][i][1];

                    graphics.drawLine(drawX, drawY, drawX+dirOffsets[dir][6][0], drawY+dirOffsets[dir][6][1]);
                }

                graphics.setColor(0x312314);

                for (int i = 4; i <= 5; i++)
                {
                    drawX = scrX + dirOffsets[dir][i][0];
                    drawY = scrY + dirOffsets[dir][i][1];

                    graphics.drawLine(drawX, drawY, drawX+dirOffsets[dir][6][0], drawY+dirOffsets[dir][6][1]);
                }

                drawX = scrX + dirOffsets[dir][2][0] + dirOffsets[dir][6][0];
                drawY = scrY + dirOffsets[dir][2][1] + dirOffsets[dir][6][1];
                Main.drawSprite(graphics, 60+animFrame[enemyIdx], drawX, drawY);
                return;
            }

            if (animFrame[enemyIdx] == 4)
            {
                // Barrel recoil
                long delta = (gameTime - animTime[enemyIdx]);

                int x = dirOffsets[dir][6][0];
                int y = dirOffsets[dir][6][1];

                long duration = 1000 * dirOffsets[0][6][1] / 64 * 1000 / 1200;

                int offsetX;
                int offsetY;
                if (dir % 2 == 0)
                {
                    offsetX = (int)((x*(duration - delta))/duration);
                    offsetY = (int)((y*(duration - delta))/duration);
                }
                else
                {
                    offsetX = (int)((x*7071*(duration - delta))/(duration*10000L));
                    offsetY = (int)((y*7071*(duration - delta))/(duration*10000L));
                }

                if (delta > duration)
                {
                    animFrame[enemyIdx] = 5;
                    animTime[enemyIdx] = gameTime + 150L;
                }

                graphics.setColor(0x503921);

                for (int i = 1; i <= 3; i++)
                {
                    drawX = scrX + dirOffsets[dir][i][0];
                    drawY = scrY + dirOffsets[dir][i][1];

                    graphics.drawLine(drawX, drawY, drawX+offsetX, drawY+offsetY);
                }

                graphics.setColor(0x312314);

                for (int i = 4; i <= 5; i++)
                {
                    drawX = scrX + dirOffsets[dir][i][0];
                    drawY = scrY + dirOffsets[dir][i][1];

                    graphics.drawLine(drawX, drawY, drawX+offsetX, drawY+offsetY);
                }
                return;
            }

            if (animFrame[enemyIdx] == 5)
            {
                // Barrel returns
                long delta = (gameTime - animTime[enemyIdx]);

                int x = dirOffsets[dir][6][0];
                int y = dirOffsets[dir][6][1];

                long duration = 1000 * dirOffsets[0][6][1] / 64 * 1000 / 300;

                int offsetX;
                int offsetY;
                if (dir % 2 == 0)
                {
                    offsetX = (int)((x*delta)/duration);
                    offsetY = (int)((y*delta)/duration);
                }
                else
                {
                    offsetX = (int)((x*7071*delta)/(duration*10000L));
                    offsetY = (int)((y*7071*delta)/(duration*10000L));
                }

                if (delta > duration)
                {
                    animFrame[enemyIdx] = 0;
                    animTime[enemyIdx] = gameTime + 150L;
                }

                graphics.setColor(0x503921);

                for (int i = 1; i <= 3; i++)
                {
                    drawX = scrX + dirOffsets[dir][i][0];
                    drawY = scrY + dirOffsets[dir][i][1];

                    graphics.drawLine(drawX, drawY, drawX+offsetX, drawY+offsetY);
                }

                graphics.setColor(0x312314);

                for (int i = 4; i <= 5; i++)
                {
                    drawX = scrX + dirOffsets[dir][i][0];
                    drawY = scrY + dirOffsets[dir][i][1];

                    graphics.drawLine(drawX, drawY, drawX+offsetX, drawY+offsetY);
                }

                graphics.setColor(0x81776A);
                graphics.fillArc(scrX + dirOffsets[dir][2][0]+offsetX-2, scrY + dirOffsets[dir][2][1]+offsetY-2,5,5,0,360);
                return;
            }
        }
        else
        {
            drawX = scrX + dirOffsets[dir][2][0] + dirOffsets[dir][6][0];
            drawY = scrY + dirOffsets[dir][2][1] + dirOffsets[dir][6][1];
            Main.drawSprite(graphics, 60 + animFrame[enemyIdx], drawX, drawY);
            animFrame[enemyIdx] = ++animFrame[enemyIdx] % 3;
        }
    }

    public int smoothX(int delta)
    {
        int sum=0;
        if (this.smoothXPos==-1)
        {
            for (int i=0; i<8; i++) this.smoothXBuf[i]=delta;
            this.smoothXPos=0;
        }
        this.smoothXBuf[this.smoothXPos]=delta;

        for (int i=0; i<8; i++) sum+=this.smoothXBuf[i];
        this.smoothXPos = ((byte) ((this.smoothXPos+1)%8));
        return sum/8;
    }

    public int smoothY(int delta)
    {
        int sum=0;
        if (this.smoothYPos==-1)
        {
            for (int i=0; i<8; i++) this.smoothYBuf[i]=delta;
            this.smoothYPos=0;
        }
        this.smoothYBuf[this.smoothYPos]=delta;

        for (int i=0; i<8; i++) sum+=this.smoothYBuf[i];
        this.smoothYPos = ((byte) ((this.smoothYPos+1)%8));
        return sum/8;
    }

    public boolean updateGame()
    {
        if (this.updating) return false;

        this.updating=true;
        
        if (this.gameState==4 || this.gameState==3)
        {
            // Pause
            this.updating=false;
            return true;
        }

        if (this.heroMode!=8) this.updateStages();

        if (this.pauseRequested) onInput(Canvas.KEY_NUM5,-1);

        // Drop details when the frame rate is too low
        if (this.fps<4)
        {
            this.fullDetail=false;
        }
        else
        {
            this.fullDetail=true;
        }

        switch (this.gameState)
        {
            case 1:
            case 2:
                gameTime = System.currentTimeMillis()-pauseOffset;

                if (lastFrameTime == -1L)
                {
                    lastFrameTime = gameTime;
                    this.updating=false;
                    return false;
                }

                updateEffects();

                // Hero blinks until the blink time is over
                if (!this.blinkDone)
                {
                    if (this.gameTime > this.blinkEnd)
                    {
                        this.flickerState = true;
                        this.blinkDone = true;
                    }
                    else
                    {
                        if (this.gameTime > this.nextBlinkTime)
                        {
                            this.flickerState = !this.flickerState;
                            this.nextBlinkTime = (this.gameTime + 200L);
                        }
                    }
                }
                
                int gameDelta = (int)(gameTime - lastFrameTime);

                // Heal
                if ((gameTime > healTime) && this.enemyHealth[0] < 100 && this.enemyHealth[0] > 0)
                {
                    enemyHealth[0]++;
                    healTime = (gameTime + 2000L);
                    this.hudDirty = true;
                }

                // Steer Hero
                probeCoords[0] = enemyPos[0][0] + inputDelta[0];
                probeCoords[1] = enemyPos[0][1] + inputDelta[1];

                int dir = steerToward(0, probeCoords, 200);

                if (dir != 7) heroTurn = dir;

                // Destroyed
                if (enemyHealth[0] <= 0)
                {
                    if (enemyHealth[0] < -4 && heroMode != 8)
                    {
                        this.heroMode = 8;
                        enemySpeed[0] = 0;

                        enemyPos[0][0] = (heroStartX - 2000);
                        enemyPos[0][1] = (heroStartY + 2000);

                        if (!Main.infiniteLives)
                        {
                            livesLeft--;
                        }

                        this.hudDirty = true;

                        if (livesLeft <= 0)
                        {
                            gameState = 2;
                            inputLockUntil = (gameTime + 1500L);
                            this.updating=false;
                            return true;
                        }

                        inputLockUntil = (gameTime + 1000L);
                    }
                    else
                    {
                        if (gameTime > nextDamageTime[0])
                        {
                            enemyHealth[0]--;
                            nextDamageTime[0] = (gameTime + 100L);
                        }
                    }
                }

                if (this.heroMode == 8)
                {
                    this.enemyHealth[0] = 0;
                }

                // Movement
                if (lastKey != 0)
                {
                    onInput(lastKey, gameDelta);
                } else
                {
                    if (enemySpeed[0] > 0)
                    {
                        enemySpeed[0] -= 550 * gameDelta / 1000;
                        if (enemySpeed[0] < 0)
                        {
                            enemySpeed[0] = 0;
                        }
                    }
                }

                // Cap speed
                if (this.enemySpeed[0] > maxSpeed) this.enemySpeed[0] = maxSpeed;

                // Update position
                boolean atEdge = false;

                if (this.heroMode != 8)
                {
                    this.enemyPos[0][0]+=this.smoothX(this.enemyVel[0][0] * gameDelta / 1000);
                    this.enemyPos[0][1]+=this.smoothY(this.enemyVel[0][1] * gameDelta / 1000);
                    this.enemyPos[0][0]+=this.smoothX(this.enemyVel[0][0] * gameDelta / 1000);
                    this.enemyPos[0][1]+=this.smoothY(this.enemyVel[0][1] * gameDelta / 1000);
                    
                    
                    if (this.enemyPos[0][1] < 1267)
                    {
                        this.enemyPos[0][1] = 1267;
                        atEdge = true;
                    }
                    else

                    if (this.enemyPos[0][1] > (this.mapRows * 1000 - 1267))
                    {

                        this.enemyPos[0][1] = ((this.mapRows * 1000 - 1267));
                        atEdge = true;
                    }

                    if (this.enemyPos[0][0] < 1033)
                    {
                        this.enemyPos[0][0] = 1033;
                        atEdge = true;
                    }
                    else

                    if (this.enemyPos[0][0] > (this.mapCols * 1000 - 1033))
                    {

                        this.enemyPos[0][0] = ((this.mapCols * 1000 - 1033));
                        atEdge = true;
                    }

                    // Stop at the map edge
                    if (atEdge) this.enemySpeed[0] = 0;
                }
                // Calculate velocity
                this.computeVelocity(enemySpeed[0], enemyDir[0], enemyVel[0]);
                dir = enemyDir[0];

                if (enemyNextShot[0] < gameTime && this.enemySpeed[0] > 10)
                {
                    spawnEffect(this.enemyPos[0][0]+dirOffsets[dir][0][0], this.enemyPos[0][1]+dirOffsets[dir][0][1]
                            , ((this.enemySpeed[0]+200)*5 / maxSpeed));
                    enemyNextShot[0] = (gameTime + 300L);
                }

                if (this.fullDetail)
                {
                    // Waypoints 0 and 1 follow the Hero
                    int x1 = this.enemyPos[0][0]+inputDelta[0]*900/100;
                    int y1 = this.enemyPos[0][1]+inputDelta[1]*900/100;

                    this.waypointPos[0][0] = x1;
                    this.waypointPos[0][1] = y1;

                    this.waypointBounds[0][0] = y1-500;
                    this.waypointBounds[0][1] = y1+500;
                    this.waypointBounds[0][2] = x1-500;
                    this.waypointBounds[0][3] = x1+500;

                    x1 = this.enemyPos[0][0];
                    y1 = this.enemyPos[0][1];

                    this.waypointPos[1][0] = x1;
                    this.waypointPos[1][1] = y1;

                    this.waypointBounds[1][0] = y1-480;
                    this.waypointBounds[1][1] = y1+480;
                    this.waypointBounds[1][2] = x1-480;
                    this.waypointBounds[1][3] = x1+480;
                }

                // <editor-fold defaultstate="collapsed" desc="Collision Handling">
                // Rand for AI
                int aiRand = Math.abs(Main.random.nextInt()) % 10;

                for (int objectId = 1; objectId < 50; objectId++)
                {
                    if (enemyActive[objectId] != 1) continue;
                    dir = enemyDir[objectId];
                    switch (enemyType[objectId])
                    {
                        case 1:
                        case 15:
                            if (enemyHealth[objectId] <= 0)
                            {
                                if (enemyHealth[objectId] < -4)
                                {
                                    this.enemyActive[objectId] = 0;
                                    this.killCount++;
                                    this.moneyCount += 1500;
                                    if (enemyType[objectId] == 1)
                                    {
                                        type1Count--;

                                        this.spawnEnemy((byte)14, enemyPos[objectId][0], enemyPos[objectId][1], true);
                                    }

                                    this.hudDirty = true;
                                    continue;
                                }

                                if (gameTime > nextDamageTime[objectId])
                                {
                                    enemyHealth[objectId]--;
                                    nextDamageTime[objectId] = (gameTime + 100L);

                                    switch (enemyHealth[objectId])
                                    {
                                        case -4:
                                            spawnEnemy((byte) 11, enemyPos[objectId][0] - 270,  enemyPos[objectId][1] + 180, false);
                                            break;

                                        case -2:
                                            spawnEnemy((byte) 11, enemyPos[objectId][0] + 250,  enemyPos[objectId][1] + 140, false);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                continue;
                            }
                            
                            if (enemyType[objectId] == 15)
                            {
                                if (rectsOverlapOffset(enemyPos[0], enemyBounds[0], enemyPos[objectId], enemyBounds[objectId]) && this.blinkDone && this.enemyHealth[0] > 0)
                                {
                                    this.hudDirty = true;
                                    this.enemyHealth[0] = 0;

                                    this.enemyHealth[objectId] = 0;
                                    enemyAggro[objectId] = false;
                                }
                            }
                            else
                            {
                                if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]) && this.blinkDone && this.enemyHealth[0] > 0)
                                {
                                    this.hudDirty = true;
                                    this.enemyHealth[0] = 0;

                                    this.enemyHealth[objectId] = 0;
                                    enemyAggro[objectId] = false;
                                }
                            }

                            if (this.fullDetail)
                            {
                                if (enemyAggro[objectId] && gameTime > nextDamageTime[objectId])
                                {
                                    int x = this.enemyPos[objectId][0]+1000*(this.dirOffsets[dir][2][0]+this.dirOffsets[dir][6][0])/64;
                                    int y = this.enemyPos[objectId][1]+1000*(-5+this.dirOffsets[dir][2][1]+this.dirOffsets[dir][6][1])/64;
                                    nextDamageTime[objectId] = (gameTime+3500L);
                                    int index = spawnProjectile((byte) 103, enemyDir[objectId], x, y, (byte)0, 3000, 1200);
                                    if (index != -1)
                                    {
                                        animFrame[objectId] = 4;
                                        animTime[objectId] = gameTime;
                                    }
                                }

                                if (this.withinRadius(this.enemyPos[0], this.enemyPos[objectId], 2000))
                                {
                                    this.steerToward(objectId, this.enemyPos[0], 500);
                                    continue;
                                }
                                enemyAggro[objectId] = false;
                            }

                            continue;

                        case 2:
                            if (enemyHealth[objectId] <= 0)
                            {
                                // A weak tank's destruction counts toward the pickup sequence
                                // through dropPickup.
                                if (enemyHealth[objectId] < -4)
                                {
                                    // This tank has exploded
                                    this.enemyActive[objectId] = 0;
                                    this.type2Count--;
                                    this.deathCount++;
                                    this.hudDirty = true;
                                    this.dropPickup(enemyPos[objectId][0], enemyPos[objectId][1]);
                                    continue;
                                }

                                if (gameTime > nextDamageTime[objectId])
                                {
                                    enemyHealth[objectId]--;
                                    nextDamageTime[objectId] = (gameTime + 100L);
                                }
                                continue;
                            }

                            computeVelocity(enemySpeed[objectId], enemyDir[objectId], enemyVel[objectId]);

                            this.enemyPos[objectId][0] += (this.enemyVel[objectId][0] * gameDelta / 1000);
                            this.enemyPos[objectId][1] += (this.enemyVel[objectId][1] * gameDelta / 1000);

                            boolean hitEdge = false;
                            // Are we outside of the map?
                            if (enemyPos[objectId][0] < 1033)
                            {
                                enemyPos[objectId][0] = 1033;
                                hitEdge = true;
                            }
                            else

                            if (enemyPos[objectId][0] > (this.mapCols * 1000 - 1033))
                            {
                                enemyPos[objectId][0] = ((this.mapCols * 1000 - 1033));
                                hitEdge = true;
                            }

                            if (enemyPos[objectId][1] < 1267)
                            {
                                enemyPos[objectId][1] = 1267;
                                hitEdge = true;
                            }
                            else

                            if (enemyPos[objectId][1] > (this.mapRows * 1000 - 1267))
                            {
                                enemyPos[objectId][1] = ((this.mapRows * 1000 - 1267));
                                hitEdge = true;
                            }

                            if (hitEdge)
                            {
                                // Turn back to the centre of the map
                                this.steerToward(objectId, this.mapCentre, 200);
                            }


                            if (rectsOverlapOffset(enemyPos[0], enemyBounds[0], enemyPos[objectId], enemyBounds[objectId]) && this.blinkDone && this.enemyHealth[0] > 0)
                            {
                                this.enemyHealth[objectId] = 0;
                                this.enemySpeed[0] = (this.enemySpeed[0] * 6 / 10);
                                
                                enemyHealth[0]-=4;

                                if (enemyHealth[0] <= 0)
                                {
                                    enemyHealth[0] = 0;
                                }
                            }


                            if (rectsOverlap(enemyPos[objectId], enemyBounds[objectId], waypointBounds[1]))
                            {
                                this.enemyHealth[objectId] = 0;
                            }

                            boolean avoidingWaypoint = false;

                            // Check if going to hit a waypoint
                            int testIndex = 0;
                            while (testIndex < this.waypointCount)
                            {
                                if (rectsOverlap(this.enemyPos[objectId], this.enemyBounds[objectId], waypointBounds[testIndex]))
                                {
                                    // Steer away from the waypoint
                                    this.steerTarget[0] = (2*this.enemyPos[objectId][0]-waypointPos[testIndex][0]);
                                    this.steerTarget[1] = (2*this.enemyPos[objectId][1]-waypointPos[testIndex][1]);

                                    steerToward(objectId, this.steerTarget, 700);
                                    this.enemySpeed[objectId] = 250;
                                    avoidingWaypoint = true;
                                    break;
                                }

                                testIndex++;
                            }

                            if (!hitEdge && !avoidingWaypoint)
                            {
                                // Chase the Hero when close
                                if (this.withinRadius(this.enemyPos[0], this.enemyPos[objectId], 3000))
                                {
                                    steerToward(objectId, this.enemyPos[0], 150);
                                    this.enemySpeed[objectId] = 250;

                                    if (this.enemyAggro[objectId] && gameTime>nextDamageTime[objectId] && this.withinRadius(this.enemyPos[0], this.enemyPos[objectId], 1500))
                                    {
                                        enemySpeed[objectId] = 100;
                                        nextDamageTime[objectId]=(gameTime+850L);

                                        int x=this.enemyPos[objectId][0]+1000*this.dirOffsets[dir][8][0]/64;
                                        int y=this.enemyPos[objectId][1]+1000*(-5+this.dirOffsets[dir][8][1])/64;

                                        x+=(this.enemyVel[objectId][0]/5);
                                        y+=(this.enemyVel[objectId][1]/5);
                                        this.spawnProjectile((byte)102, this.enemyDir[objectId], x, y, (byte)0, 1900, 2000);
                                    }

                                    continue;
                                }
                                
                                if (aiRand < 7)
                                {
                                    steerToward(objectId, this.enemyPos[0], 150);
                                    this.enemySpeed[objectId] = 250;
                                    continue;
                                }

                                // Return to home base
                                steerToward(objectId, this.homePos, 1000+aiRand*100);
                                this.enemySpeed[objectId] = 100;
                            }

                            continue;

                        case 3:
                            if (enemyHealth[objectId] <= 0)
                            {
                                if (enemyHealth[objectId] < -4)
                                {
                                    this.enemyActive[objectId] = 0;
                                    this.spawnEnemy((byte)14, enemyPos[objectId][0], enemyPos[objectId][1], true);

                                    this.type3Count--;
                                    this.lostCount++;
                                    continue;
                                }

                                if (gameTime > nextDamageTime[objectId])
                                {
                                    enemyHealth[objectId]--;
                                    nextDamageTime[objectId] = (gameTime + 100L);

                                    switch (enemyHealth[objectId])
                                    {
                                        case -4:
                                            spawnEnemy((byte) 11, enemyPos[objectId][0] - 250,  enemyPos[objectId][1] + 180, false);
                                            break;

                                        case -2:
                                            spawnEnemy((byte) 11, enemyPos[objectId][0] + 220,  enemyPos[objectId][1] + 140, false);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                continue;
                            }

                            if (enemyHealth[0] > 0 && this.blinkDone)
                            {
                                if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                                {
                                    this.enemyHealth[objectId] = 0;

                                    this.enemyHealth[0] -= 50;
                                    this.hudDirty = true;
                                    if (enemyHealth[0] < 0) enemyHealth[0] = 0;
                                    continue;
                                }

                                // Periodically produce weak tanks
                                if (this.fullDetail && gameTime > enemyTimer[objectId])
                                {
                                    if (type2Count < 10 && this.ammoCount >= 0)
                                    {
                                        this.spawnEnemy((byte)2, enemyPos[objectId][0], enemyPos[objectId][1], false);
                                        this.ammoCount--;
                                    }

                                    enemyTimer[objectId]=(gameTime + 3000L);
                                }
                            }
                            continue;

                        case 4:
                            if (enemyHealth[0] > 0 && rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]) && this.blinkDone)
                            {
                                this.hudDirty = true;
                                this.enemyHealth[0] = 0;
                            }
                            continue;

                        // Boss
                        case 5:
                            if (enemyHealth[objectId] <= 0)
                            {
                                if (enemyHealth[objectId] < -7)
                                {
                                    this.enemyActive[objectId] = 0;
                                    this.moneyCount += 15000;
                                    this.spawnEnemy((byte)14, enemyPos[objectId][0], enemyPos[objectId][1], true);
                                    this.hudDirty = true;
                                    continue;
                                }
                                
                                if (gameTime > nextDamageTime[objectId])
                                {
                                    enemyHealth[objectId]--;
                                    nextDamageTime[objectId] = (gameTime + 100L);

                                    switch (enemyHealth[objectId])
                                    {
                                        case -8:
                                            this.spawnEnemy((byte)14, enemyPos[objectId][0] + 200,  enemyPos[objectId][1] + 700, true);

                                        case -7:
                                            this.spawnEnemy((byte)14, enemyPos[objectId][0] - 600,  enemyPos[objectId][1] - 400, true);
                                            break;

                                        case -6:
                                            break;

                                        case -5:
                                            this.spawnEnemy((byte) 11, enemyPos[objectId][0] - 400,  enemyPos[objectId][1] - 500, false);
                                            continue;

                                        case -4:
                                            this.spawnEnemy((byte) 11, enemyPos[objectId][0] - 270,  enemyPos[objectId][1] + 180, false);
                                            continue;

                                        case -3:
                                            this.spawnEnemy((byte) 11, enemyPos[objectId][0] + 600,  enemyPos[objectId][1] + 400, false);
                                            continue;

                                        case -2:
                                            this.spawnEnemy((byte) 11, enemyPos[objectId][0] + 250,  enemyPos[objectId][1] + 140, false);
                                            continue;

                                        case -1:
                                            // Remove the turrets
                                            int i = 0;

                                            while (i < 3)
                                            {
                                                if (enemyActive[this.turretSlots[i]] == 1 && enemyType[this.turretSlots[i]] == 15)
                                                {
                                                    this.enemyHealth[this.turretSlots[i]] = 0;
                                                    this.enemyActive[this.turretSlots[i]] = 0;
                                                }
                                                i++;
                                            }

                                            this.spawnEnemy((byte) 11, enemyPos[objectId][0] - 600,  enemyPos[objectId][1] - 200, false);
                                            continue;

                                        default:
                                            continue;
                                    }

                                    this.spawnEnemy((byte) 11, enemyPos[objectId][0] + 300,  enemyPos[objectId][1] + 500, false);
                                    this.spawnEnemy((byte) 14, enemyPos[objectId][0] + 500,  enemyPos[objectId][1] + 600, true);
                                }
                                continue;
                            }

                            this.enemyPos[objectId][0] += this.enemyVel[objectId][0] * gameDelta / 1000;
                            this.enemyPos[objectId][1] += this.enemyVel[objectId][1] * gameDelta / 1000;

                            boolean bossHitEdge = false;

                            // Keep inside the map
                            if (enemyPos[objectId][0] < 1033)
                            {
                                enemyPos[objectId][0] = 1033;
                                bossHitEdge = true;
                            }
                            else

                            if (enemyPos[objectId][0] > (this.mapCols * 1000 - 1033))
                            {
                                enemyPos[objectId][0] = ((this.mapCols * 1000 - 1033));
                                bossHitEdge = true;
                            }

                            if (enemyPos[objectId][1] < 1267)
                            {
                                enemyPos[objectId][1] = 1267;
                                bossHitEdge = true;
                            }
                            else

                            if (enemyPos[objectId][1] > (this.mapRows * 1000 - 1267))
                            {
                                enemyPos[objectId][1] = ((this.mapRows * 1000 - 1267));
                                bossHitEdge = true;
                            }

                            // Turrets follow the damaged boss
                            if (this.enemyHealth[objectId] < 650)
                            {
                                if (this.enemyType[this.turretSlots[0]] == 15)
                                {
                                    this.enemyPos[turretSlots[0]][0] = (this.enemyPos[objectId][0]+350);
                                    this.enemyPos[turretSlots[0]][1] = (this.enemyPos[objectId][1]-320);
                                }

                                if (this.enemyType[this.turretSlots[1]] == 15)
                                {
                                    this.enemyPos[turretSlots[1]][0] = (this.enemyPos[objectId][0]+170);
                                    this.enemyPos[turretSlots[1]][1] = (this.enemyPos[objectId][1]-100);
                                }

                                if (this.enemyType[this.turretSlots[2]] == 15)
                                {
                                    this.enemyPos[turretSlots[2]][0] = (this.enemyPos[objectId][0]-100);
                                    this.enemyPos[turretSlots[2]][1] = (this.enemyPos[objectId][1]+100);
                                }
                            }

                            int[] ramPivotA ={this.enemyPos[objectId][0]-150, this.enemyPos[objectId][1]+50};
                            int[] ramPivotB ={this.enemyPos[objectId][0]+100, this.enemyPos[objectId][1]+180};

                            // Boss rams the Hero
                            if ((rectsOverlapOffset(enemyPos[0], enemyBounds[0], ramPivotA, enemyBounds[objectId]) ||
                                rectsOverlapOffset(enemyPos[0], enemyBounds[0], ramPivotB, enemyBounds[objectId])) && this.blinkDone && this.enemyHealth[0] > 0)
                            {
                                this.enemyHealth[objectId] -= this.enemyHealth[0];
                                if (enemyHealth[objectId] < 0) enemyHealth[objectId] = 0;
                                // Destroy Hero
                                this.enemyHealth[0] = 0;
                                if (enemyHealth[0] < 0) enemyHealth[0] = 0;
                            }

                            // Boss reached the Hero waypoint - defeat
                            if (rectsOverlap(enemyPos[objectId], enemyBounds[objectId], waypointBounds[1]) && enemySpeed[objectId] != 0)
                            {
                                this.loadStage(16);
                                enemyVel[objectId][0] = 0;
                                enemyVel[objectId][1] = 0;

                                enemySpeed[objectId] = 0;
                            }

                            continue;

                        case 6:
                            if (gameTime > enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                continue;
                            }
                            if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                            {
                                this.enemyActive[objectId] = 0;
                                this.moneyCount += 200;
                                this.hudDirty = true;
                            }
                            continue;

                        case 7:
                            if (gameTime > enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                continue;
                            }
                            if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                            {
                                this.enemyActive[objectId] = 0;
                                this.hudDirty = true;

                                Main.midlet.showBanner(Main.armorText, this.bannerPriority, 1000L);
                                // Add armor protection
                                if (shieldLevel<2) shieldLevel++;
                            }
                            continue;

                        case 8:
                            if (gameTime > enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                continue;
                            }
                            if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                            {
                                this.enemyActive[objectId] = 0;
                                Main.midlet.showBanner(Main.powerText, this.bannerPriority, 1000L);
                                // Add power
                                if (powerLevel<2) powerLevel++;
                            }
                            continue;

                        case 9:
                            if (gameTime > enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                continue;
                            }
                            if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                            {
                                Main.midlet.showBanner(Main.repairText, this.bannerPriority, 1000L);
                                this.enemyActive[objectId] = 0;
                                this.enemyHealth[0] = 100;
                                this.hudDirty = true;
                            }
                            continue;

                        case 10:
                            if (gameTime > enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                continue;
                            }
                            if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                            {
                                this.enemyActive[objectId] = 0;
                                Main.midlet.showBanner(Main.extraLifeText, this.bannerPriority, 1000L);
                                livesLeft++;
                                this.hudDirty = true;
                            }
                            continue;

                        // Wreck
                        case 11:
                            if (enemyHealth[objectId] <= 0)
                            {
                                if (enemyHealth[objectId] < -4)
                                {
                                    this.enemyActive[objectId] = 0;
                                    continue;
                                }

                                if (gameTime > nextDamageTime[objectId])
                                {
                                    enemyHealth[objectId]--;
                                	nextDamageTime[objectId] = (gameTime + 100L);
                                }
                            }
                            continue;

                        // Landing platform
                        case 12:
                            break;

                        // Floating message
                        case 13:
                            this.enemyPos[objectId][0] += this.enemyVel[objectId][0] * gameDelta / 1000;
                            this.enemyPos[objectId][1] += this.enemyVel[objectId][1] * gameDelta / 1000;

                            if (gameTime > this.enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                this.enemyText[objectId]=null;
                            }
                            break;

                        case 14:
                            if (gameTime > enemyTimer[objectId])
                            {
                                this.enemyActive[objectId] = 0;
                                continue;
                            }
                            if (rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]))
                            {
                                Main.midlet.showBanner(Main.bonusText, this.bannerPriority, 1000L);
                                this.enemyActive[objectId] = 0;
                                this.moneyCount += 1000;
                                this.hudDirty = true;
                            }
                            continue;

                        case 16:
                            if (this.enemyHealth[0] > 0 && rectsOverlap(this.enemyPos[0], this.enemyBounds[0], enemyBounds[objectId]) && this.blinkDone)
                            {
                                this.enemyActive[objectId] = 0;
                                this.type16Count--;
                                this.hudDirty = true;
                            }
                            continue;

                        case 17:
                            if (this.enemyHealth[0] > 0 && rectsOverlap(this.enemyPos[0], this.enemyBounds[0], enemyBounds[objectId]) && this.blinkDone)
                            {
                                this.enemyActive[objectId] = 0;
                                this.type17Count--;
                                this.hudDirty = true;
                            }
                            continue;

                        default:
                            continue;
                    }

                    // Slow the Hero down over platforms and messages
                    if (fullDetail && rectsOverlap(enemyPos[0], enemyBounds[0], enemyBounds[objectId]) && enemySpeed[0] > 50)
                    {
                        enemySpeed[0] = 50;
                    }
                }
                

                for (int i = 0; i < 20; i++)
                {
                    switch (this.projState[i])
                    {
                        case 1:
                            projState[i] = 2;
                            break;

                        case 2:
                            projState[i] = 3;
                            break;

                        case 3:
                            projState[i] = 4;
                            break;

                        case 5:
                            // Projectile is live
                            int currDist = (int) ((gameTime - projSpawnTime[i]) * this.projSpeed[i] / 1000L);
                            int prevDist = (int) ((lastFrameTime - projSpawnTime[i]) * this.projSpeed[i] / 1000L);

                            if (prevDist < 0) prevDist = currDist;

                            if (currDist > projRange[i]) // Range exceeded
                            {
                                this.projState[i] = 4;
                                break;
                            }

                            // Step along the path travelled since the last frame
                            for (int dist = prevDist; dist < currDist && projState[i] == 5; dist += 450)
                            {
                                this.projPos[i][0] = this.projStart[i][0] + dist * this.projVel[i][0] / 1000;
                                this.projPos[i][1] = this.projStart[i][1] + dist * this.projVel[i][1] / 1000;

                                if (this.projPos[i][1] < 0) this.projPos[i][1] = this.projPos[i][1]+this.mapRows*1000;

                                if (this.projPos[i][1] > this.mapRows*1000) this.projPos[i][1] = this.projPos[i][1]-this.mapRows*1000;

                                if (this.projPos[i][0] < 0) this.projPos[i][0] = this.projPos[i][0]+this.mapCols*1000;

                                if (this.projPos[i][0] > this.mapCols*1000) this.projPos[i][0]=this.projPos[i][0]-this.mapCols*1000;

                                for (int j = 5; j > 0; j--)
                                {
                                    this.projTrail[i][j][0]=this.projTrail[i][j-1][0];
                                    this.projTrail[i][j][1]=this.projTrail[i][j-1][1];
                                }

                                this.projTrail[i][0][0]=this.projPos[i][0];
                                this.projTrail[i][0][1]=this.projPos[i][1];

                                if (this.projFromHero[i] != 1) // Enemy projectile - it can hit the Hero
                                {
                                    if (this.blinkDone && rectsOverlapOffset(this.enemyPos[0], this.enemyBounds[0], this.projPos[i], this.projHitBox) && this.enemyHealth[0] > 0)
                                    {
                                        this.projState[i] = 1;
                                        switch (this.projKind[i])
                                        {
                                            case 102:
                                                this.enemyHealth[0] -= 8 * (shieldLevel*-200+1000) / 1000;
                                                break;

                                            case 103:
                                                this.enemyHealth[0] -= 55 * (shieldLevel*-200+1000) / 1000;
                                                break;
                                            default:
                                                break;
                                        }

                                        if (this.enemyHealth[0] < 0)
                                        {
                                            this.enemyHealth[0]=0;
                                        }
                                        this.hudDirty = true;
                                    }
                                }
                                else // Hero projectile
                                {
                                    for (int j = 1; j < 50; j++)
                                    {
                                        if (enemyActive[j] != 1 || enemyHealth[j] <= 0) continue;

                                        if (enemyType[j] == 5) // Hit boss
                                        {
                                            int[] hitPivotA ={this.enemyPos[j][0]+150, this.enemyPos[j][1]+50};
                                            int[] hitPivotB ={this.enemyPos[j][0]-100, this.enemyPos[j][1]+180};

                                            if (rectsOverlapOffset(hitPivotA, this.enemyBounds[j], this.projPos[i], this.projHitBox) || rectsOverlapOffset(hitPivotB, this.enemyBounds[j], this.projPos[i], this.projHitBox))
                                            {
                                                this.projState[i] = 1;
                                                int prevHealth = enemyHealth[j];

                                                switch (this.projKind[i])
                                                {
                                                    case 100:
                                                        this.enemyHealth[j] -= 15;
                                                        break;
                                                    case 101:
                                                        this.enemyHealth[j] -= 14;
                                                        break;
                                                    case 102:
                                                        this.enemyHealth[j] -= 8;
                                                        break;
                                                    case 104:
                                                        this.enemyHealth[j] -= 60;
                                                        break;
                                                    case 105:
                                                        this.enemyHealth[j] -= 30;
                                                        break;
                                                    default:
                                                        break;
                                                }

                                                // Boss releases its turrets when damaged
                                                if (this.enemyHealth[j] < 650 && prevHealth >= 650)
                                                {
                                                    turretSlots[0] = this.spawnEnemy((byte) 15, enemyPos[j][0], enemyPos[j][1], false);
                                                    turretSlots[1] = this.spawnEnemy((byte) 15, enemyPos[j][0], enemyPos[j][1], false);
                                                    turretSlots[2] = this.spawnEnemy((byte) 15, enemyPos[j][0], enemyPos[j][1], false);
                                                }

                                                if (this.enemyHealth[j] < 0)
                                                {
                                                    this.enemyHealth[j] = 0;
                                                    nextDamageTime[j] = 0L;
                                                }
                                            }
                                        }
                                        else if (enemyType[j] == 2 && rectsOverlapOffset(enemyPos[j], enemyBounds[j], this.projPos[i], this.projHitBox)
                                                || enemyType[j] == 15 && rectsOverlapOffset(enemyPos[j], enemyBounds[j], this.projPos[i], this.projHitBox)
                                                || enemyType[j] == 1 && rectsOverlap(this.projPos[i], this.projHitBox, enemyBounds[j])
                                                || enemyType[j] == 3 && rectsOverlap(this.projPos[i], this.projHitBox, enemyBounds[j]))
                                        {
                                            this.projState[i] = 1;

                                            switch (this.projKind[i])
                                            {
                                                case 100:
                                                    this.enemyHealth[j] -= 15;
                                                    break;
                                                case 101:
                                                    this.enemyHealth[j] -= 14;
                                                    break;
                                                case 102:
                                                    this.enemyHealth[j] -= 8;
                                                    break;
                                                case 104:
                                                    this.enemyHealth[j] -= 60;
                                                    break;
                                                case 105:
                                                    this.enemyHealth[j] -= 30;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            if (enemyHealth[j] <= 0)
                                            {
                                                enemyHealth[j] = 0;
                                                nextDamageTime[j] = 0L;
                                                this.killsToGo--;

                                                // Every 10 kills restore some health
                                                if (this.killsToGo == 0)
                                                {
                                                    enemyHealth[0]+=33;
                                                    if (enemyHealth[0]>100) enemyHealth[0]=100;
                                                    
                                                    this.hudDirty = true;

                                                    int textSlot=spawnEnemy((byte)13, this.enemyPos[j][0], this.enemyPos[j][1], false);
                                                    if (textSlot!=-1) this.enemyText[textSlot]=Main.killBonusText;

                                                    this.killsToGo = 10;
                                                } else
                                                {
                                                    // Show remaining kills
                                                    int textSlot=spawnEnemy((byte)13, this.enemyPos[j][0], this.enemyPos[j][1], false);
                                                    if (textSlot!=-1) this.enemyText[textSlot]=""+this.killsToGo;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
                // </editor-fold>

                lastFrameTime = gameTime;


                if (moneyCount>999999) this.moneyCount=999999;
                break;

            default:
                break;
        }

        this.updating=false;
        return true;
    }

    public void run()
    {
        while (this.threadRunning)
        {
            try
            {
                Thread.sleep(50L);
                if (this.switchPending && !this.exitRequested)
                {
                    this.switchPending = false;
                    this.threadRunning=false;
                    Main.screenManager.switchTo(this.nextScreen);
                }

                this.updateGame();
                this.repaint();
                this.serviceRepaints();
            }
            catch (Exception e)
            {
                // A step that threw never reached its end, so the next one may run.
                this.updating=false;
            }
        }
    }

    public void onInput(int buttonId, int gameDelta)
    {
        if (gameTime - inputLockUntil < 0L)
        {
            this.pauseRequested=true;
            return;
        }
        
        this.pauseRequested=false;
        int dir = this.enemyDir[0];

        if (this.gameState == 2 && !this.switchPending)
        {
            nextScreen = "Score";
            this.switchPending = true;
            this.started = false;
            this.finalScore = moneyCount;
            this.livesAtEnd = livesLeft;

            // Refresh score
            Main.lastScore=moneyCount;
            Main.lastPlayTime = gameTime-Main.startTime;
            ((ScoreScreen) Main.screenManager.findScreen("Score")).state=0;
            ((MenuScreen) Main.screenManager.findScreen("Menu")).advancedMode=0;
            this.repaint();
            this.serviceRepaints();
        }
        switch (this.heroMode)
        {
            case 8:
                // Respawn the Hero
                if (this.gameState != 2)
                {
                    enemySpeed[0] = 0;
                    enemyDir[0] = 0;
                    heroTurn = 0;
                    // X
                    inputDelta[0] = 0;
                    // Y
                    inputDelta[1] = -100;

                    this.enemyPos[0][0]=heroStartX;
                    this.enemyPos[0][1]=heroStartY;

                    enemyHealth[0] = 100;
                    this.heroRespawned = true;
                    heroMode = 0;

                    this.hudDirty = true;

                    this.blinkEnd = (this.gameTime + 4000L);
                    this.nextBlinkTime = (this.gameTime + 200L);
                    this.blinkDone = false;
                }
                break;
            default:
                if (this.gameState==1)
                {
                    switch (buttonId)
                    {
                        case Canvas.KEY_NUM4:
                        case -61:
                            // Left
                            if (this.enemyDir[0] != 6)
                            {
                                inputDelta[0] = -100;
                                inputDelta[1] = 0;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM6:
                        case -62:
                            // Right
                            if (this.enemyDir[0] != 2)
                            {
                                inputDelta[0] = 100;
                                inputDelta[1] = 0;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM2:
                        case -59:
                            // Up
                            if (this.enemyDir[0] != 0)
                            {
                                inputDelta[0] = 0;
                                inputDelta[1] = -100;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM8:
                        case -60:
                            // Down
                            if (this.enemyDir[0] != 4)
                            {
                                inputDelta[0] = 0;
                                inputDelta[1] = 100;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM3:
                            // Top-Right
                            if (this.enemyDir[0] != 1)
                            {
                                inputDelta[0] = 100;
                                inputDelta[1] = -100;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM9:
                            // Bottom-Right
                            if (this.enemyDir[0] != 3)
                            {
                                inputDelta[0] = 100;
                                inputDelta[1] = +100;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM1:
                            // Top-Left
                            if (this.enemyDir[0] != 7)
                            {
                                inputDelta[0] = -100;
                                inputDelta[1] = -100;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM7:
                            // Bottom-Left
                            if (this.enemyDir[0] != 5)
                            {
                                inputDelta[0] = -100;
                                inputDelta[1] = +100;
                            }
                            else
                            {
                                int inc = (gameDelta >= 0) ? (this.moveAmount*gameDelta/1000):1;
                                enemySpeed[0] += inc;

                                if (this.firePending) this.fireWeapon();
                            }
                            break;
                        case Canvas.KEY_NUM5:
                        case -26:
                            // Fire
                            fireWeapon();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        this.firePending = false;
    }

    private void fireWeapon()
    {
        if (nextFireTime < gameTime)
        {
            nextFireTime = (gameTime+650L+100*this.powerLevel); // fire rate
            int dir = this.enemyDir[0];
            int x = this.enemyPos[0][0]+1000*this.dirOffsets[dir][7][0]/64;
            int y = this.enemyPos[0][1]+1000*(-16+this.dirOffsets[dir][7][1])/64;

            x+=(this.enemyVel[0][0]/5);
            y+=(this.enemyVel[0][1]/5);
            switch (this.powerLevel)
            {
                case 1:
                    this.spawnProjectile((byte) 105, this.enemyDir[0], x, y, (byte)1, 2400, 2400);
                    break;
                case 2:
                    this.spawnProjectile((byte) 104, this.enemyDir[0], x, y, (byte)1, 2600, 2500);
                    break;
                default:
                    this.spawnProjectile((byte) 100, this.enemyDir[0], x, y, (byte)1, 2200, 2300);
                    break;
            }
        }
    }

    private int spawnProjectile(byte type, int dir, int x, int y, byte isHero, int range, int speed)
    {
        int index = 0;
        int dx = 0;
        int dy = 0;

        while (index < 20)
        {
            if (this.projState[index] == 4) break;
            index++;
        }

        if (index == 20) return -1;

        switch (dir)
        {
            case 0: dx = 0; dy=-1000; break;
            case 1: dx = 707; dy=-707; break;
            case 2: dx = 1000; dy=0; break;
            case 3: dx = 707; dy=707; break;
            case 4: dx = 0; dy=1000; break;
            case 5: dx = -707; dy=707; break;
            case 6: dx = -1000; dy=0; break;
            case 7: dx = -707; dy=-707; break;
            default: dx = 0; dy = 0; break;
        }
        
        this.projKind[index] = type;
        this.projVel[index][0] = dx;
        this.projVel[index][1] = dy;
        this.projStart[index][0] = x;
        this.projStart[index][1] = y;

        this.projPos[index][0] = this.projStart[index][0];
        this.projPos[index][1] = this.projStart[index][1];
        this.projFrame[index] = 0;
        this.projNextFrame[index] = 0L;
        this.projState[index] = 5;
        this.projSpawnTime[index] = gameTime;
        this.projFromHero[index] = isHero;

        for (int i = 0; i < 6; i++)
        {
            this.projTrail[index][i][0] = x;
            this.projTrail[index][i][1] = y;
        }

        this.projSpeed[index] = speed;
        this.projRange[index] = range;
        this.projHitCount[index] = 0;

        return index;
    }

    private void computeVelocity(int speed, int dir, int[] velocity)
    {
        switch (dir)
        {
            case 0:
                velocity[0] = 0;
                velocity[1] = -speed;
                break;

            case 1:
                velocity[0] = speed * 1000 / 1414;
                velocity[1] = -velocity[0];
                break;

            case 2:
                velocity[0] = speed;
                velocity[1] = 0;
                break;

            case 3:
                velocity[0] = speed * 1000 / 1414;
                velocity[1] = velocity[0];
                break;

            case 4:
                velocity[0] = 0;
                velocity[1] = speed;
                break;

            case 5:
                velocity[0] = -(speed * 1000) / 1414;
                velocity[1] = -velocity[0];
                break;

            case 6:
                velocity[0] = -speed;
                velocity[1] = 0;
                break;

            case 7:
                velocity[0] = -(speed * 1000) / 1414;
                velocity[1] = velocity[0];
                break;

            default:
                velocity[0] = 0;
                velocity[1] = 0;
                break;
        }
    }

    private int prevIndex(int i)
    {
        if (i>0) return i-1;
        else return 7;
    }

    private int nextIndex(int i)
    {
        if (i<7) return i+1;
        else return 0;
    }

    // <editor-fold defaultstate="collapsed" desc="Input">

    public void keyPressed(int keyCode)
    {
        // Toggle auto fire
        if (keyCode == Canvas.KEY_STAR)
        {
            if (!this.autoFire)
            {
                this.autoFire = true;
            } else
            {
                this.autoFire = false;
            }
            return;
        }

        // From the map screen this soft key opens the menu. started stays true so that show
        // resumes the game.
        if (keyCode==-1 && gameState==3)
        {
            ((MenuScreen) Main.screenManager.findScreen("Menu")).advancedMode=1;
            nextScreen = "Menu";
            this.switchPending = true;
            this.started=true;
            return;
        }
        else
        {
            if ((keyCode==-4 && this.gameState==3) || (keyCode==-1 && this.gameState==4))
            {
                if (this.gameState==4)
                {
                    Main.stopMusic();
                    Main.playMusic(0, -1);
                }
                
                this.pauseStart=System.currentTimeMillis()-this.pauseStart;
                this.pauseOffset+=this.pauseStart;
                this.gameState = this.savedState;
                this.hudDirty = true;
                return;
            }
             else
            {
                if (keyCode==-4 && this.gameState==1)
                {
                    // Show map screen
                    this.pauseStart=System.currentTimeMillis();
                    this.savedState = this.gameState;
                    this.gameState = 3;
                    redrawPending = true;
                    return;
                }
            }

        }

        // Toggle music
        if (keyCode==Canvas.KEY_POUND)
        {
            if (!Main.musicOn)
            {
                Main.musicOn=true;
                Main.playMusic(0,-1);
            }
            else
            {
                Main.stopMusic();
                Main.musicOn=false;
            }
        }

        this.lastKey = keyCode;
        this.firePending = true;
        onInput(keyCode, -1);
    }

    public void keyReleased(int keyCode)
    {
        this.lastKey = 0;
    }

    private boolean maybeShowBanner()
    {
        long elapsed = gameTime - Main.startTime;

        if (heroMode == 8) return false;

        if (elapsed > 12000L && elapsed <=15500L)
        {
            if (bannerKey != Main.tipIntro)
            {
                Main.midlet.showBanner(Main.tipIntro, this.bannerPriority, 3500L);
                this.bannerKey = Main.midlet.currentBanner();
            }
            return true;
        } else {
            if (elapsed > 200000L && elapsed <=203500L && this.powerLevel<1 && this.stage >=2)
            {
                if (bannerKey != Main.tipPowerUp)
                {

                    Main.midlet.showBanner(Main.tipPowerUp, this.bannerPriority, 3500L);
                    this.bannerKey = Main.midlet.currentBanner();
                }
                return true;
            } else {
                if (elapsed > 40000L && elapsed <=43500L)
                {
                    if (bannerKey != Main.tipReminder)
                    {

                        Main.midlet.showBanner(Main.tipReminder, this.bannerPriority, 3500L);
                        this.bannerKey = Main.midlet.currentBanner();
                    }
                    return true;
                } else
                {
                    return false;
                }
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Enemy Generation">

    private int spawnEnemy(byte enemyType, int worldX, int worldY, boolean searchReverse)
    {
        int emptySlot;
        int retVal = -1;

        if (searchReverse)
            for (emptySlot = 49; (emptySlot >= 0) && (this.enemyActive[emptySlot] != 0); emptySlot--) {
            }
        else
            for (emptySlot = 0; (emptySlot < 50) && (this.enemyActive[emptySlot] != 0); emptySlot++) {
            }

        if ((emptySlot >= 50) || emptySlot<0)
        {
            // Out of slots
            return -1;
        }

        this.enemyTimer[emptySlot] = 0L;
        this.animFrame[emptySlot] = 0;
        this.animTime[emptySlot] = 0L;

        switch (enemyType)
        {
            // Hero
            case 0:
                if (type0Count < 1 && emptySlot == 0)
                {
                    type0Count++;
                    this.enemyActive[0] = 1;
                    this.enemyType[0] = 0;
                    this.enemyPos[0][0] = worldX;
                    this.enemyPos[0][1] = worldY;
                    this.enemyHealth[0] = 100;
                    this.enemyDir[0] = 0;
                    this.enemySpeed[0] = 0;

                    this.enemyBounds[0][0] = -187;
                    this.enemyBounds[0][1] = 187;
                    this.enemyBounds[0][2] = -187;
                    this.enemyBounds[0][3] = 187;

                    retVal = 0;
                }
                break;

            case 1:
                if (type1Count < 20)
                {
                    type1Count++;
                    this.enemyActive[emptySlot] = 1;
                    this.enemyType[emptySlot] = enemyType;
                    this.enemyPos[emptySlot][0] = worldX;
                    this.enemyPos[emptySlot][1] = worldY;
                    this.enemyDir[emptySlot] = 0;
                    this.enemySpeed[emptySlot] = 0;
                    this.enemyHealth[emptySlot] = 240;

                    this.enemyBounds[emptySlot][0] = worldY - 312;
                    this.enemyBounds[emptySlot][1] = worldY + 312;
                    this.enemyBounds[emptySlot][2] = worldX - 312;
                    this.enemyBounds[emptySlot][3] = worldX + 312;
                    retVal = emptySlot;
                }
                break;

            // Weak tank
            case 2:
                if (type2Count < 10)
                {
                    type2Count++;

                    this.enemyActive[emptySlot] = 1;
                    this.enemyType[emptySlot] = 2;

                    this.enemyPos[emptySlot][0] = worldX;
                    this.enemyPos[emptySlot][1] = worldY;
                    this.enemyDir[emptySlot] = 0;
                    this.enemySpeed[emptySlot] = 100;
                    this.enemyHealth[emptySlot] = 8;

                    this.enemyBounds[emptySlot][0] = -187;
                    this.enemyBounds[emptySlot][1] = 187;
                    this.enemyBounds[emptySlot][2] = -187;
                    this.enemyBounds[emptySlot][3] = 187;

                    retVal = emptySlot;
                }
                break;

            case 3:
                if (type3Count < 20)
                {
                    this.enemyActive[emptySlot] = 1;
                    this.enemyType[emptySlot] = enemyType;

                    this.enemyPos[emptySlot][0] = worldX;
                    this.enemyPos[emptySlot][1] = worldY;
                    enemyTimer[emptySlot] = (gameTime);
                    this.enemyDir[emptySlot] = 0;
                    this.enemyHealth[emptySlot] = 120;

                    this.enemyBounds[emptySlot][0] = worldY - 312;
                    this.enemyBounds[emptySlot][1] = worldY + 312;
                    this.enemyBounds[emptySlot][2] = worldX - 312;
                    this.enemyBounds[emptySlot][3] = worldX + 312;
                    
                    type3Count++;
                    retVal = emptySlot;
                }
                break;

            case 4:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;

                this.enemyBounds[emptySlot][0] = worldY-720;
                this.enemyBounds[emptySlot][1] = (worldY+720);
                this.enemyBounds[emptySlot][2] = (worldX-720);
                this.enemyBounds[emptySlot][3] = (worldX+720);

                retVal = emptySlot;
                break;

            // Boss
            case 5:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                this.enemyHealth[emptySlot] = 1300;

                this.enemyDir[emptySlot] = 1;
                this.enemySpeed[emptySlot] = 125;
                computeVelocity(this.enemySpeed[emptySlot], this.enemyDir[emptySlot], this.enemyVel[emptySlot]);
                this.enemyBounds[emptySlot][0] = -250;
                this.enemyBounds[emptySlot][1] = 250;
                this.enemyBounds[emptySlot][2] = -234;
                this.enemyBounds[emptySlot][3] = 234;
                retVal = emptySlot;
                break;

            case 6:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                
                enemyTimer[emptySlot] = (gameTime+6000L);
                this.enemyBounds[emptySlot][0] = worldY - 156;
                this.enemyBounds[emptySlot][1] = worldY + 156;
                this.enemyBounds[emptySlot][2] = worldX - 156;
                this.enemyBounds[emptySlot][3] = worldX + 156;

                retVal = emptySlot;
                break;

            case 7:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                enemyTimer[emptySlot] = (gameTime+6000L);

                this.enemyBounds[emptySlot][0] = worldY - 390;
                this.enemyBounds[emptySlot][1] = worldY + 390;
                this.enemyBounds[emptySlot][2] = worldX - 390;
                this.enemyBounds[emptySlot][3] = worldX + 390;
                
                retVal = emptySlot;
                break;

            case 8:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;

                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                enemyTimer[emptySlot] = (gameTime+6000L);

                this.enemyBounds[emptySlot][0] = worldY - 390;
                this.enemyBounds[emptySlot][1] = worldY + 390;
                this.enemyBounds[emptySlot][2] = worldX - 390;
                this.enemyBounds[emptySlot][3] = worldX + 390;

                retVal = emptySlot;
                break;

            case 9:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                enemyTimer[emptySlot] = (gameTime+6000L);

                this.enemyBounds[emptySlot][0] = worldY - 390;
                this.enemyBounds[emptySlot][1] = worldY + 390;
                this.enemyBounds[emptySlot][2] = worldX - 390;
                this.enemyBounds[emptySlot][3] = worldX + 390;

                retVal = emptySlot;
                break;

            case 10:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                enemyTimer[emptySlot] = (gameTime+6000L);

                this.enemyBounds[emptySlot][0] = worldY - 390;
                this.enemyBounds[emptySlot][1] = worldY + 390;
                this.enemyBounds[emptySlot][2] = worldX - 390;
                this.enemyBounds[emptySlot][3] = worldX + 390;

                retVal = emptySlot;
                break;

            // Wreck
            case 11:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = 11;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                this.enemyDir[emptySlot] = 0;
                this.enemySpeed[emptySlot] = 0;
                this.enemyHealth[emptySlot] = 0;
                
                retVal = emptySlot;
                break;

            // Landing platform
            case 12:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;

                retVal = emptySlot;
                break;

            // Floating message
            case 13:
                this.enemyActive[emptySlot] = 1;

                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                this.enemyDir[emptySlot] = 0;
                this.enemySpeed[emptySlot] = 1300;
                this.computeVelocity(this.enemySpeed[emptySlot], this.enemyDir[emptySlot], this.enemyVel[emptySlot]);
                enemyTimer[emptySlot] = (gameTime+3000L);

                // Bounds that never overlap anything
                this.enemyBounds[emptySlot][0] = -10000;
                this.enemyBounds[emptySlot][1] = -20000;
                this.enemyBounds[emptySlot][2] = -20000;
                this.enemyBounds[emptySlot][3] = -10000;
                
                retVal = emptySlot;
                break;

            case 14:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                enemyTimer[emptySlot] = (gameTime+6000L);

                this.enemyBounds[emptySlot][0] = worldY - 156;
                this.enemyBounds[emptySlot][1] = worldY + 156;
                this.enemyBounds[emptySlot][2] = worldX - 156;
                this.enemyBounds[emptySlot][3] = worldX + 156;

                retVal = emptySlot;
                break;

            // Boss turret
            case 15:
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = enemyType;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                this.enemyDir[emptySlot] = 0;
                this.enemySpeed[emptySlot] = 0;
                this.enemyHealth[emptySlot] = 240;

                this.enemyBounds[emptySlot][0] = -312;
                this.enemyBounds[emptySlot][1] = 312;
                this.enemyBounds[emptySlot][2] = -312;
                this.enemyBounds[emptySlot][3] = 312;

                retVal = emptySlot;
                break;

            case 16:
                this.type16Count++;
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = 16;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                this.enemyDir[emptySlot] = 0;
                this.enemySpeed[emptySlot] = 0;
                this.enemyHealth[emptySlot] = 8;

                this.enemyBounds[emptySlot][0] = worldY - 187;
                this.enemyBounds[emptySlot][1] = worldY + 187;
                this.enemyBounds[emptySlot][2] = worldX - 187;
                this.enemyBounds[emptySlot][3] = worldX + 187;

                retVal = emptySlot;
                break;

            case 17:
                this.type17Count++;
                this.enemyActive[emptySlot] = 1;
                this.enemyType[emptySlot] = 17;
                this.enemyPos[emptySlot][0] = worldX;
                this.enemyPos[emptySlot][1] = worldY;
                this.enemyDir[emptySlot] = 0;
                this.enemySpeed[emptySlot] = 0;
                this.enemyHealth[emptySlot] = 8;

                this.enemyBounds[emptySlot][0] = worldY - 187;
                this.enemyBounds[emptySlot][1] = worldY + 187;
                this.enemyBounds[emptySlot][2] = worldX - 187;
                this.enemyBounds[emptySlot][3] = worldX + 187;

                retVal = emptySlot;
                break;

            default:
                break;
        }
        
        return retVal;
    }

    // Drops a pickup where a weak tank was destroyed
    private void dropPickup(int centerX, int centerY)
    {
        switch (this.pickupIndex)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                spawnEnemy((byte) 6, centerX, centerY, true);
                break;
            case 20:
                spawnEnemy((byte) 9, centerX, centerY, true);
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                spawnEnemy((byte) 6, centerX, centerY, true);
                break;
            case 30: // Extra Power
                if (this.powerLevel >= 1 && (this.stage <= 2 || this.powerLevel >= 2))
                {
                    spawnEnemy((byte) 6, centerX, centerY, true);
                    break;
                }
                spawnEnemy((byte) 8, centerX, centerY, true);
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                spawnEnemy((byte)6, centerX, centerY, true);
                break;
            case 40: // Extra Life
                spawnEnemy((byte) 10, centerX, centerY, true);
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                spawnEnemy((byte)6, centerX, centerY, true);
                break;
            case 50: // Extra Armor
                if (this.shieldLevel >= 1 && (this.stage <= 2 || this.shieldLevel >= 2))
                {
                    spawnEnemy((byte) 9, centerX, centerY, true);
                    break;
                }
                spawnEnemy((byte) 7, centerX, centerY, true);
                break;
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                spawnEnemy((byte) 6, centerX, centerY, true);
                break;
            case 60: // Extra Life
                spawnEnemy((byte)10, centerX, centerY, true);
                break;

            default:
                spawnEnemy((byte)6, centerX, centerY, true);
                break;
        }

        this.pickupIndex = (this.pickupIndex + 1) % 62;
    }

    private void clearEnemies()
    {
        this.type3Count = 0;
        this.type2Count = 0;
        this.type1Count = 0;
        this.type0Count = 0;
        this.type16Count = 0;
        this.type17Count = 0;

        for (int objectId = 0; objectId < 50; objectId++)
            this.enemyActive[objectId] = 0;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AI Navigation">
    private int steerToward(int objectId, int[] destination, int timerAdjust)
    {
        // Limit the rate of direction changes
        if (enemyTimer[objectId] > gameTime)
        {
            return 7;
        }

        enemyTimer[objectId] = (gameTime+timerAdjust);

        int destDir = 0;
        int deltaX=destination[0]-this.enemyPos[objectId][0];
        int deltaY=destination[1]-this.enemyPos[objectId][1];

        int turnDir = 0;

        if (deltaX>0)
        {
            int angle=deltaY*1000/deltaX;

            if (angle>0)
            {
                if (angle<500) destDir=2;
                else if (angle>2000) destDir=4;
                else destDir=3;
            }
            else
            {
                if (angle>-500) destDir=2;
                else if (angle<-2000) destDir=0;
                else destDir=1;
            }
        }
        else if (deltaX<0)
        {
            int angle=deltaY*1000/deltaX;

            if (angle>0)
            {
                if (angle<500) destDir=6;
                else if (angle>2000) destDir=0;
                else destDir=7;
            }
            else
            {
                if (angle>-500) destDir=6;
                else if (angle<-2000) destDir=4;
                else destDir=5;
            }
        }
        else if (deltaY>0) destDir=4;
        else destDir=0;


        // Already facing the destination
        if (destDir != enemyDir[objectId])
        {
            enemyAggro[objectId] = false;
        } else
        {
            enemyAggro[objectId] = true;
            return 0;
        }

        // Turn one step the shorter way
        if ((enemyDir[objectId] - destDir + 8) % 8 < 4)
        {
            enemyDir[objectId] = prevIndex(enemyDir[objectId]);
            turnDir = -1;
        }
        else
        {
            enemyDir[objectId] = nextIndex(enemyDir[objectId]);
            turnDir = 1;
        }

        return turnDir;
    }


    private int addWaypoint(int pointX, int pointY, int diameter)
    {
        if (this.waypointCount < 11)
        {
            this.waypointPos[this.waypointCount][0] = pointX;
            this.waypointPos[this.waypointCount][1] = pointY;

            this.waypointBounds[this.waypointCount][0] = pointY-diameter;
            this.waypointBounds[this.waypointCount][1] = pointY+diameter;
            this.waypointBounds[this.waypointCount][2] = pointX-diameter;
            this.waypointBounds[this.waypointCount][3] = pointX+diameter;

            this.waypointCount++;
            return this.waypointCount - 1;
        }

        return -1;
    }

    private void resetWaypoints()
    {
        this.waypointCount = 7;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="MIDlet Lifecycle">
    public void showNotify()
    {
        try
        {
            Main.midlet.startApp();
        }
        catch (Exception e) {}
    }

    public void hideNotify()
    {
        if (this.hideState==1)
        {
            Main.midlet.pauseApp();
            this.hideState=0;
        }
        else
        {
            this.hideState=1;
        }
    }

    // </editor-fold>
}
