import javax.microedition.lcdui.Graphics;

final class Hint
{

    static final int DONE = 0;
    static final int APPEAR = 1;
    static final int HANDLE = 2;
    static final int PAINT = 3;
    static final int INTRO_FIRST = 13;
    static final int INTRO_SAVE = 14;
    static final int INTRO_FULL = 15;
    static final int INTRO_NO_SUIT = 16;
    static final int INITIAL = 17;
    static final int END = 18;
    static final int REVERT = 1;
    static final int ACTIVATE = 2;
    static final int FILL_TANKS = 3;
    static final int MOVE_MAG = 4;
    static final int ACQUIRE = 5;
    static final int FILL_FUEL = 6;
    static final int PLUG_TANK = 8;
    static final int MOVE_TILT = 9;
    static final int CLICK_SUIT = 10;
    static final int USE_BACK_JET = 11;
    static final int USE_FRONT_JET = 12;
    public static SpriteImage sprite;
    private static Animation panel = null;
    private static int state = 0;
    private static String lines[] = null;
    private static BitmapFont font = null;
    private static int elapsed;
    private static int maxScroll;
    private static int scrollStep;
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
        // Scroll is kept in 1/1024 fixed point; it starts one full panel width off-screen
        // (bounds[4] << 10) and rises to 0 as the panel slides in.
        scroll = -(maxScroll = Animation.bounds[4] << 10);
        // The step is the full travel divided by 512, so sliding in or out takes about 512 time
        // units whatever the panel width.
        scrollStep = FixedRandom.divFixed(maxScroll, 512);
        // The text box starts 25 pixels past the panel's visible width, which leaves room for the
        // sprite that paint draws at left - 24.
        left = 25 + maxScroll / 1024;
        right = GameEngine.bufferWidth - 5;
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
        case HANDLE:
            // DONE, APPEAR and HANDLE all play animation 0; only PAINT plays animation 1, and
            // loops it.
            panel.playSequence(DONE, false);
            break;

        case PAINT:
            panel.playSequence(APPEAR, true);
            break;

        default:
            System.out.println((new StringBuffer()).append("Hint.setState() bad state ").append(state).toString());
            break;
        }
    }

    /**
     * Starting a hint resets the slide-in but leaves scroll where it is, so a hint chained from
     * PAINT shows straight away on the next update.
     */
    static void begin(int i, String s, boolean flag)
    {
        kind = i;
        persistent = flag;
        setState(APPEAR);
        lines = null;
        // Lines wrap to the inner text width; the box then grows upward from a fixed bottom 15
        // pixels above the buffer edge.
        lines = TextLayout.wrapText(s, font, textRight - textX);
        int i1 = lines.length * font.getLineHeight();
        bottom = GameEngine.bufferHeight - 15;
        // Text starts one padding above the bottom plus the wrapped text height; the box top sits
        // one more padding above that.
        top = (textY = bottom - padding - i1) - padding;
    }

    static boolean isActive()
    {
        return state != 0;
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

        case PAINT:
            elapsed += i;
            panel.advance(i);
            // A persistent hint needs a key press after at least 500 time units; any other hint
            // closes by itself after 4000.
            if(persistent && elapsed > 500 && KeyHandler.wasPressed(0x1000000) || !persistent && elapsed > 4000)
            {
                // Clearing held keys keeps the press that closed the hint from also reaching the
                // game.
                KeyHandler.heldKeys = 0;
                switch(kind)
                {
                case REVERT:
                    setState(HANDLE);
                    break;

                case ACTIVATE:
                    setState(HANDLE);
                    break;

                case FILL_TANKS:
                    setState(HANDLE);
                    break;

                case MOVE_MAG:
                    setState(HANDLE);
                    break;

                case ACQUIRE:
                    setState(HANDLE);
                    break;

                case FILL_FUEL:
                    setState(HANDLE);
                    break;

                case 7:
                    setState(HANDLE);
                    break;

                case PLUG_TANK:
                    setState(HANDLE);
                    break;

                case MOVE_TILT:
                    setState(HANDLE);
                    break;

                case CLICK_SUIT:
                    setState(HANDLE);
                    break;

                case USE_BACK_JET:
                    setState(HANDLE);
                    break;

                case USE_FRONT_JET:
                    setState(HANDLE);
                    break;

                case INTRO_FIRST:
                    // The first intro hint chains straight into the save hint and never slides out
                    // between the two.
                    begin(INTRO_SAVE, ResourceLoader.loadString(0x21ff018f), true);
                    break;

                case INTRO_SAVE:
                    setState(HANDLE);
                    break;

                case INTRO_FULL:
                    setState(HANDLE);
                    break;

                case INTRO_NO_SUIT:
                    setState(HANDLE);
                    // Closing this hint also sets Career.nextState to 20.
                    Career.nextState = 20;
                    break;

                case INITIAL:
                    setState(HANDLE);
                    break;

                case END:
                    setState(HANDLE);
                    break;
                }
            }
            break;

        case APPEAR:
            // Once scroll passes 0 it is clamped and the hint switches to PAINT, and the display
            // timer starts from zero.
            if((scroll += FixedRandom.mulFixed(scrollStep, i)) > 0)
            {
                scroll = 0;
                elapsed = 0;
                setState(PAINT);
                return;
            }
            break;

        case HANDLE:
            // Sliding out mirrors sliding in; at -maxScroll the text is dropped and the hint goes
            // idle.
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
        if(state == 0)
            return;
        // The panel is drawn at the whole-pixel part of the fixed-point scroll.
        panel.paint(g, scroll / 1024, GameEngine.bufferHeight);
        if(state == 3)
        {
            int i = font.getLineHeight();
            g.setColor(0xffffff);
            g.fillRoundRect(left, top, right - left, bottom - top, padding << 1, padding << 1);
            g.setColor(0x111111);
            g.drawRoundRect(left, top, right - left, bottom - top, padding << 1, padding << 1);
            // The sprite sits 24 pixels left of the box, inside the 25-pixel margin taken in
            // start.
            int j = left -25 + 1;
            panel.computeBounds();
            int k = GameEngine.bufferHeight - (Animation.bounds[5] >> 1) + 7;
            sprite.drawAt(g, j, k);
            int l = textY;
            for(int i1 = 0; i1 < lines.length; i1++)
            {
                font.drawString(g, lines[i1], textX, l, 0);
                l += i;
            }

        }
    }
}
