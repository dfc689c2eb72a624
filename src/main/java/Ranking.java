/**
 * Used for generating the ranking table.
 */
final class Ranking
{
  /**
   * Per-game values compared against Stats.records.
   */
  int[] records;

  /**
   * Per-stat values compared against Stats.counters.
   */
  int[] counters;

  Ranking()
  {
    /*
     * Initialize fields.
     */
    counters = new int[14];
    // Secondary thresholds start at 0, so any non-negative stat meets them.
    for (int i = 0; i < 14; i++)
    {
      this.counters[i] = 0;
    }

    records = new int[5];
    // Primary limits start at the maximum int, which no primary stat can exceed.
    for (int i = 0; i < 5; i++)
    {
      records[i] = Integer.MAX_VALUE;
    }
  }

  /**
   * Determines the ranking of a given set of statistics.
   *
   * @param stats stat to use
   * @return -1 if any primary stat is above this ranking's value, otherwise 1 if
   *         every secondary stat is at least this ranking's value, else 0
   */
  final int compare(Stats stats)
  {
    /*
     * Check primary stats.
     */
    boolean beaten = false;
    // A single primary stat over its limit gives -1, whatever the secondary stats are.
    for (int i = 0; !beaten && i < 5; i++)
    {
      beaten = (beaten || stats.records[i] > records[i]);
    }
    if (beaten)
    {
      return -1;
    }

    /*
     * Check secondary stats.
     */
    boolean tied = true;
    // Every one of the 14 secondary stats has to meet its threshold for 1 to be returned.
    for (int i = 0; tied && i < 14; i++)
    {
      tied = (tied && stats.counters[i] >= counters[i]);
    }
    if (tied)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }
}
