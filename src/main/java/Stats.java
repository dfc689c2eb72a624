/**
 * Per-run counters; Ranking.compare checks them against a goal.
 */
final class Stats
{
  /**
   * Values with an upper limit: 0 time in ms, 1 falls, 2 missed crowd requests, 3 photos taken,
   * 4 obstacle hits.
   */
  int[] records = new int[5];

  /**
   * Values with a lower threshold: 0 score, 1 side tricks, 2 balance tricks, 3 good balances,
   * 4 air tricks and stunts, 5 air tricks, 6 stunts, 7 target hits, 8 big airs, 9 crowd requests
   * met, 10 photo points, 11 combos, 12 photos with a target, 13 tutorial finished.
   */
  int[] counters = new int[14];

  /**
   * Set once the run can gain nothing more; an undecided goal then fails.
   */
  boolean strict = false;
}
