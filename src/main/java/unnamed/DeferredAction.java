/*
 * Runnable that applies one of three deferred actions to a screen. Kind 0 marks it ready, kind 1
 * lays it out, and any other kind passes it to its manager for dispatch.
 */
package unnamed;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final ScreenView screen;

    public DeferredAction(ScreenView screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.screen.ready = true;
                break;
            case 1:
                this.screen.layout();
                break;
            default:
                ScreenView screen = this.screen;
                // A detached screen is skipped, so the manager only dispatches screens that are
                // still attached.
                if (!screen.detached) {
                    ScreenManager screenManager = screen.manager;
                    // getClass only forces a null check on the manager before dispatch.
                    screenManager.getClass();
                    screenManager.dispatch(screen);
                    break;
                }
                break;
        }
    }
}
