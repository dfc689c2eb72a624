/**
 * Manages all camera calculations.
 */
final class Camera extends FixedRandom
{
  static int   startX, endX, startY, startZ, endY, endZ, angle, scale, posX, posY, centerX, centerZ, offsetX, depth, viewSize, horizonMargin,
      clampLow, maxHeight;

  static int   range;

  private static int mode;

  private static int overflow;

  /*
   * Table lookup with linear interpolation between table points 1024 apart.
   */
  static int interpolatedSin(int grid)
  {
    int pos, lower, upper;

    // pos is the grid's low 10 bits, its position between two table points 1024 apart.
    pos = grid - (((grid) >> 10) << 10);
    lower = MathTables.sinFixed(grid);
    upper = MathTables.sinFixed(grid + 1024);
    // Interpolates linearly from sinFixed(grid) to sinFixed(grid + 1024) by pos/1024.
    return lower + mulFixed(upper - lower, pos);
  }


  /*
   * Convert a world x location to a screen x position, relative to centerX.
   */
  public static int toScreenX(int r)
  {
    // 27 world units make up one screen pixel, with centerX at the middle of the screen.
    return (r - centerX) / 27 + GameEngine.bufferWidth / 2;
  }

  /*
   * Returns the screen x of world x=0, less offsetX.
   */
  public static int scrollX()
  {
    return toScreenX(0) - offsetX;
  }



  /** Projects a location onto the view's vertical axis. */
  public static int projectY(int dy, int dx)
  {
    int sinGrid, cosGrid, v, t;

    cosGrid = interpolatedSin(angle + 92160);
    sinGrid = interpolatedSin(angle);

    v = mulFixed(dy - posX, sinGrid) + mulFixed(dx - posY, cosGrid);

    sinGrid = interpolatedSin(angle + 92160);
    cosGrid = interpolatedSin(angle);

    t = mulFixed(dy - posX, sinGrid) + mulFixed(posY - dx, cosGrid);

    t = mulFixed(scale, divFixed(v, t));
    return depth - ((t * depth) >> 10) + overflow;
  }


  public static void moveCamera(int y, int x)
  {
    int v, t, u, xLimit;

    // Mode 0 is y > 0, mode 2 is y < 0 with x above maxHeight, and mode 1, which blends start and
    // end by x / maxHeight, is otherwise.
    if (y > 0 || x > maxHeight)
    {
      if (y < 0)
      {
        mode = 2;
      }
      else
      {
        mode = 0;
      }
    }
    else
    {
      mode = 1;
    }

    overflow = 0;

    switch (mode)
    {
      case 0:
      angle = startX;
      posX = startY;

      /*
       * Keep the projected point out of the top and bottom 38% of the view.
       */
      xLimit = (viewSize * 38) / 100;
      // A point projected into the top or bottom 38% moves posY by the amount solveDepth finds
      // needed to bring it back to the edge of that band.
      v = projectY(y, x);
      if (v < xLimit)
      {
        t = (xLimit - v) << 10;
        u = solveDepth(t, y, x);
        posY += u;
      }
      else
      {
        if (v > viewSize - xLimit)
        {
          t = viewSize - xLimit - v;
          t <<= 10;
          u = solveDepth(t, y, x);
          posY += u;
        }
      }

      // If the far edge plus its margin still falls short of the view, the camera height goes back
      // to startZ.
      if (projectY(range, maxHeight) + horizonMargin < viewSize)
      {
        posY = startZ;
      }

      setOverflow(projectY(range, maxHeight), horizonMargin);
      // Mode 0 sets the overflow with horizonMargin and returns, skipping the clampLow call below.
      return;

      /*in between*/
      case 1:
      v = divFixed(x, maxHeight);

      angle = startX + mulFixed(endX - startX, v);
      posX = startY + mulFixed(endY - startY, v);
      posY = startZ + mulFixed(endZ - startZ, v);
      break;

      case 2:
      angle = endX;
      posX = endY;
      posY = slopeOffset(y, x);

      if (projectY(-range, maxHeight) + clampLow < viewSize)
      {
        posY = endZ;
      }
      break;
      default:
      return;
    }

    setOverflow(projectY(-range, maxHeight), clampLow);
  }

  static int slopeOffset(int y, int x)
  {
    int v, t, p;

    p = interpolatedSin(angle + 92160);
    v = interpolatedSin(angle);

    t = divFixed(v, p);
    return mulFixed(y - posX, t) + x;
  }


  private static int solveDepth(int r, int y, int x)
  {
    int m, s, a, b, d, u;

    m = divFixed(1024, scale);
    s = divFixed(-r, scale);
    d = s / depth;

    a = y - posX;
    b = x - posY;

    u = a - mulFixed(m, b);

    return divFixed(mulFixed(u, mulFixed(u, d)),
        mulFixed(mulFixed(m, m), mulFixed(b, d)) - mulFixed(mulFixed(d, m), a) - mulFixed(mulFixed(m, m) + 1024, a));
  }

  /*
   * Sets the overflow correction: the gap left between the projected edge plus its margin and the
   * view size, or zero when there is none.
   */
  private static void setOverflow(int y, int u)
  {
    int t;

    t = y;
    t += u;
    if (t < viewSize)
    {
      overflow = viewSize - t;
    }
    else
    {
      overflow = 0;
    }
  }


  /** Fixed-point x * (y - z) / (y * z + 1). */
  static int blend(int y, int x, int z)
  {
    // Fixed point with 1024 as 1.0, so the +1024 in the denominator stands for +1.
    return divFixed(mulFixed(x, y - z), mulFixed(y, z) + 1024);
  }

  /* Fixed-point rational expression; aa is unused. */
  static int interpolate4(int z, int a, int aa, int sgrid)
  {
    return divFixed(-mulFixed(mulFixed(sgrid, sgrid), mulFixed(a, 6656) + mulFixed(mulFixed(z, a), 4608))
        + mulFixed(sgrid, mulFixed(z, mulFixed(a, 6656)) - mulFixed(z, 4608) - mulFixed(a, 4608) - 6656) + mulFixed(z, 6656) - 4608,
        mulFixed(z - a, 1024 + mulFixed(sgrid, sgrid)));
  }


  /* Solves the fixed-point quadratic k2*t^2 + k1*t + k0 = 0, taking the positive square root; sgrid and s are unused. */
  static int interpolate5(int y, int x, int a, int sgrid, int s)
  {
    int k0, k1, k2;

    k2 = mulFixed(mulFixed(a, 6656) - mulFixed(x, mulFixed(a, 4608)), y - a)
        + mulFixed(mulFixed(a, 6656) + mulFixed(y, mulFixed(a, 4608)), x - a);
    k1 = mulFixed(6656 - mulFixed(a, 4608) - mulFixed(x, mulFixed(a, 6656)) - mulFixed(x, 4608), y - a)
        - mulFixed(mulFixed(y, mulFixed(a, 6656)) - mulFixed(y, 4608) - mulFixed(a, 4608) - 6656, x - a);
    k0 = -mulFixed(4608 + mulFixed(x, 6656), y - a) - mulFixed(mulFixed(y, 6656) - 4608, x - a);

    // The root is shifted left by 5, which matches isqrt returning the root at a smaller
    // fixed-point scale.
    return divFixed(-k1 + (MathTables.isqrt(mulFixed(k1, k1) - 4 * mulFixed(k2, k0)) << 5), k2 << 1);
  }



}
