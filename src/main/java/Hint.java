/*
 * Shows one hint at a time: a panel animation slides in from the left, a white rounded box of
 * wrapped text appears beside it, and the panel slides back out. start must run first, because it
 * fixes the slide distance and the box's horizontal layout from the panel's bounds. begin then
 * wraps a message and sets the box's height and the hint kind. update, driven by elapsed time,
 * moves the hint through APPEAR, SHOWN and DISAPPEAR back to DONE, and paint draws what the
 * current state calls for. All state is static and shared by these methods.
 */
import javax.microedition.lcdui.Graphics;

final class Hint
{

    static final int DONE = 0;
    static final int APPEAR = 1;
    static final int DISAPPEAR = 2;
    static final int SHOWN = 3;
    static final int PHOTO_INTRO = 13;
    static final int PHOTO_HOW_TO = 14;
    static final int FREE_SKATE_INTRO = 15;
    static final int THREE_BAILS = 16;
    static final int CROWD_INTRO = 17;
    static final int BALANCE_RECORD = 18;
    static final int DROP_IN = 1;
    static final int BAIL = 2;
    static final int GRIND = 3;
    static final int LIP_TRICK = 4;
    static final int ACQUIRE = 5;
    static final int FILL_FUEL = 6;
    static final int GOALS = 8;
    static final int STEER = 9;
    static final int AIR_TRICK = 10;
    static final int USE_BACK_JET = 11;
    static final int TUTORIAL_DONE = 12;
    public static SpriteImage sprite;
    /**
     * start sets this and stop clears it; setState, update and paint all use it, so begin must not
     * be called between stop and the next start.
     */
    private static Animation panel = null;
    private static int state = 0;
    /**
     * Wrapped text of the current hint; it is null before begin and becomes null again once the
     * hint has slid out to DONE.
     */
    private static String lines[] = null;
    private static BitmapFont font = null;
    /**
     * Time spent in SHOWN, in the units passed to update; it is reset to zero each time SHOWN
     * begins.
     */
    private static int elapsed;
    /**
     * Slide distance in fixed point with 10 fraction bits, which is why paint divides scroll by
     * 1024 to get pixels.
     */
    private static int maxScroll;
    private static int scrollStep;
    /**
     * Ranges from -maxScroll, fully hidden, up to 0, fully slid in.
     */
    private static int scroll;
    private static int kind;
    private static boolean persistent = false;
    private static int left;
    private static int top;
    private static int right;
    private static int bottom;
    private static int textX;
    private static int textY;
    private static int textRight;
    private static int padding;

    static void start(Animation animation)
    {
        font = Anchor.defaultFont;
        panel = animation;
        setState(DONE);
        panel.computeBounds();
        // For example, a bounds[4] of 40 gives a maxScroll of 40960 and a starting scroll of
        // -40960, so the panel is drawn at x -40.
        scroll = -(maxScroll = Animation.bounds[4] << 10);
        // This is the step per unit of time; update scales it by the time passed in, so a slide
        // lasts the same time whatever the frame rate.
        scrollStep = FixedRandom.divFixed(maxScroll, 512);
        // The box starts 25 pixels past the panel's slid-in width; with bounds[4] at 40, left is
        // 65.
        left = 25 + maxScroll / 1024;
        right = GameEngine.bufferWidth - 5;
        // padding is a twenty-fifth of the buffer width, for example 9 when the width is 240. It
        // insets the text and sets the corner arcs.
        padding = GameEngine.bufferWidth / 25;
        textX = left + padding;
        textRight = right - padding;
    }

    static void stop()
    {
        panel = null;
    }

    private static void setState(int i)
    {
        state = i;
        switch(state)
        {
        case DONE:
        case APPEAR:
        case DISAPPEAR:
            // DONE, APPEAR and DISAPPEAR all play animation 0; only SHOWN plays animation 1, and
            // loops it.
            panel.playSequence(0, false);
            break;

        case SHOWN:
            panel.playSequence(1, true);
            break;

        default:
            System.out.println((new StringBuffer()).append("Hint.setState() bad state ").append(state).toString());
            break;
        }
    }

    /**
     * Starting a hint resets the slide-in but leaves scroll where it is, so a hint chained from
     * SHOWN shows straight away on the next update.
     */
    static void begin(int i, String s, boolean flag)
    {
        kind = i;
        persistent = flag;
        setState(APPEAR);
        lines = null;
        // The wrapping width is the inner width of the box, textRight - textX, so start must have
        // run first.
        lines = TextLayout.wrapText(s, font, textRight - textX);
        int i1 = lines.length * font.getLineHeight();
        // The box sits 15 pixels above the bottom and grows upward with the number of lines. With
        // a 320-pixel buffer, three 12-pixel lines and a padding of 9, bottom is 305, textY is 260
        // and top is 251.
        bottom = GameEngine.bufferHeight - 15;
        top = (textY = bottom - padding - i1) - padding;
    }

    static boolean isActive()
    {
        return state != DONE;
    }

    static boolean isPersistent()
    {
        return persistent;
    }

    static void update(int i)
    {
        switch(state)
        {
        case DONE:
            return;

        case SHOWN:
            elapsed += i;
            panel.advance(i);
            // && binds tighter than ||, so a persistent hint waits more than 500 and then closes
            // on the key with mask 0x1000000, while any other hint closes by itself after 4000.
            if(persistent && elapsed > 500 && KeyHandler.wasPressed(0x1000000) || !persistent && elapsed > 4000)
            {
                // Clearing every held key means the press that closed the hint is not seen again
                // as held.
                KeyHandler.heldKeys = 0;
                switch(kind)
                {
                case DROP_IN:
                    setState(DISAPPEAR);
                    break;

                case BAIL:
                    setState(DISAPPEAR);
                    break;

                case GRIND:
                    setState(DISAPPEAR);
                    break;

                case LIP_TRICK:
                    setState(DISAPPEAR);
                    break;

                case ACQUIRE:
                    setState(DISAPPEAR);
                    break;

                case FILL_FUEL:
                    setState(DISAPPEAR);
                    break;

                case 7:
                    setState(DISAPPEAR);
                    break;

                case GOALS:
                    setState(DISAPPEAR);
                    break;

                case STEER:
                    setState(DISAPPEAR);
                    break;

                case AIR_TRICK:
                    setState(DISAPPEAR);
                    break;

                case USE_BACK_JET:
                    setState(DISAPPEAR);
                    break;

                case TUTORIAL_DONE:
                    setState(DISAPPEAR);
                    break;

                case PHOTO_INTRO:
                    // The photo intro chains straight into the how-to-shoot hint and never slides
                    // out between the two.
                    begin(PHOTO_HOW_TO, ResourceLoader.loadString(0x21ff018f), true);
                    break;

                case PHOTO_HOW_TO:
                    setState(DISAPPEAR);
                    break;

                case FREE_SKATE_INTRO:
                    setState(DISAPPEAR);
                    break;

                case THREE_BAILS:
                    setState(DISAPPEAR);
                    // Closing this hint also sets Career.nextState to 20.
                    Career.nextState = 20;
                    break;

                case CROWD_INTRO:
                    setState(DISAPPEAR);
                    break;

                case BALANCE_RECORD:
                    setState(DISAPPEAR);
                    break;
                }
            }
            break;

        case APPEAR:
            // Once scroll passes 0 it is clamped and the hint switches to SHOWN, and the display
            // timer starts from zero.
            if((scroll += FixedRandom.mulFixed(scrollStep, i)) > 0)
            {
                scroll = 0;
                elapsed = 0;
                setState(SHOWN);
                return;
            }
            break;

        case DISAPPEAR:
            // The slide out stops once scroll drops below -maxScroll. It is clamped there so the
            // next APPEAR starts from fully hidden.
            if((scroll -= FixedRandom.mulFixed(scrollStep, i)) < -maxScroll)
            {
                scroll = -maxScroll;
                lines = null;
                setState(DONE);
            }
            break;
        }
    }

    static void paint(Graphics g)
    {
        if(state == DONE)
            return;
        // The panel is painted at its scroll offset in every state except DONE, but the box and
        // the text only appear once the hint is fully SHOWN.
        panel.paint(g, scroll / 1024, GameEngine.bufferHeight);
        if(state == SHOWN)
        {
            int i = font.getLineHeight();
            g.setColor(0xffffff);
            // The same rectangle is filled white and then outlined dark, with corner arcs 2 *
            // padding wide and high.
            g.fillRoundRect(left, top, right - left, bottom - top, padding << 1, padding << 1);
            g.setColor(0x111111);
            g.drawRoundRect(left, top, right - left, bottom - top, padding << 1, padding << 1);
            // This works out to maxScroll / 1024 + 1, one pixel past the panel's slid-in width.
            int j = left -25 + 1;
            // Animation.bounds is static, so it is recomputed here rather than trusted from start.
            panel.computeBounds();
            // The sprite is placed half of bounds[5] up from the bottom edge, then moved down 7
            // pixels.
            int k = GameEngine.bufferHeight - (Animation.bounds[5] >> 1) + 7;
            sprite.drawAt(g, j, k);
            // Lines are drawn downward from textY, each one line height below the last.
            int l = textY;
            for(int i1 = 0; i1 < lines.length; i1++)
            {
                font.drawString(g, lines[i1], textX, l, 0);
                l += i;
            }

        }
    }
}
