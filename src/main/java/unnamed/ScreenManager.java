/*
 * Keeps the screen it is handed as the one it shows.
 */
package unnamed;

public class ScreenManager {
    public ScreenView shown;

    public void dispatch(ScreenView screen) {
        shown = screen;
    }
}
