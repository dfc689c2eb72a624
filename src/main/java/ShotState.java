// ============================================
// HOLDS STATE FOR CURRENT SHOT
// ============================================
final class ShotState {

  /**
   * Framing is scored at startY minus 37.
   */
  int startX;
  int startY;
  TextKey action = null;
  /**
   * When false, the target point can earn a bonus.
   */
  boolean landed;
  int targetX;
  int targetY;
  boolean wipeout = false;
  boolean bigAir = false;

}
