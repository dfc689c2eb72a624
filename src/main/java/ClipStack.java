/*
 * Saves and restores the Graphics clip rectangle on a shared static stack, and fills or resets the
 * whole area given by GameEngine.bufferWidth and bufferHeight. Each pushClip must be matched by
 * one popClip in reverse order, because the saved entries lie end to end, four ints each.
 */
import javax.microedition.lcdui.Graphics;

/**
 * mainly design to save/restore clip window
 */
public final class ClipStack {
	private static int[] clipStack;
	private static int stackDepth;

	/**
	 * fill the whole screen with a color
	 *
	 * @param graphics
	 * @param color
	 */
	public static void fillBackground(Graphics graphics, int color) {
		
		graphics.setColor(color);
		graphics.fillRect(0, 0, GameEngine.bufferWidth, GameEngine.bufferHeight);
	}


	public static void pushClip(Graphics graphics) {
		clipStack[stackDepth] = graphics.getClipX();
		clipStack[(stackDepth + 1)] = graphics.getClipY();
		clipStack[(stackDepth + 2)] = graphics.getClipWidth();
		clipStack[(stackDepth + 3)] = graphics.getClipHeight();
		stackDepth += 4;
	}

	/**
	 * 
	 * @param graphics
	 */
	public static void popClip(Graphics graphics) {
		stackDepth -= 4;
		graphics.setClip(clipStack[stackDepth],
				clipStack[(stackDepth + 1)], clipStack[(stackDepth + 2)],
				clipStack[(stackDepth + 3)]);
	}

	/**
	 *
	 * @param graphics
	 */
	public static void resetClip(Graphics graphics) {
		graphics.setClip(0, 0, GameEngine.bufferWidth, GameEngine.bufferHeight);
	}

	static {
		// Room for ten saved clips of four ints each; an eleventh nested push runs past the array
		// and throws ArrayIndexOutOfBoundsException.
		clipStack = new int[40];
		stackDepth = 0;
	}
}
