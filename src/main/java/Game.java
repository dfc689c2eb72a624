import javax.microedition.lcdui.Graphics;

public final class Game
extends FixedRandom
{
    private static Animation animation;
    private static int dirStartAnimation;
    private static int dirLoopAnimation;
    private static int dirEndAnimation;
    /** @brief amplitude of the random velocity change */
    private static int predPosY;
    /** @brief velocity */
    private static int velX;
    private static int velY;
    private static int acctimeMs;
    private static int ofsX;
    private static long distance;
    private static int baseDistMs;
    private static int centerX;
    private static int baselineX;
    /** @brief allows claiming points regardless of the elapsed time */
    private static boolean flClaimed = false;
    private static final int stateInit = 0;
    private static final int stateCountdown = 1;
    private static final int stateRun = 2;
    private static final int stateEnd = 3;
    private static int state;
    private static int lastClaimedMs = 0;
    private static long lastShownKm = 0;
    public static int baseAliveMs = 0;

    /** @brief initialize the game */
    public static void init(Animation anim)
    {
        animation = anim;

        //# initialize direction animations
        dirStartAnimation = 1;
        dirLoopAnimation = 2;
        dirEndAnimation = 3;

        //# measure the frame bounds
        animation.playSequence(0);
        animation.computeBounds();
        centerX = Animation.bounds[4] / 2;
        baselineX = Animation.bounds[5];
        // Ratio of baseline to half-width in fixed point, so 1024 means equal.
        baseDistMs = baselineX * 1024 / centerX;
        state = stateInit;
    }

    public static void reset(boolean isStarting)
    {
        velX = 0;
        velY = 0;
        // Set so the next claimPoints call does not wait out the 500 ms gap.
        flClaimed = true;
        if (isStarting) {
            acctimeMs = 0;
            ofsX = 0;
            distance = 0;
            lastClaimedMs = 0;
            lastShownKm = 0;
            state = stateCountdown;
            animation.resetFrame();
            animation.playSequence(dirLoopAnimation);
        } else {
            state = stateEnd;
        }
    }

    public static boolean isEnding()
    {
        switch (state) {
        case stateEnd:
            return true;
        }
        return false;
    }

    public static boolean isActive()
    {
        switch (state) {
        case stateInit:
            return false;
        }
        return true;
    }

    public static void update(int deltaMs)
    {
        switch (state) {
        // stateInit does nothing; the countdown and end states only play their animation before
        // changing state.
        default:
            return;
        case stateCountdown:
            if (animation.isAtEnd()) {
                //# countdown finished --> start
                state = stateRun;
            }
            animation.advance(deltaMs);
            return;
        case stateEnd:
            if (animation.isAtEnd()) {
                state = stateInit;
            }
            animation.advance(deltaMs);
            return;
        case stateRun:
            break;
        }
        //# get the alive time in [ms]
        acctimeMs += deltaMs;

        //# the random change grows with the elapsed time
        predPosY = FixedRandom.mulFixed(801, FixedRandom.divFixed(acctimeMs, 1024));

        //# drift factor shrinks as the x velocity grows
        int drift = FixedRandom.divFixed(
                        FixedRandom.mulFixed(10240, 10240)
                        - FixedRandom.mulFixed(velX, velX),
                        FixedRandom.mulFixed(10240, 10240));

        // Clamped so that a velX beyond the limit cannot add negative progress.
        if (drift < 0) {
            drift = 0;
        }

        //# accumulate offset and distance
        ofsX += FixedRandom.mulFixed(drift, deltaMs);
        distance += FixedRandom.mulFixed(drift, FixedRandom.mulFixed(512, acctimeMs)) * deltaMs;

        //# integrate the velocities
        velX += FixedRandom.mulFixed(velY, deltaMs);
        // velY pushes velX and velX pushes velY back with a positive gain, so the state drifts
        // away unless the player steers; the next line damps velY.
        velY += FixedRandom.mulFixed(FixedRandom.mulFixed(2560, velX), deltaMs);
        velY -= FixedRandom.mulFixed(FixedRandom.mulFixed(512, velY), deltaMs);

        //# add some randomness to the y velocity
        int drop = FixedRandom.nextInt((predPosY << 1) + 1) - predPosY;
        velY += drop;

        //# a key press pushes to the side
        if (KeyHandler.wasPressed(64)) {
            velY -= 10240;
        } else if (KeyHandler.wasPressed(32)) {
            velY += 10240;
        }

        //# a held key pushes continuously
        if (KeyHandler.isPressed(64)) {
            velY -= FixedRandom.mulFixed(51200, deltaMs);
        } else if (KeyHandler.isPressed(32)) {
            velY += FixedRandom.mulFixed(51200, deltaMs);
        }

        //# leaving the allowed x velocity range ends the run
        flClaimed = (velX < -0x2800 || 0x2800 < velX);
        if (!flClaimed) {
            return;
        }

        //# normalize the accumulated offset by the elapsed time
        ofsX = FixedRandom.divFixed(ofsX, acctimeMs);
        state = stateEnd;
        animation.playSequence(dirEndAnimation, false);
    }

    public static int claimPoints()
    {
        //# test if we should set an updated claim alive time
        if ((acctimeMs - lastClaimedMs > 500) || flClaimed) {
            int meters = (int) (distance - lastShownKm);

            //# one point per 4000 units of distance
            int points = 0;
            if ((points = meters / 4000) > 0) {
                //# remember where and when points were last claimed
                lastShownKm = distance;
                lastClaimedMs = acctimeMs;
                return points;
            }
        }

        return 0;
    }

    public static int getScore()
    {
        return (int) (distance / 200000);
    }

    public static int getOffsetX()
    {
        return ofsX;
    }

    public static int getDistance()
    {
        return acctimeMs;
    }

    public static void render(Graphics g, int canvasX, int canvasY, boolean flIsMoving)
    {
        int by = canvasY + baselineX;
        if (flIsMoving) {
            by -= 125;
            // Keeps the drawing no higher than the baseline.
            if (by - baselineX < 0) {
                by = baselineX;
            }
        } else {
            by -= 140;
        }

        switch (state) {
        case stateInit:
            return;
        case stateCountdown:
            animation.paint(g, canvasX, by);
            return;
        case stateRun:
            break;
        case stateEnd:
            animation.paint(g, canvasX, by);
            return;
        default:
            return;
        }
        {{
            //# draw the base frame
            animation.playSequence(0);
            animation.paint(g, canvasX, by);

            //# draw the indicator offset by the x velocity
            int offsPosX = FixedRandom.mulFixed(921, velX) * centerX / 10240;
            // The vertical offset follows sqrt(10^2 - velX^2), keeping the indicator on an arc
            // above the base.
            int offsPosY = FixedRandom.mulFixed(baseDistMs, FixedRandom.mulFixed(921, MathTables.isqrt(FixedRandom.mulFixed(10240, 10240) - FixedRandom.mulFixed(velX, velX)) << 5)) * centerX / 10240;
            animation.playSequence(dirStartAnimation);
            animation.paint(g, canvasX + offsPosX, by - offsPosY);
            TextLayout.buffer.setLength(0);
            TextLayout.buffer.append(getScore());
            TextLayout.drawText(TextLayout.buffer, g, Anchor.font, canvasX, by, 3);
        }}
    }
}
