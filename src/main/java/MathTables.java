/**
 * Static fixed-point math functions used by the game.
 */
public class MathTables {

	private static byte[] sinTable = null;

	private static int[] asinTable = null;

	/**
	 * Sine in fixed point representation (shifted by 10)
	 *
	 * @param in angle
	 * @return sine(angle) with some loss of accuracy.
	 */
	public static final int sinFixed(int in) {
		// The input is degrees shifted by 10 bits. The integer degree is folded into 0..90 while
		// the signs are tracked.
		int degrees = in >> 10;
		boolean isNeg = degrees < 0;
		if (isNeg) {
			degrees = -degrees;
		}
		while (degrees >= 360) {
			degrees -= 360;
		}
		boolean isFlip = degrees > 180;
		if (isFlip) {
			degrees = 360 - degrees;
		}
		if (degrees > 90 && degrees <= 180) {
			degrees = 180 - degrees;
		}
		int sine;
		// The multiply by 90 and divide by 90 cancel. Table bytes are unsigned 0..255, and 90
		// degrees maps to 256.
		if ((sine = degrees * 90 / 90) < 90) {
			if (sinTable == null) {
				sinTable = new byte[]{
					0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
			}
			sine = sinTable[sine];
			if (sine < 0) {
				sine += 256;
			}
		} else {
			sine = 256;
		}
		if (isFlip) {
			sine = -sine;
		}
		if (isNeg) {
			sine = -sine;
		}
		// Scales to 1024 per unit; for example, 90 degrees gives 256 << 2 = 1024.
		return sine << 2;
	}

	/**
	 * Arcsine lookup for a value clamped to [-1024, 1024], in degrees.
	 */
	public static final int asinDegrees(int sine) {
		int angle1, angle2, angle3;
		boolean positive = true;
		angle1 = sine < -1024 ? -1024 : (sine > 1024 ? 1024 : sine);
		angle2 = angle1;
		if (angle1 < 0) {
			angle2 = -angle2;
			positive = false;
		}
		if (asinTable == null) {
			asinTable = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
		}
		// Maps 0..1024 onto 50 table steps; for example, 512 * 50 >> 10 = 25, which gives 30
		// degrees.
		angle2 = (angle2 * (asinTable.length - 1)) >> 10;
		angle3 = asinTable[angle2];
		if (!positive) {
			angle3 = -angle3;
		}
		return angle3;
	}

	public static final int isqrt(int input) {
		int i;
		int j;
		int l;
		int i1;
		if (input < 0) {
			// Negative input returns 65535 rather than a root.
			i = 65535;
			return i;
		} else if (input == 0) {
			i = 0;
			return i;
		}

		// Starting from four times the input, the loop finds about 2*sqrt, which is halved below.
		// Inputs near 2^29 or above overflow the shift.
		j = input << 2;
		l = j;
		// Newton iteration until the estimate stops decreasing
		for (; (i1 = (l + j / l) / 2) < l; ) {
			l = i1;
		}
		i = i1 >>> 1;
		return i;
	}

	/**
	 * Returns 2 raised to b; a is not used.
	 */
	public static int powerOfTwo(int a, int b) {
		int result = 1;
		for (int c = 0; c < b; c++) {
			result = result << 1;
		}
		return result;
	}
}
