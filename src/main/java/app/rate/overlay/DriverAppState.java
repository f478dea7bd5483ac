package app.rate.overlay;

/**
 * Whether the driver app's window is in front: set by UberAccessibilityService on window changes,
 * read by OverlayTouchListener to hide the menu item that opens the driver app.
 */
public final class DriverAppState {
    /**
     * Starts false, so the open-driver-app item shows until a window change reports otherwise.
     */
    public static boolean inFront;
}
