/*
 * Runs a timed intro as a small state machine held in static fields. Phase 1 blinks the background
 * for about a second, phase 2 plays currentAnimation centred on the buffer, and phase 3 blinks
 * again for a second before reset() returns to phase 1. The phase starts at 0, where update and
 * render do nothing, so reset() must run first and currentAnimation must already be set when it
 * does.
 */
import javax.microedition.lcdui.Graphics;

final class Feature {
    private static int elapsed;
    private static int tint = 0;
    private static int phase;
    static Animation currentAnimation = null;
    static int backgroundColor;

    public static boolean isFinished() {
        return phase == 2;
    }

    public static boolean update(int deltaTime) {
        elapsed += deltaTime;
        switch (phase) {
        case 1:
            if (elapsed > 1000) {
                phase = 2;
                break;
            }
            //falls through to the blinking tint
        case 3:
            if (elapsed > 1000) {
                reset();
                // Returning false tells the caller that the sequence has wrapped back to phase 1.
                return false;
            }
            // Bit 256 of elapsed flips every 256 ms, so the fill alternates between the tint
            // colour and 0.
            if ((elapsed & 256) == 0) {
                tint = 15658734;
            } else {
                tint = 0;
            }
            break;
        case 2:
            if (currentAnimation.isAtEnd()) {
                phase = 3;
            }
            currentAnimation.advance(deltaTime);
            // elapsed stays at zero while the animation plays, so the one-second count in phase 3
            // starts only when the animation has ended.
            elapsed = 0;
            break;
        }
        return true;
    }

    public static void render(Graphics graphics) {
        switch (phase) {
        case 1:
        case 3:
            ClipStack.fillBackground(graphics, tint);
            break;
        case 2:
            ClipStack.fillBackground(graphics, backgroundColor);
            currentAnimation.paint(graphics, GameEngine.bufferWidth / 2, GameEngine.bufferHeight / 2 + 35);
            break;
        }
    }

    public static void reset() {
        elapsed = 0;
        phase = 1;
        currentAnimation.resetFrame();
    }
}
