import java.util.Vector;

public class ScreenManager {
    public Vector screens;  // vector of screens
    public int currentIndex;  // current screen index

    public ScreenManager() {
        initScreens();
    }

    /**
     * An unknown name throws, unlike findScreen, which returns null.
     */
    public boolean switchTo(String screenName) {
        int index = indexOf(screenName);  // find screen by name
        if (index != -1) {
            return switchToIndex(index);  // switch to screen
        } else {
            throw new RuntimeException();
        }
    }

    public boolean switchToIndex(int screenIndex) {
        Screen newScreen = (Screen) screens.elementAt(screenIndex);  // get screen

        // currentIndex is -1 until the first switch, so nothing is hidden then. The old screen is
        // always hidden before the new one is shown.
        if (currentIndex != -1) {  // if current screen exists
            ((Screen) screens.elementAt(currentIndex)).hide();  // hide current screen
            System.gc();  // request garbage collection
        }

        currentIndex = screenIndex;  // set new current
        newScreen.show();  // show new screen
        return true;
    }

    public Screen findScreen(String screenName) {
        int index = indexOf(screenName);  // find screen by name
        if (index != -1) {
            return (Screen) screens.elementAt(index);  // return screen
        }
        return null;  // not found
    }

    /**
     * Lookup goes by each screen's getTitle(), so the order here does not matter to callers; the
     * splash screen is not part of this list.
     */
    private void initScreens() {
        screens = new Vector(5);

        screens.addElement(new GameCanvas());  // add level screen

        screens.addElement(new MenuScreen());  // add menu screen

        screens.addElement(new HelpScreen());  // add help screen

        screens.addElement(new ScoreScreen());  // add high scores screen
        currentIndex = -1;  // no current screen
    }

    public int indexOf(String screenName) {
        // iterate all screens
        for (int i = 0; i < screens.size(); i++) {
            if (((Screen) screens.elementAt(i)).getTitle().equals(screenName)) {  // if name matches
                return i;  // return index
            }
        }
        return -1;
    }
}
