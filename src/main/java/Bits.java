/**
 * Row masks of the menus: bit i stands for row i.
 */
final class Bits
{
  /**
   * masks[31] is the sign bit, Integer.MIN_VALUE.
   */
  static final int[] masks = new int[32];

  static
  {
    for (int i = 0; i < 32; i++)
    {
      masks[i] = 1 << i;
    }
  }

  /** Returns the mask with the first count rows on. */
  static int encode(int count)
  {
    // Java shifts by count mod 32, so 32 or more returns -1 directly; for example, encode(3) = 7.
    return count >= 32 ? -1 : (1 << count) - 1;
  }

  /** Returns the mask with row i on where flags[i] is set. */
  static int encode(boolean[] flags)
  {
    int mask = 0;
    // Flags past index 31 are ignored.
    for (int i = 0; i < flags.length && i < 32; i++)
    {
      if (flags[i])
      {
        mask |= masks[i];
      }
    }
    return mask;
  }
}
