import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, in this JVM and on its class loader,
 * and presses keys on the shown screen as a player would.
 */
public class Host {
    // Siemens key codes, as the device description delivers them.
    public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;
    public static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, STAR = 42, POUND = 35;

    public interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits for the menu after the splash. */
    public static MenuScreen start() {
        // The system class loader lets the test read the same static Main fields the MIDlet
        // writes. Record stores are kept in memory, not on disk.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "siemens/device.xml", "--rms", "memory", "Main"});
        // screenManager is null until the splash has loaded everything, which may take up to 15 s.
        await(() -> Main.screenManager != null && shown() == Main.screenManager.findScreen("Menu"), 15000);
        return (MenuScreen) Main.screenManager.findScreen("Menu");
    }

    /** Polls until the condition holds; fails after the timeout. */
    public static void await(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so a condition met just at the limit still
        // passes.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + millis + " ms");
            }
            pause(20);
        }
    }

    public static void awaitShown(Object screen) {
        await(() -> shown() == screen, 5000);
    }

    public static Displayable shown() {
        return Main.display == null ? null : Main.display.getCurrent();
    }

    public static Object screen(String name) {
        return Main.screenManager.findScreen(name);
    }

    /** Presses and releases a key on the screen now shown. */
    public static void press(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    public static void hold(int keyCode) {
        call("keyPressed", keyCode);
    }

    public static void release(int keyCode) {
        call("keyReleased", keyCode);
    }

    private static void call(String method, int keyCode) {
        try {
            // Canvas declares the key handlers protected; the call reaches the screen's own.
            Method handler = Canvas.class.getDeclaredMethod(method, int.class);
            handler.setAccessible(true);
            handler.invoke(shown(), keyCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the key until the condition holds, for screens that lock their keys a while. */
    public static void pressUntil(int keyCode, Condition condition) {
        // A fresh press is made every 50 ms until the condition holds or 5 s pass.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            press(keyCode);
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("key " + keyCode + " had no effect in 5000 ms");
            }
            pause(50);
        }
    }

    /** Reads a screen's own state. */
    public static Object field(Object owner, String name) {
        try {
            // Only fields declared by the object's own class are found, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The state of the MIDlet's tune 0 (menu and game) or 1 (stage start and score screen). */
    public static int tuneState(int tune) {
        // The tunes array is private to Main and is read by reflection.
        return ((Player[]) field(Main.midlet, "tunes"))[tune].getState();
    }

    /** Opens a new game from the first menu row and starts play past stage 0's banner. */
    public static GameCanvas newGame() {
        press(FIRE);
        GameCanvas game = (GameCanvas) screen("Level");
        awaitShown(game);
        // SOFT_LEFT closes stage 0's banner and starts play.
        press(SOFT_LEFT);
        return game;
    }

    /** A hit that takes all the hero's health; waits until the hero is destroyed. */
    public static void destroyHero(GameCanvas game) {
        ((short[]) field(game, "enemyHealth"))[0] = 0;
        // Writing the health does not destroy the hero; the game loop does that on its next step.
        await(() -> ((Integer) field(game, "heroMode")) == 8, 5000);
    }

    /** Loses every life, then leaves the end screen for the score screen. */
    public static ScoreScreen endGame(GameCanvas game) {
        // Each pass costs one life and respawns the hero with FIRE. The last loss leaves gameState
        // 2 with no respawn.
        while (game.gameState != 2) {
            destroyHero(game);
            if (game.gameState != 2) {
                pressUntil(FIRE, () -> ((Integer) field(game, "heroMode")) == 0);
            }
        }
        ScoreScreen score = (ScoreScreen) screen("Score");
        // FIRE moves from the end screen to the score screen once the end screen accepts keys.
        pressUntil(FIRE, () -> shown() == score);
        return score;
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
