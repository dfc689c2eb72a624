import javax.microedition.lcdui.Graphics;

final
class Particle
{
    private Animation anim = new Animation(12, 0);
    /** @brief position */
    private int posX;
    private int posY;
    private int oldAnim;
    /** @brief pool of five particles */
    private static Particle[] snow = null;
    /** @brief accumulated time in [ms] since the spawning started */
    private static int flipMs = 0;
    /** @brief the number of currently activated particles */
    private static int nblobs = 0;
    /** @brief delay in [ms] between two activations */
    private static int flipDelayMs = 250;

    static void setSequence(int sequence)
    {
        // The pool always has five entries; init must run before any other method.
        for (int i = 0; i < 5; i++) {
            snow[i].anim.playSequence(sequence, false);
            snow[i].anim.finish();
        }
    }

    static void reset()
    {
        flipMs = 0;
        nblobs = 0;
    }

    static void activateAll()
    {
        //# mark all five as used and stop their animations
        flipMs = 0;
        nblobs = 5;

        for (int i = 0; i < 5; i++) {
            snow[i].anim.finish();
        }
    }

    static void advance(int driverRisk, int snowX, int snowY, int driverOldAnim)
    {
        // driverRisk is used both as elapsed time and as the animation step.
        flipMs += driverRisk;

        //# activate another particle every flipDelayMs
        for (int i = nblobs; i < 5; i++) {
            // Particle i is activated once flipMs passes i * 250 ms; with 600 ms elapsed,
            // particles 0 to 2 are active.
            if (flipMs > flipDelayMs * i) {
                snow[i].anim.resetFrame();
                snow[i].posX = snowX;
                snow[i].posY = snowY;
                snow[i].oldAnim = driverOldAnim;
                nblobs++;
            }
        }

        //# advance the animations of the activated particles
        for (int i = 0; i < nblobs; i++) {
            snow[i].anim.advance(driverRisk);
        }
    }

    static void render(Graphics g)
    {
        int x, y;

        //# draw all particles whose animation is still running
        for (int i = 0; i < 5; i++) {
            // Inactive particles are drawn as well if their animation is still running;
            // activateAll and init stop them to hide them.
            if (!snow[i].anim.isAtEnd()) {
                x = Camera.toScreenX(snow[i].oldAnim);
                y = Camera.projectY(snow[i].posX, snow[i].posY);
                snow[i].anim.paint(g, x, y);
            }
        }
    }

    static void release()
    {
        snow = null;
    }

    static void init()
    {
        //# pool objects for the particles
        snow = new Particle[5];
        for (int i = 0; i < 5; i++) {
            snow[i] = new Particle();
        }

        setSequence(0);
        flipMs = 0;
        // Starts with all particles counted as used, so nothing spawns until reset is called.
        nblobs = 5;
    }

    private Particle()
    {}
}
