/*
 * Presses the pound key on the menu, help, score and game screens. Each press must toggle the
 * shared Main.musicOn, stopping both tunes when it goes off and starting tune 0 when it goes on,
 * whichever screen is shown.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicSwitchTest {
    private static boolean playing() {
        return Host.tuneState(0) == Player.STARTED || Host.tuneState(1) == Player.STARTED;
    }

    private static void switchesOff() {
        Host.press(Host.POUND);
        assertFalse(Main.musicOn);
        assertFalse(playing());
    }

    private static void switchesOn() {
        Host.press(Host.POUND);
        assertTrue(Main.musicOn);
        assertEquals(Player.STARTED, Host.tuneState(0));
    }

    @Test
    public void poundSwitchesTheOneMusicSettingOnEveryScreen() {
        MenuScreen menu = Host.start();
        switchesOff();
        switchesOn();

        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.awaitShown(Host.screen("Help"));
        switchesOff();
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);
        // The setting made on help holds on the menu: coming back starts no tune.
        assertFalse(playing());
        switchesOn();

        // The cursor is back on row 0, so two steps down reach the score row.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.awaitShown(Host.screen("Score"));
        switchesOff();
        switchesOn();
        Host.press(Host.SOFT_LEFT);
        Host.awaitShown(menu);

        Host.newGame();
        switchesOff();
        switchesOn();
    }
}
