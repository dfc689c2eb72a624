/*
 * Runs one timed skating session in which a rider moves across a two-sided track, tracked by three
 * values: lateralOffset (the sign picks the front or rear side), verticalOffset (height), and
 * trackPosition (distance along the track). startRace builds the challenge goals, animations,
 * track objects and camera projection from the static difficulty, stageIndex and mode flags.
 * update then advances one step of a state machine, and setState does each state's entry work. The
 * per-frame integration uses fixed-point speeds in which 1024 is one, and it scores tricks through
 * FloatingTextPool and Stats before passing Stats to the Evaluator. paint draws the parallax
 * layers, the rider, track objects and the HUD from the same fields, so update must run before
 * paint for current positions. The constructor fills loadedSections, which unloadSections later
 * walks, and destroy releases the shared subsystems.
 */
import javax.microedition.lcdui.Graphics;

final class RaceScene
  extends FixedRandom
{
  /**
   * Side of the track and distance across it: positive values use frontAnim and negative values
   * use rearAnim. Setting it to ±6656 puts the rider at the top of a side, and states 1 to 3
   * switch on ±4096.
   */
  private int lateralOffset;
  /**
   * Height: 4608 is the lip level at which states 4, 7 and 9 change over, and above 28672 on the
   * front side checkBigAir starts state 11.
   */
  private int verticalOffset;
  /**
   * Kept between 512 and trackLength - 512 by update, which pushes it back with spring forces
   * within 1024 of either end.
   */
  private int trackPosition;
  private int lateralSpeed;
  private int forwardSpeed;
  /**
   * Signed speed along the track, snapped to zero whenever its size falls under 1536.
   */
  private int trackSpeed;
  /**
   * Rider's screen position, written at the end of update and used as the spawn point for floating
   * score text and the trick label.
   */
  private static int cameraX;
  private static int cameraY;
  /**
   * Height-equivalent bonus from tricks and pickups. It feeds the energy gauge and is turned into
   * speed on entry to state 1.
   */
  private int bonusPoints = 0;
  private int state;
  /**
   * Copy of elapsedTime at the last state change, so elapsedTime - stateStartTime is the time
   * spent in the current state.
   */
  private int stateStartTime;
  /**
   * Trick in progress. setState(8) and states 9 and 15 read its code, so it must be set before
   * those states are entered.
   */
  private TextKey trick;
  private int previousState;
  private int elapsedTime;
  private int airDuration;
  /**
   * Goals for the current stage, or null in free-skate mode, in which case no result is ever
   * evaluated.
   */
  public Evaluator challenge = null;
  public Stats stats = null;
  private int resultCode;
  static boolean photoMode = false;
  static boolean showHints = false;
  static boolean freeSkateMode = false;
  static boolean crowdMode = false;
  static int difficulty;
  static int stageIndex;
  private static boolean showScore = false;
  private static boolean showStuntCount = false;
  private static boolean showComboCount = false;
  private static boolean showRequestCount = false;
  private static boolean trickAllowed = false;
  private static boolean jumpAllowed = false;
  private static boolean sideAllowed = false;
  private static boolean stuntAllowed = false;
  private static Animation frontAnim = null;
  private static Animation rearAnim = null;
  private static Animation gauge = null;
  private static int gaugeWidth;
  private static int gaugeHeight;
  private static Animation bigAirAnim = null;
  private static Animation selectorSprite = null;
  private static TrackObject[] voices = null;
  /**
   * Tricks since the last return to state 4, used for combo detection. After 25 entries
   * recordTrick stops updating the combo.
   */
  private TextKey[] recentTricks = new TextKey[25];
  private byte trickCount = 0;
  private int comboCount = 0;
  private int timeLimit;
  private boolean hasTimeLimit;
  private Animation bg;
  private Animation targetAnim;
  private Animation midLayer;
  private int backX;
  private int backY;
  private int midX;
  private int frontX;
  private int frontY;
  private int groundY;
  private static int cloudLevel;
  /**
   * Pixel offset that lines the mid layer up with the bottom of the buffer, computed once in
   * startRace.
   */
  private static int frameOffset;
  /**
   * Mid-layer scroll rate relative to the road layer, with 1024 as one.
   */
  private int slopeFactor;
  private static int trackLength;
  /**
   * Pairs of section and sub-index for MapData. Entries 2 and 3 are the section the big-air
   * animation is loaded from.
   */
  public static int[] loadedSections = null;
  /**
   * Launch speed kept when the rider leaves the rear lip, so state 4 can restore it on landing and
   * the energy gauge can use it in the air.
   */
  private int savedSpeed;
  static boolean dialogPending = false;
  /**
   * Stunts offered by the selector in state 13. tierFrames and tierFramesAlt are indexed in
   * parallel with them for the selector sprite frames.
   */
  private TextKey[] tierTricks = { TextKey.ITEM_11, TextKey.ITEM_12, TextKey.ITEM_13, TextKey.ITEM_14, TextKey.ITEM_15, TextKey.ITEM_16 };
  private int[] tierFrames = { 3, 5, 1, 6, 8, 10 };
  private int[] tierFramesAlt = { 2, 4, 0, 7, 9, 11 };
  private int tierIndex = 0;
  private int tierSwitchTime = 0;
  /**
   * Set once a jump or balance trick has reached the lip and its animation is looping, so
   * advanceLanding is not called again for that trick.
   */
  private boolean landingPending = false;
  private boolean trickPending = false;
  /**
   * Limits photo-mode play to one random roll per rise in state 4, and state 4 entry clears it.
   */
  private boolean branchTaken = false;
  /**
   * Front-layer scroll speed. startRace sets it to zero for difficulty 1.
   */
  private int scrollSpeed = 1620;
  private int scrollOffset = 0;
  private int gaugeLevel = 0;
  private boolean recordReached = false;
  /**
   * Energy bands for unlocking tricks: thresholdLow is 204/1024 (about a fifth) and thresholdMid
   * is half of thresholdHigh. The gauge marker in paint is drawn at the same 204/1024 fraction.
   */
  private final int thresholdHigh = FixedRandom.mulFixed(1024, FixedRandom.mulFixed(10035, 23245));
  private final int thresholdLow = FixedRandom.mulFixed(204, thresholdHigh);
  private final int thresholdMid = FixedRandom.mulFixed(512, thresholdHigh);

  /**
   * Scores an aerial trick when its animation completes. Each call counts into counters[4], and
   * then into counters[5] for category 3 or counters[6] otherwise. The floating score is value ×
   * combo × crowd multiplier. For example, tricks A, B, A give combos 1, 2, 2, so a third A worth
   * 100 shows 200.
   */
  private void recordTrick(TextKey picked)
  {
    Stats statsRef = stats;
    Stats st = statsRef;
    statsRef.counters[4]++;
    if (picked.getCategory() == 3) {
      st.counters[5]++;
    } else {
      st.counters[6]++;
    }
    int mult = 1;
    // In crowd mode only answers accepted by the teaser score points, and the others score zero.
    if (crowdMode) {
        mult = 0;
        if (CrowdTeaser.checkAnswer(picked)) {
            mult = 1;
        }
    }
    // Once all 25 slots are used, the combo stays frozen until state 4 or 10 clears trickCount.
    if (trickCount < recentTricks.length)
    {
      recentTricks[trickCount] = picked;

      // a repeated trick does not raise the combo
      comboCount++;
      // An earlier occurrence of the same trick cancels the increment, so repeating a trick keeps
      // the combo where it was.
      for (int k = 0; k < trickCount; k++) {
          if (recentTricks[k] == picked) {
              comboCount--;
              break;
          }
      }
      trickCount++;
      if (comboCount < 0) {
          comboCount = 0;
      }
    }
    int value = picked.getValue();
    // Particle sequence 1 marks a combo of two, and sequence 0 marks three or more.
    if (comboCount > 1)
    {
        if (!GameEngine.ingameSoundDisabled) {
            SoundPlayer.play(184549750, false);
        }
        int variant = 1;
        if (comboCount > 2) {
            variant = 0;
        }
        Particle.setSequence(variant);
        Particle.reset();
    }
    FloatingTextPool.spawn(value * comboCount * mult, 0, cameraX, cameraY);
    // Each trick's limit is added to the height-equivalent bonus, so tricks raise the energy the
    // next state 1 converts to speed.
    bonusPoints += picked.getLimit();
    trick = null;
  }
  
  /**
   * Scores a ground or balance trick with a given amount and no combo multiplier. It is used by
   * states 9 and 15, and, like recordTrick, it clears trick and adds the trick's limit to
   * bonusPoints.
   */
  private void addTrickScore(TextKey picked, int amount)
  {
    if (!GameEngine.ingameSoundDisabled) {
        SoundPlayer.play(184549739, false);
    }
    bonusPoints += picked.getLimit();

    int mult = 1;
    if (crowdMode) {
        mult = 0;
        if (CrowdTeaser.checkAnswer(picked)) {
            mult = 1;
        }
    }
    FloatingTextPool.spawn(amount * mult, 0, cameraX, cameraY);
    trick = null;
  }

  /**
   * Walks loadedSections two entries at a time, so it needs the array the constructor created.
   */
  public static void unloadSections()
  {
    for (int idx = 0; idx < loadedSections.length / 2; idx++) {
        MapData.unloadSection(loadedSections[(idx << 1)], loadedSections[(idx << 1) + 1]);
    }
    System.gc();
  }

  /**
   * Requires difficulty to be set beforehand. It builds the section list, replaces the first pair
   * with the difficulty's own section (2, 3 or 4), and unloads the other two. A difficulty outside
   * 0 to 2 keeps section 2 and unloads nothing.
   */
  public RaceScene()
  {
    loadedSections = new int[] { 2, 0, 15, 0, 16, 0, 17, 0, 18, 0, 5, 0, 6, 0, 7, 0, 9, 0, 11, 0, 8, 0, 10, 0, 13, 0, 12, 0, 14, 0 };
    switch (difficulty)
    {
    case 0:
      MapData.unloadSection(3, 0);
      MapData.unloadSection(4, 0);
      break;
    case 1: 
      loadedSections[0] = 3;
      loadedSections[1] = 0;
      MapData.unloadSection(2, 0);
      MapData.unloadSection(4, 0);
      break;
    case 2: 
      loadedSections[0] = 4;
      loadedSections[1] = 0;
      MapData.unloadSection(2, 0);
      MapData.unloadSection(3, 0);
      break;
    default:
      break;
    }
    // Also picks the fill colour used by Feature and the big-air animation section: 15 for
    // difficulty 0, 16 for 1 and 17 for 2.
    switch (difficulty)
    {
    case 0: 
      Feature.backgroundColor = 6573932;
      return;
    case 1: 
      Feature.backgroundColor = 1649479;
      loadedSections[2] = 16;
      loadedSections[3] = 0;
      return;
    case 2: 
      Feature.backgroundColor = 13694207;
      loadedSections[2] = 17;
      loadedSections[3] = 0;
      break;
    default: 
      break;
    }
  }
  
  /**
   * Sets up a full run, so it must follow construction and precede the first update or paint. It
   * ends by entering state 5, where the rider waits at the top of the front side.
   */
  public final void startRace()
  {
    long seedTime = System.currentTimeMillis();
    // Seeds the shared generator from the clock, XORed with a constant and masked to 48 bits, so
    // photo-mode choices differ between runs.
    FixedRandom.rngState = ((seedTime ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL);
    TextKey.loadTexts();
    StringTable.load();
    if (!freeSkateMode)
    {
      int diff = difficulty;
      int stage = stageIndex;
      int diffSwitch = diff;
      // Each difficulty and stage writes goal entries into evaluator.left and evaluator.right. The
      // records[0] entries are compared with elapsed time, because update copies elapsedTime into
      // stats.records[0].
      Evaluator evaluator = new Evaluator();
      switch (diffSwitch)
      {
      case 0: 
        switch (stage)
        {
        case 0: 
          evaluator.left.counters[13] = 1;
          evaluator.right.records[0] = 90000;
          break;
        case 1: 
          evaluator.left.records[0] = 180000;
          evaluator.left.counters[0] = 1000;
          evaluator.right.records[1] = 0;
          break;
        case 2: 
          GameScene.maxShots = 15;
          evaluator.left.counters[10] = 500;
          evaluator.right.counters[12] = 1;
          evaluator.twoStage = true;
          break;
        case 3: 
          evaluator.left.counters[6] = 3;
          evaluator.right.counters[7] = 3;
          evaluator.right.records[0] = 180000;
          evaluator.twoStage = true;
          break;
        default:
          break;
        }
        break;
      case 1: 
        switch (stage)
        {
        case 0: 
          evaluator.left.counters[6] = 10;
          evaluator.left.records[0] = 180000;
          evaluator.right.records[1] = 0;
          break;
        case 1: 
          evaluator.left.records[0] = 300000;
          evaluator.left.counters[9] = 5;
          evaluator.right.records[2] = 0;
          break;
        case 2: 
          evaluator.left.counters[0] = 2500;
          evaluator.right.counters[0] = 3000;
          evaluator.right.records[0] = 180000;
          evaluator.twoStage = true;
          break;
        case 3: 
          GameScene.maxShots = 10;
          evaluator.left.counters[10] = 600;
          evaluator.right.records[3] = 7;
          break;
        default:
          break;
        }
        break;
      case 2: 
        switch (stage)
        {
        case 0: 
          evaluator.left.records[0] = 300000;
          evaluator.left.counters[9] = 10;
          evaluator.right.records[1] = 0;
          break;
        case 1: 
          evaluator.left.counters[6] = 10;
          evaluator.left.records[0] = 180000;
          evaluator.right.records[4] = 0;
          break;
        case 2: 
          GameScene.maxShots = 10;
          evaluator.left.counters[10] = 900;
          evaluator.right.counters[10] = 1100;
          evaluator.twoStage = true;
          break;
        case 3: 
          evaluator.left.counters[11] = 8;
          evaluator.right.counters[7] = 8;
          evaluator.right.records[0] = 300000;
          evaluator.twoStage = true;
          break;
        default:
          break;
        }
        break;
      default: 
        break;
      }
      challenge = evaluator;
    }
    else
    {
      challenge = null;
    }
    hasTimeLimit = false;
    // The right limit is read first and the left one overrides it. For difficulty 0 stage 0 only
    // right.records[0] = 90000 qualifies, so the HUD counts down from 90000. Entries below
    // Integer.MAX_VALUE count as a set limit.
    if (challenge != null)
    {
      int limitA;
      if ((limitA = challenge.right.records[0]) < Integer.MAX_VALUE)
      {
        hasTimeLimit = true;
        timeLimit = limitA;
      }
      int limitB;
      if ((limitB = challenge.left.records[0]) < Integer.MAX_VALUE)
      {
        hasTimeLimit = true;
        timeLimit = limitB;
      }
    }
    // HUD items appear only when a goal uses the matching counter, except that the score always
    // shows in free-skate mode.
    showScore = (freeSkateMode) || ((!freeSkateMode) && (challenge != null) && ((challenge.left.counters[0] > 0) || (challenge.right.counters[0] > 0)));
    showStuntCount = (!freeSkateMode) && (challenge != null) && ((challenge.left.counters[6] > 0) || (challenge.right.counters[6] > 0));
    showComboCount = (!freeSkateMode) && (challenge != null) && ((challenge.left.counters[11] > 0) || (challenge.right.counters[11] > 0));
    showRequestCount = (crowdMode) && (!freeSkateMode) && (challenge != null) && ((challenge.left.counters[9] > 0) || (challenge.right.counters[9] > 0));
    stats = new Stats();
    int layerCount;
    // Layer count selects the background animation set, and any difficulty other than 0 to 2
    // throws.
    switch (difficulty)
    {
    case 0: 
      layerCount = 2;
      break;
    case 1: 
      layerCount = 3;
      break;
    case 2: 
      layerCount = 4;
      break;
    default: 
      throw new RuntimeException();
    }
    bg = new Animation(layerCount, 0);
    targetAnim = new Animation(layerCount, 0);
    midLayer = new Animation(layerCount, 0);
    // Each playSequence/computeBounds pair overwrites the shared Animation.bounds, so every read
    // below must follow its own pair.
    bg.playSequence(4);
    bg.computeBounds();
    int horizon = Animation.bounds[4];
    // Track length in track units is 27 per pixel of the road sequence width, less 26 pixels. The
    // same factor 27 converts pixels to track units in the camera follow and scrolling.
    trackLength = (27 * (horizon - 26));
    groundY = Animation.bounds[3];
    bg.playSequence(3);
    bg.computeBounds();
    cloudLevel = Animation.bounds[5];
    bg.playSequence(1);
    bg.computeBounds();
    midX = Animation.bounds[4];
    // Ratio of the mid layer's overhang to the road's overhang, scaled by 1024. For example, a mid
    // width of 400, road width of 600 and buffer width of 200 give 200·1024/400 = 512, so the mid
    // layer scrolls at half the road's rate. The road width must differ from bufferWidth.
    slopeFactor = (midX - GameEngine.bufferWidth << 10) / (horizon - GameEngine.bufferWidth);
    bg.playSequence(0);
    bg.computeBounds();
    backX = Animation.bounds[4];
    backY = Animation.bounds[5];
    bg.playSequence(5);
    bg.computeBounds();
    frontX = Animation.bounds[4];
    frontY = Animation.bounds[5];
    targetAnim.playSequence(2, false);
    targetAnim.finish();
    midLayer.playSequence(1, true);
    cameraY = 0;
    cameraX = 0;
    frontAnim = new Animation(5, 0);
    rearAnim = new Animation(6, 0);
    rearAnim.playSequence(0, false);
    Game.init(new Animation(7, 0));
    Animation lai = new Animation(9, 0);
    GameScene.start(lai, stats);
    Hint.start(new Animation(11, 0));
    gauge = new Animation(8, 0);
    gauge.playSequence(0, false);
    gauge.computeBounds();
    gaugeWidth = Animation.bounds[4];
    gaugeHeight = Animation.bounds[5];
    bigAirAnim = new Animation(loadedSections[2], loadedSections[3]);
    bigAirAnim.playSequence(0, false);
    Feature.currentAnimation = bigAirAnim;
    selectorSprite = new Animation(13, 0);
    Particle.init();
    TrackObject.trackLength = trackLength;
    // Eight track objects are created, but only those given a timer by init take part. update and
    // paint skip any with a null timer. In the code, gain is the object's track position, volume
    // and pan are its lateral and vertical offsets, and mode is its speed along the track.
    voices = new TrackObject[8];
    for (int vi = 0; vi < 8; vi++) {
        voices[vi] = new TrackObject();
    }
    // Objects 0 and 2 sit at the same track settings on either side of height 4608 (at 2560 and at
    // 4608 above it). Objects 4 and 5 depend on the stage.
    voices[0].init(2, 2, 0, 25000);
    voices[0].volume = 6656;
    voices[0].pan = 2560;
    voices[2].init(2, 2, 0, 25000);
    voices[2].volume = 6656;
    voices[2].pan = 4608;
    switch (difficulty) {
        case 0:
            switch (stageIndex)
            {
                case 1: 
                    voices[4].init(0, 1, 2048, 50000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    break;
                case 2: 
                    voices[4].init(0, 1, 2048, 10000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    break;
                case 3: 
                    voices[4].init(0, 1, 2048, 25000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    break;
                default:
                    break;
            }
            break;
        case 1: 
            switch (stageIndex)
            {
                case 0: 
                    voices[4].init(0, 1, 2048, 20000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    break;
                case 1: 
                    voices[4].init(0, 1, 2048, 20000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    break;
                case 2: 
                    voices[4].init(0, 1, 2048, 20000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    break;
                case 3: 
                    voices[4].init(0, 1, 2048, 20000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    voices[5].init(0, 1, -2048, 50000);
                    voices[5].volume = 6656;
                    voices[5].pan = 19114;
                    voices[5].gain = 0;
                    break;
                default:
                    break;
            }
            break;
        case 2: 
            switch (stageIndex)
            {
                case 0: 
                    voices[4].init(0, 1, 2048, 15000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    voices[5].init(0, 1, -2048, 25000);
                    voices[5].volume = 6656;
                    voices[5].pan = 19114;
                    voices[5].gain = 0;
                    break;
                case 1: 
                    voices[5].init(0, 1, -2048, 25000);
                    voices[5].volume = 6656;
                    voices[5].pan = 19114;
                    voices[5].gain = 0;
                    break;
                case 2: 
                    voices[4].init(0, 1, 2048, 20000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    voices[5].init(0, 1, -2048, 50000);
                    voices[5].volume = 6656;
                    voices[5].pan = 19114;
                    voices[5].gain = 0;
                    break;
                case 3: 
                    voices[4].init(0, 1, 2048, 25000);
                    voices[4].volume = 6656;
                    voices[4].pan = 14336;
                    voices[4].gain = 0;
                    voices[5].init(0, 1, -2048, 50000);
                    voices[5].volume = 6656;
                    voices[5].pan = 19114;
                    voices[5].gain = 0;
                    break;
                default:
                    break;
            }
            break;
        default:
            break;
    }
    // Free skate overrides any stage-chosen objects 4 and 5 with its own settings.
    if (freeSkateMode)
    {
      voices[4].init(0, 1, 2048, 50000);
      voices[4].volume = 6656;
      voices[4].pan = 14336;
      voices[4].gain = 0;
      voices[5].init(0, 1, -2048, 250000);
      voices[5].volume = 6656;
      voices[5].pan = 19114;
      voices[5].gain = 0;
    }
    FloatingTextPool.resetTotals();
    int screenH = GameEngine.bufferHeight;
      int groundLevel = groundY;
      int cloud = cloudLevel;
      int laneTop = groundLevel;
      int zero = 0;
      // Configures the projection Camera uses to map lateral and vertical offsets onto screen
      // rows. The start pose is derived from the ground line (groundY) and the end pose from
      // cloudLevel, both measured from the background.
      Camera.viewSize = screenH;
      Camera.depth = (screenH / 2);
      Camera.maxHeight = 4608;
      Camera.range = 6656;
      Camera.horizonMargin = laneTop;
      Camera.clampLow = cloud;
      int d1 = FixedRandom.divFixed(Camera.interpolatedSin(15360), Camera.interpolatedSin(15360 + 92160));
      Camera.scale = FixedRandom.divFixed(Camera.interpolatedSin(15360 + 92160), Camera.interpolatedSin(15360));
      int i7 = -1024 + FixedRandom.divFixed(laneTop << 10, Camera.depth << 10);
      int c1 = FixedRandom.mulFixed(i7, d1);
      int c2 = FixedRandom.mulFixed(-1024, d1);
      int c3 = FixedRandom.mulFixed(-1024, d1);
      int a1;
      Camera.startX = (MathTables.asinDegrees(FixedRandom.divFixed(a1 = Camera.interpolate5(c1, c2, c3, 6656, 4608), MathTables.isqrt(1024 + FixedRandom.mulFixed(a1, a1)) << 5)) << 10);
      Camera.startY = Camera.interpolate4(c1, c3, 6656, a1);
      Camera.startZ = Camera.blend(c3, Camera.startY, a1);
      int topA;
      int topB;
      int topC = (topB = (topA = (-1024 + FixedRandom.divFixed(cloud << 10, Camera.depth << 10))) + FixedRandom.divFixed(55 << 10, Camera.depth << 10)) - FixedRandom.divFixed(laneTop << 10, Camera.depth << 10) * 90 / 100;
      int c4 = FixedRandom.mulFixed(topB, d1);
      int c5 = FixedRandom.mulFixed(topA, d1);
      int c6 = FixedRandom.mulFixed(topC, d1);
      int a2;
      Camera.endX = (MathTables.asinDegrees(FixedRandom.divFixed(a2 = Camera.interpolate5(c4, c5, c6, 6656, 4608), MathTables.isqrt(1024 + FixedRandom.mulFixed(a2, a2)) << 5)) << 10);
      Camera.endY = Camera.interpolate4(c4, c6, 6656, a2);
      Camera.endZ = Camera.blend(c6, Camera.endY, a2);
      Camera.angle = Camera.startX;
      Camera.posX = Camera.startY;
      Camera.posY = Camera.startZ;
      int a3;
      // Pulls horizonMargin in so that the front lip point (6656, 4608) still projects inside the
      // buffer.
      if ((a3 = Camera.projectY(6656, 4608)) + Camera.horizonMargin > Camera.viewSize) {
          Camera.horizonMargin = (Camera.viewSize - a3);
      }
      int a4 = Camera.interpolatedSin(Camera.angle + 92160);
      int a5 = Camera.interpolatedSin(Camera.angle);
      int d2 = FixedRandom.divFixed(1024, Camera.scale);
      int i12 = FixedRandom.mulFixed(a4, d2) + a5;
      int i13 = a4 - FixedRandom.mulFixed(a5, d2);
      Camera.posY = (FixedRandom.mulFixed(6656 - Camera.posX, FixedRandom.divFixed(i12, i13)) + 4608);
      int a6 = Camera.projectY(15360, 0);
      // Distance from the projected mid-layer point to the bottom of the buffer, kept so paint can
      // anchor the mid layer to the bottom.
      frameOffset = (GameEngine.bufferHeight - a6);
      Camera.projectY(35840, 0);
      Camera.angle = Camera.endX;
      Camera.posX = Camera.endY;
      Camera.posY = Camera.endZ;
      int a8;
      // Does the same for the rear lip (-6656, 4608) under the end pose, using clampLow.
      if ((a8 = Camera.projectY(-6656, 4608)) + Camera.clampLow > Camera.viewSize) {
          Camera.clampLow = (Camera.viewSize - a8);
      }
      // Restores the start pose and aims the camera at the front lip, where state 5 places the
      // rider.
      Camera.angle = Camera.startX;
      Camera.posX = Camera.startY;
      Camera.posY = (Camera.slopeOffset(6656, 4608));
      Camera.moveCamera(6656, 4608);
      // The camera starts centred on the track. centerZ holds the full length for the far-edge
      // check in update.
      Camera.centerX = (Camera.centerZ = trackLength) / 2;
      Camera.offsetX = 13;
      FloatingTextPool.init();
      PhaseController.reset();
      CrowdTeaser.start(stats);
      if ((photoMode) && (difficulty == 0)) {
          Hint.begin(13, ResourceLoader.loadString(570360140), true);
      }
      if (crowdMode) {
          Hint.begin(17, ResourceLoader.loadString(570360298), true);
      }
      if (freeSkateMode) {
          Hint.begin(15, ResourceLoader.loadString(570360124), true);
      }
      // Difficulty 1 stops the front layer from scrolling. Other values outside 0 to 2 keep the
      // field initialiser's 1620.
      switch (difficulty) {
          case 0:
          case 2:
              scrollSpeed = 1620;
              break;
          case 1:
              scrollSpeed = 0;
              break;
          default:
              break;
      }
      // previousState is cleared so the first setState records 0 as the earlier state.
      previousState = 0;
      setState(5);
  }
  
  /**
   * Releases the subsystems started in startRace and drops the challenge, after which update would
   * find no goals to evaluate.
   */
  public final void destroy()
  {
    FloatingTextPool.release();
    Hint.stop();
    GameScene.stop();
    challenge = null;
    Particle.release();
    StringTable.clear();
  }

  /**
   * Records the entry time and the earlier state before the switch, because several cases choose
   * their launch direction from previousState.
   */
  private void setState(int state)
  {
    stateStartTime = elapsedTime;
    previousState = this.state;
    this.state = state;
    switch (state)
    {
    case 1:
      {
        // A lateral speed of zero counts as direction 0, so the rider then leaves with a negative
        // speed.
        int direction = lateralSpeed > 0 ? 1 : 0;
        int energy = FixedRandom.mulFixed(lateralSpeed, lateralSpeed) + FixedRandom.mulFixed(forwardSpeed, forwardSpeed);
        if (photoMode) {
            // In photo mode the bonus counts at 2560/1024, that is 2.5 times its value.
            bonusPoints = FixedRandom.mulFixed(2560, bonusPoints);
        }
        // Converts speed and bonus into one energy, v² + 2·10035·bonus/1024, with a floor. isqrt
        // of a 1024-scaled value returns 32 times the real root, so the shift by 5 restores the
        // 1024 scale.
        int total = energy + 2 * FixedRandom.mulFixed(10035, bonusPoints);
        bonusPoints = 0;
        int minimum = FixedRandom.mulFixed(10035, 10854);
        if (total < minimum) {
            total = minimum;
        }
        int speed = MathTables.isqrt(total) << 5;
        forwardSpeed = 0;
        lateralSpeed = (direction != 0 ? speed : -speed);
        verticalOffset = 0;
        if (lateralSpeed < 0) {
            rearAnim.playSequence(1, false);
        }
        return;
      }
    case 2:
      {
        // Re-aims the current speed along the slope: 946 and 392 form a unit vector at 1024 scale,
        // since 946² + 392² ≈ 1024². The sign depends on whether the rider came down from state 3
        // or up from another state, and on the side.
        int energy = FixedRandom.mulFixed(lateralSpeed, lateralSpeed) + FixedRandom.mulFixed(forwardSpeed, forwardSpeed);
        int speed = MathTables.isqrt(energy) << 5;
        int v3 = previousState == 3 ? 1 : -1;
        int v4 = lateralOffset > 0 ? 1 : -1;
        forwardSpeed = (v3 * FixedRandom.mulFixed(946, speed));
        lateralSpeed = (v4 * v3 * FixedRandom.mulFixed(392, speed));
        // Places the rider on the curve from its height: at verticalOffset 2560 this gives ±6656,
        // the lip's lateral value.
        lateralOffset = (v4 * (6656 - FixedRandom.mulFixed(2560 - verticalOffset, 423)));
        int v6;
        if (forwardSpeed > 0) {
            v6 = lateralOffset <= 0 ? 1 : 7;
        } else {
            v6 = lateralOffset >= 0 ? 1 : 7;
        }
        frontAnim.playSequence(v6);
        if ((lateralSpeed < 0) && (lateralOffset < 0)) {
            rearAnim.playSequence(0, false);
        }
        return;
      }
    case 3:
      {
        int energy = FixedRandom.mulFixed(lateralSpeed, lateralSpeed) + FixedRandom.mulFixed(forwardSpeed, forwardSpeed);
        int speed = MathTables.isqrt(energy) << 5;
        // This uses the same unit-vector split as state 2 with the components swapped, and the
        // sign depends on whether the rider arrived from flat state 1.
        int v3 = previousState == 1 ? 1 : -1;
        int v4 = lateralOffset > 0 ? 1 : -1;
        forwardSpeed = (v3 * FixedRandom.mulFixed(392, speed));
        lateralSpeed = (v4 * v3 * FixedRandom.mulFixed(946, speed));
        lateralOffset = (v4 * (4096 + FixedRandom.mulFixed(verticalOffset, 2467)));
        return;
      }
    case 4:
      {
        trick = null;
        // A run of at least three tricks with a combo of at least three counts one combo in
        // counters[11] before the run is cleared.
        if (trickCount >= 2) {
          Stats statsRef = stats;
          byte trickCountCopy = trickCount;
          int comboCopy = comboCount;
          if ((trickCountCopy >= 3) && (comboCopy >= 3)) {
            statsRef.counters[11]++;
          }
        }
        trickCount = 0;
        comboCount = 0;
        branchTaken = false;
        // Snaps the rider onto the vertical face. If it is rising, all of the speed becomes
        // vertical.
        lateralOffset = (lateralOffset > 0 ? 6656 : -6656);
        if (forwardSpeed > 0) {
          forwardSpeed = (MathTables.isqrt(FixedRandom.mulFixed(lateralSpeed, lateralSpeed) + FixedRandom.mulFixed(forwardSpeed, forwardSpeed)) << 5);
        }
        lateralSpeed = 0;
        int v21;
        if (forwardSpeed > 0) {
          v21 = lateralOffset <= 0 ? 4 : 10;
        } else {
          v21 = lateralOffset >= 0 ? 4 : 10;
        }
        frontAnim.playSequence(v21);
        // A rider leaving the face with no track speed gets a push of 1536 away from whichever end
        // is within 2048, or a random direction in the middle.
        if ((forwardSpeed > 0) && (trackSpeed == 0))
        {
          // steer away from the nearer edge of the track
          if (trackPosition <= 2048) {
            trackSpeed = 1536;
          } else if (trackPosition >= trackLength - 2048) {
            trackSpeed = (-1536);
          } else {
            trackSpeed = (FixedRandom.nextInt(2) == 0 ? 1536 : -1536);
          }
        }
        // Landing back after a rear-side air (entered from 4) restores the launch speed as a
        // downward speed, so the rider falls back with what it took off with.
        if ((previousState == 7) && (lateralOffset < 0) && (forwardSpeed < 0))
        {
          forwardSpeed = (-savedSpeed);
        }
        rearAnim.playSequence(0, false);
        rearAnim.resetFrame();
        // The rear animation's frame follows direction: it shows the last frame while falling and
        // the first while rising.
        if (forwardSpeed < 0) {
          rearAnim.advance(rearAnim.getTotalLength());
        } else {
          rearAnim.advance(0);
        }
        GameScene.currentShot.action = null;
        return;
      }
    case 5: 
      lateralSpeed = 0;
      forwardSpeed = 0;
      trackSpeed = 0;
      lateralOffset = 6656;
      verticalOffset = 4608;
      trackPosition = (trackLength / 2);
      bonusPoints = 0;
      frontAnim.playSequence(20, true);
      GameScene.currentShot.wipeout = false;
      return;
    case 6: 
      frontAnim.playSequence(21, false);
      if (!GameEngine.ingameSoundDisabled) {
          SoundPlayer.play(184549675, false);
      }
      PhaseController.droppedIn = true;
      return;
    case 7: 
      // Leaving the rear lip replaces the speed with isqrt(20070 + 0.1·v²)<<5, where 20070 =
      // 2·10035. With v = 0 this gives isqrt(20070) = 141, shifted to 4512.
      if ((previousState == 4) && (lateralOffset < 0)) {
          savedSpeed = forwardSpeed;
          int c1 = FixedRandom.mulFixed(FixedRandom.mulFixed(forwardSpeed, forwardSpeed), 102);
          forwardSpeed = (MathTables.isqrt(FixedRandom.mulFixed(20070, 1024) + c1) << 5);
      }
      if (previousState == 4) {
          // Air time of a straight jump is 2v/g. The state 7 animation is centred in this window
          // using margin = (airDuration - length) / 2.
          airDuration = (2 * FixedRandom.divFixed(forwardSpeed, 10035));
      } else if (previousState == 8) {
          // Coming back from a trick mid-air: i2 is the speed at which the rider passes lip
          // height, √(v² + 2·10035·h). The whole arc lasts 2·i2/10035, and (i2 - v)/10035 of it
          // has already passed, so stateStartTime is moved back by that amount.
          int i1 = verticalOffset - 4608;
          int i2 = MathTables.isqrt(FixedRandom.mulFixed(forwardSpeed, forwardSpeed) + 2 * FixedRandom.mulFixed(10035, i1)) << 5;
          airDuration = FixedRandom.divFixed(i2 << 1, 10035);
          stateStartTime -= FixedRandom.divFixed(-forwardSpeed + i2, 10035);
      }
      if (lateralOffset > 0) {
          frontAnim.playSequence(0, false);
      } else {
          rearAnim.playSequence(0, false);
      }
      GameScene.currentShot.action = null;
      GameScene.currentShot.bigAir = false;
      return;
    case 8: 
      if (lateralOffset > 0) {
          // The trick's code is the animation sequence, on the side the rider is on.
          frontAnim.playSequence(trick.getCode(), false);
      } else {
          rearAnim.playSequence(trick.getCode(), false);
      }
      GameScene.currentShot.action = trick;
      if (!GameEngine.ingameSoundDisabled) {
          if (trick.getCategory() == 4) {
              SoundPlayer.play(184549770, false);
              return;
          }
          SoundPlayer.play(184549641, false);
          return;
      }
      break;
    case 9:
    case 15: 
      return;
    case 10: 
      // A crash drops any combo in progress and sets the wipeout flag on the current photo shot.
      trickCount = 0;
      comboCount = 0;
      if (!GameEngine.ingameSoundDisabled) {
          SoundPlayer.play(184549741, false);
      }
      trick = null;
      GameScene.currentShot.action = null;
      GameScene.currentShot.wipeout = true;
      frontAnim.playSequence(22, true);
      Particle.activateAll();
      return;
    // Big air hands drawing and updating to Feature. update returns early each frame until
    // Feature.update reports false and endBigAir runs.
    case 11: 
      bonusPoints = 0;
      recordReached = false;
      trick = null;
      Feature.reset();
      if (!GameEngine.ingameSoundDisabled) {
          SoundPlayer.play(184549732, false);
      }
      GameScene.currentShot.action = null;
      GameScene.currentShot.bigAir = true;
      GameScene.currentShot.landed = true;
      return;
    case 12: 
      frontAnim.playSequence(23, false);
      if (showHints) {
          Hint.begin(2, ResourceLoader.loadString(570360249), false);
      }
      // records[1] counts crashes. In free skate, reaching 3 ends the run.
      stats.records[1]++;
      return;
    case 13: 
      tierIndex = FixedRandom.nextInt(tierTricks.length);
      break;
    default:
      break;
    }
  }
  
  /**
   * Closes a big air, either when Feature finishes or when a photo shot completes during it, and
   * pays a fixed 250 points plus one in counters[8].
   */
  private void endBigAir()
  {
    // setState(7) is called before speeds are zeroed, so state 7 entry reads the values at the
    // end of the big air. forwardSpeed -1 then makes the rider start falling.
    setState(7);
    trackSpeed = 0;
    forwardSpeed = 0;
    lateralSpeed = 0;
    bonusPoints = 0;
    // Halving the height puts the rider back below the big-air trigger, so checkBigAir does not
    // re-enter state 11 at once.
    verticalOffset /= 2;
    forwardSpeed = -1;
    FloatingTextPool.spawn(250, 0, cameraX, cameraY);
    stats.counters[8]++;
  }
  
  /**
   * One frame of play: dialogs and hints, photo-mode hand-off, track objects, steering along the
   * track, then the state step, camera follow, energy gauge, trick unlocks and challenge check.
   * Nothing after the early returns runs while a persistent hint shows, while photo mode is aiming
   * or finished, or while in state 11.
   */
  public final void update(int frameDelta)
  {
    if (dialogPending)
    {
      // Shown once after dialogPending is set. It lists the stage's two goal labels taken from
      // MessageBox.itemCodes by stageIndex·2 and stageIndex·2 + 1, or a single free-skate text.
      TextLayout.buffer.setLength(0);
      if (freeSkateMode) {
        TextLayout.buffer.append(ResourceLoader.loadString(570360115));
      } else {
        String label1 = ResourceLoader.loadString(MessageBox.itemCodes[difficulty][(stageIndex << 1)]);
        String label2 = ResourceLoader.loadString(MessageBox.itemCodes[difficulty][((stageIndex << 1) + 1)]);
        TextLayout.buffer.append(ResourceLoader.loadString(570360282)).append('\n').append(label1).append('\n').append('\n').append(ResourceLoader.loadString(570360313)).append('\n').append(label2).append('\n').append('\n').append(ResourceLoader.loadString(570360139));
      }
      Hint.begin(8, TextLayout.buffer.toString(), true);
      dialogPending = false;
    }
    Hint.update(frameDelta);
    if ((Hint.isActive()) && (Hint.isPersistent())) {
      return;
    }
    if (photoMode)
    {
      // While a photo is being aimed or shown, only GameScene advances and the run itself is
      // frozen.
      if ((GameScene.isFinished()) || (GameScene.isAiming()))
      {
        GameScene.update(frameDelta);
        return;
      }
      if (GameScene.finished)
      {
        GameScene.finished = false;
        if (state == 11) {
          endBigAir();
        }
      }
    }
    // Big air skips physics and does not advance elapsedTime, so the challenge clock stops during
    // it.
    if (state == 11)
    {
      if (photoMode) {
        updateHud(frameDelta);
      }
      if (!Feature.update(frameDelta)) {
        endBigAir();
      }
      return;
    }
    if (showHints)
    {
      PhaseController.update(frameDelta, stats);
    }
    elapsedTime += frameDelta;
    if (crowdMode) {
      CrowdTeaser.tick(frameDelta);
    }
    // move the track objects and check collisions with them
    for (int vi = 0; vi < 8; vi++)
    {
      if (voices[vi].timer != null)
      {
        TrackObject voice = voices[vi];
        // Obstacles move along the track at their own speed and wrap between 0 and trackLength.
        voice.gain += FixedRandom.mulFixed(voice.mode, frameDelta);
        if (voice.gain > TrackObject.trackLength) {
          voice.gain = 0;
        } else if (voice.gain < 0) {
          voice.gain = TrackObject.trackLength;
        }
        // Per-object cycle: state 0 animates, state 1 plays its timer to the end and then steps to
        // 2, and state 2 waits until count exceeds speed before stepping back to 0.
        switch (voice.state)
        {
        case 0:
          voice.timer.advance(frameDelta);
          break;
        case 1:
          if (!voice.timer.isAtEnd()) {
            voice.timer.advance(frameDelta);
            break;
          }
          voice.step(2);
          break;
        case 2:
          voice.count += frameDelta;
          if (voice.count > voice.speed) {
            voice.step(0);
          }
          break;
        default:
          break;
        }
        int dx = lateralOffset - voice.volume;
        int dy = verticalOffset - voice.pan;
        int dz = trackPosition - voice.gain;
        // Squared distance in 1024 units across all three axes. A hit needs it under 1024 (less
        // than one unit away) and the object in state 0.
        int distSq = FixedRandom.mulFixed(dx, dx) + FixedRandom.mulFixed(dy, dy) + FixedRandom.mulFixed(dz, dz);
        if (distSq < 1024 && voice.state == 0)
        {
          if (voice.startX != voice.startY) {
            voice.step(1);
          } else {
            voice.step(2);
          }
          switch (voice.startX)
          {
          // Type 0 halves vertical speed and bonus, stops lateral and track motion, counts into
          // records[4], and cancels any trick in state 8.
          case 0:
            trackSpeed = 0;
            lateralSpeed = 0;
            forwardSpeed /= 2;
            bonusPoints /= 2;
            stats.records[4]++;
            if (!GameEngine.ingameSoundDisabled) {
              SoundPlayer.play(184549661, false);
            }
            if (state == 8) {
              trick = null;
              setState(7);
            }
            break;
          // Type 2 is a pickup worth 2560 of height-equivalent bonus and 5 points.
          case 2:
            bonusPoints += 2560;
            if (!GameEngine.ingameSoundDisabled) {
              SoundPlayer.play(184549868, false);
            }
            FloatingTextPool.spawn(5, 0, cameraX, cameraY);
            break;
          default:
            break;
          }
        }
      }
    }
    int speedSq = FixedRandom.mulFixed(lateralSpeed, lateralSpeed) + FixedRandom.mulFixed(forwardSpeed, forwardSpeed);
    int speed = MathTables.isqrt(speedSq) << 5;
    // Key 64 steers toward position 0 and key 32 away from it, with speed 768 + 153/1024 of the
    // rider's speed. Key 64 wins when both are held. In photo mode the rider steers itself toward
    // the middle third.
    if ((state == 1) || (state == 3) || (state == 2) || (state == 7) || (state == 4))
    {
      if (!photoMode)
      {
        if ((!KeyHandler.wasPressed(64)) && (!KeyHandler.isPressed(64)))
        {
          if ((KeyHandler.wasPressed(32)) || (KeyHandler.isPressed(32))) {
            trackSpeed = FixedRandom.mulFixed(153, speed) + 768;
          }
        }
        else {
          trackSpeed = -FixedRandom.mulFixed(153, speed) - 768;
        }
      }
      else if (trackPosition < trackLength / 3) {
        trackSpeed = 1536;
      } else if (trackPosition > 2 * trackLength / 3) {
        trackSpeed = -1536;
      }
    }
    if ((state == 1) || (state == 3) || (state == 2))
    {
      // When trackSpeed is zero the sign is -1, so decay still applies. The dead zone below then
      // clears any result under 1536.
      int sign = trackSpeed > 0 ? 1 : -1;
      trackSpeed += -sign * FixedRandom.mulFixed(2560, frameDelta);
    }
    // Within 1024 of either end a spring force proportional to the overlap pushes the rider back,
    // and the hard stops at 512 below reverse it at 1536.
    if (trackPosition < 1024) {
      trackSpeed += FixedRandom.mulFixed(2560, FixedRandom.mulFixed(1024 - trackPosition, frameDelta));
    } else if (trackPosition > trackLength - 1024) {
      trackSpeed -= FixedRandom.mulFixed(2560, FixedRandom.mulFixed(trackPosition - (trackLength - 1024), frameDelta));
    }
    trackPosition += FixedRandom.mulFixed(trackSpeed, frameDelta);
    if (trackPosition <= 512) {
      trackSpeed = 1536;
      trackPosition = 512;
    }
    if (trackPosition >= trackLength - 512) {
      trackSpeed = -1536;
      trackPosition = trackLength - 512;
    }
    if ((trackSpeed > -1536) && (trackSpeed < 1536)) {
      trackSpeed = 0;
    }
    if (state == 15) {
      trackSpeed = 0;
    }
    // Sprites are mirrored by direction of travel, and a zero speed keeps the last facing.
    if (trackSpeed != 0)
    {
      frontAnim.setFlags(trackSpeed < 0 ? 0 : 2);
      rearAnim.setFlags(trackSpeed > 0 ? 0 : 2);
    }
    // quadratic drag
    if (lateralOffset >= 0)
    {
      int abslateral = lateralSpeed > 0 ? lateralSpeed : -lateralSpeed;
      lateralSpeed -= FixedRandom.mulFixed(FixedRandom.mulFixed(4, FixedRandom.mulFixed(lateralSpeed, abslateral)), frameDelta);
      int absforward = forwardSpeed > 0 ? forwardSpeed : -forwardSpeed;
      forwardSpeed -= FixedRandom.mulFixed(FixedRandom.mulFixed(4, FixedRandom.mulFixed(forwardSpeed, absforward)), frameDelta);
    }
    switch (state)
    {
    case 1: 
      // Flat section: it moves across until 4096 either way and then enters the curve (state 3).
      lateralOffset += FixedRandom.mulFixed(lateralSpeed, frameDelta);
      if ((lateralOffset >= -4096) && (lateralOffset <= 4096)) {
        break;
      }
      setState(3);
      break;
    case 2: 
      {
        // Gravity is split along the steep part of the curve with the same 946/392 unit vector as
        // setState, and its lateral pull points toward the middle on both sides.
        int gravity = FixedRandom.mulFixed(10035, 946);
        int gravityY = FixedRandom.mulFixed(gravity, 946);
        int gravityX = -FixedRandom.mulFixed(gravity, 392);
        if (lateralOffset < 0) {
          gravityX = -gravityX;
        }
        int oldLateral = lateralSpeed;
        int oldForward = forwardSpeed;
        lateralSpeed += FixedRandom.mulFixed(gravityX, frameDelta);
        forwardSpeed -= FixedRandom.mulFixed(gravityY, frameDelta);
        // Positions use the average of the old and new speeds (trapezoid step), which keeps the
        // arc height stable across frame rates.
        lateralOffset += FixedRandom.mulFixed((lateralSpeed + oldLateral) / 2, frameDelta);
        verticalOffset += FixedRandom.mulFixed((forwardSpeed + oldForward) / 2, frameDelta);
        // Pumping: key 16777216 on the way down scales both speeds by 1280/1024 = 1.25 on that
        // frame.
        if ((forwardSpeed < 0) && (!photoMode) && (KeyHandler.wasPressed(16777216)))
        {
          lateralSpeed = FixedRandom.mulFixed(1280, lateralSpeed);
          forwardSpeed = FixedRandom.mulFixed(1280, forwardSpeed);
        }
        // The boundary with state 3 is 2560 - 2560·723/1024 = 753. Above 2560 the rider leaves the
        // face into state 4.
        if (verticalOffset < 2560 - FixedRandom.mulFixed(2560, 723))
        {
          setState(3);
          break;
        }
        if (verticalOffset > 2560) {
          setState(4);
        }
        break;
      }
    case 3: 
      {
        // The shallow part uses the components swapped, so less gravity acts along the curve here
        // than in state 2.
        int gravity = FixedRandom.mulFixed(10035, 392);
        int gravityY = FixedRandom.mulFixed(gravity, 392);
        int gravityX = -FixedRandom.mulFixed(gravity, 946);
        if (lateralOffset < 0) {
          gravityX = -gravityX;
        }
        int oldLateral = lateralSpeed;
        int oldForward = forwardSpeed;
        lateralSpeed += FixedRandom.mulFixed(gravityX, frameDelta);
        forwardSpeed -= FixedRandom.mulFixed(gravityY, frameDelta);
        lateralOffset += FixedRandom.mulFixed((lateralSpeed + oldLateral) / 2, frameDelta);
        verticalOffset += FixedRandom.mulFixed((forwardSpeed + oldForward) / 2, frameDelta);
        if (verticalOffset < 0)
        {
          setState(1);
          break;
        }
        if (verticalOffset > 2560 - FixedRandom.mulFixed(2560, 723)) {
          setState(2);
        }
        break;
      }
    case 4: 
      {
        int oldSpeed = forwardSpeed;
        forwardSpeed -= FixedRandom.mulFixed(10035, frameDelta);
        verticalOffset += FixedRandom.mulFixed((forwardSpeed + oldSpeed) / 2, frameDelta);
        if (verticalOffset < 2560)
        {
          setState(2);
          break;
        }
        if (verticalOffset > 4608)
        {
          setState(7);
          break;
        }
        if (lateralOffset > 0)
        {
          if (forwardSpeed > 0)
          {
            if (!photoMode)
            {
              // Front-side jumps need jumpAllowed and room: key 64 needs more than 2048 of track
              // behind, and key 32 needs 2048 ahead. Keys 256 and 128 start balance tricks
              // instead.
              if ((jumpAllowed) && (((KeyHandler.wasPressed(64)) || (KeyHandler.isPressed(64))) && (trackPosition > 2048) || ((KeyHandler.wasPressed(32)) || (KeyHandler.isPressed(32))) && (trackPosition < trackLength - 2048)))
              {
                if (FixedRandom.nextInt(2) == 0) {
                  trick = TextKey.ITEM_01;
                } else {
                  trick = TextKey.ITEM_02;
                }
                setState(9);
                break;
              }
              if ((trickAllowed) && ((KeyHandler.wasPressed(256)) || (KeyHandler.isPressed(256))))
              {
                trick = TextKey.ITEM_05;
                setState(15);
                break;
              }
              if ((trickAllowed) && ((KeyHandler.wasPressed(128)) || (KeyHandler.isPressed(128))))
              {
                trick = TextKey.ITEM_06;
                setState(15);
              }
              break;
            }
            // Photo-mode play chooses one random action per top visit. branchTaken stops this from
            // re-rolling every frame, and state 4 clears it on entry. Values 4 and 5 mean no
            // trick.
            if (!branchTaken)
            {
              switch (FixedRandom.nextInt(6))
              {
              case 0: 
                if (jumpAllowed) {
                  trick = TextKey.ITEM_01;
                  setState(9);
                }
                break;
              case 1: 
                if (jumpAllowed) {
                  trick = TextKey.ITEM_02;
                  setState(9);
                }
                break;
              case 2: 
                if (trickAllowed) {
                  trick = TextKey.ITEM_05;
                  setState(15);
                }
                break;
              case 3: 
                if (trickAllowed) {
                  trick = TextKey.ITEM_06;
                  setState(15);
                }
                break;
              default:
                break;
              }
              branchTaken = true;
            }
          }
          break;
        }
        // Rear side: the same checks use the rear-side tricks.
        if ((forwardSpeed > 0) && (verticalOffset > 2560))
        {
          if (!photoMode)
          {
            if ((jumpAllowed) && (((KeyHandler.wasPressed(64)) || (KeyHandler.isPressed(64))) && (trackPosition > 2048) || ((KeyHandler.wasPressed(32)) || (KeyHandler.isPressed(32))) && (trackPosition < trackLength - 2048)))
            {
              if (FixedRandom.nextInt(2) == 0) {
                trick = TextKey.ITEM_03;
              } else {
                trick = TextKey.ITEM_04;
              }
              setState(9);
              break;
            }
            if ((trickAllowed) && ((KeyHandler.wasPressed(256)) || (KeyHandler.isPressed(256))))
            {
              trick = TextKey.ITEM_07;
              setState(15);
              break;
            }
            if ((trickAllowed) && ((KeyHandler.wasPressed(128)) || (KeyHandler.isPressed(128))))
            {
              trick = TextKey.ITEM_08;
              setState(15);
            }
            break;
          }
          if (!branchTaken)
          {
            branchTaken = true;
            switch (FixedRandom.nextInt(6))
            {
            case 0: 
              if (trickAllowed) {
                trick = TextKey.ITEM_08;
                setState(15);
              }
              break;
            case 1: 
              if (trickAllowed) {
                trick = TextKey.ITEM_07;
                setState(15);
              }
              break;
            case 2: 
              if (jumpAllowed) {
                trick = TextKey.ITEM_03;
                setState(9);
              }
              break;
            case 3: 
              if (jumpAllowed) {
                trick = TextKey.ITEM_04;
                setState(9);
              }
              break;
            default:
              break;
            }
          }
        }
        break;
      }
    case 5: 
      frontAnim.advance(frameDelta);
      // Waits for key 16777216 or 128 before dropping in, and photo mode drops in at once.
      if (!photoMode)
      {
        if ((!KeyHandler.wasPressed(16777216)) && (!KeyHandler.wasPressed(128))) {
          break;
        }
        setState(6);
        break;
      }
      setState(6);
      break;
    case 6: 
      if (frontAnim.isAtEnd()) {
        setState(4);
        break;
      }
      frontAnim.advance(frameDelta);
      break;
    case 7: 
      {
        // Air above the lip: the flight animation is re-driven from the elapsed air time each
        // frame, not advanced, so it stays in step with the arc.
        int oldSpeed = forwardSpeed;
        forwardSpeed -= FixedRandom.mulFixed(10035, frameDelta);
        verticalOffset += FixedRandom.mulFixed((forwardSpeed + oldSpeed) / 2, frameDelta);
        int airTime = elapsedTime - stateStartTime;
        if (lateralOffset > 0)
        {
          frontAnim.playSequence(0, false);
          frontAnim.resetFrame();
          // The flight animation plays in the middle of the air time. Before the margin it holds
          // the first frame, and after airDuration - margin it holds the last frame.
          int margin = (airDuration - frontAnim.getTotalLength()) / 2;
          if (airTime < margin) {
            frontAnim.advance(0);
          } else if (airTime > airDuration - margin) {
            frontAnim.finish();
          } else {
            frontAnim.advance(airTime - margin);
          }
          if (!photoMode)
          {
            if ((sideAllowed) && (KeyHandler.wasPressed(256))) {
              trick = TextKey.ITEM_09;
              setState(8);
            } else if ((sideAllowed) && (KeyHandler.wasPressed(128))) {
              trick = TextKey.ITEM_10;
              setState(8);
            } else if ((stuntAllowed) && (KeyHandler.wasPressed(16777216))) {
              setState(13);
            }
          }
          else if (airTime < margin) {
            switch (FixedRandom.nextInt(3))
            {
            case 0: 
              if (sideAllowed) {
                trick = TextKey.ITEM_09;
                setState(8);
              }
              break;
            case 1: 
              if (sideAllowed) {
                trick = TextKey.ITEM_10;
                setState(8);
              }
              break;
            case 2: 
              if (stuntAllowed) {
                setState(13);
              }
              break;
            default:
              break;
            }
          }
        }
        else
        {
          rearAnim.playSequence(0, false);
          rearAnim.resetFrame();
          int margin = (airDuration - rearAnim.getTotalLength()) / 2;
          if (airTime < margin) {
            rearAnim.advance(0);
          } else if (airTime > airDuration - margin) {
            rearAnim.finish();
          } else {
            rearAnim.advance(airTime - margin);
          }
          if (!photoMode)
          {
            if (forwardSpeed >= 0) {
              if ((sideAllowed) && (KeyHandler.wasPressed(256))) {
                trick = TextKey.ITEM_17;
                setState(8);
              }
              if ((sideAllowed) && (KeyHandler.wasPressed(128))) {
                trick = TextKey.ITEM_18;
                setState(8);
              }
            }
          }
          else if (airTime < margin) {
            switch (FixedRandom.nextInt(4))
            {
            case 0: 
              if (sideAllowed) {
                trick = TextKey.ITEM_17;
                setState(8);
              }
              break;
            case 1: 
              if (sideAllowed) {
                trick = TextKey.ITEM_18;
                setState(8);
              }
              break;
            default:
              break;
            }
          }
        }
        // Falling back below the lip returns to the face (state 4), where combos are closed out.
        if (verticalOffset < 4608) {
          setState(4);
        }
        checkBigAir();
        break;
      }
    case 8: 
      {
        // Trick ITEM_11 runs physics at half rate while its animation advances at full rate, so
        // the rider hangs in the air for it.
        int step = frameDelta;
        if (trick == TextKey.ITEM_11) {
          step /= 2;
        }
        int oldSpeed = forwardSpeed;
        forwardSpeed -= FixedRandom.mulFixed(10035, step);
        verticalOffset += FixedRandom.mulFixed((forwardSpeed + oldSpeed) / 2, step);
        if (trick == TextKey.ITEM_11) {
          step <<= 1;
        }
        if (lateralOffset > 0)
        {
          frontAnim.advance(step);
          if (frontAnim.isAtEnd())
          {
            recordTrick(trick);
            setState(7);
            break;
          }
        }
        else
        {
          rearAnim.advance(step);
          // On the rear side, dropping below the lip also completes the trick. On the front side
          // the trick must finish first, or the rider crashes (state 10) and loses the bonus.
          if ((rearAnim.isAtEnd()) || (verticalOffset < 4608))
          {
            recordTrick(trick);
            setState(7);
            break;
          }
        }
        if ((verticalOffset < 4608) && (lateralOffset > 0))
        {
          bonusPoints = 0;
          setState(10);
        }
        checkBigAir();
        break;
      }
    case 9: 
      // Jump trick: advanceLanding first lifts the rider to the lip, then the trick animation
      // loops and the track speed is set to ±2560 until released.
      if ((!landingPending) && (advanceLanding(frameDelta)))
      {
        frontAnim.resetFrame();
        rearAnim.resetFrame();
        if (lateralOffset > 0) {
          frontAnim.playSequence(trick.getCode(), true);
        } else {
          rearAnim.playSequence(trick.getCode(), true);
        }
        landingPending = true;
        if (!GameEngine.ingameSoundDisabled) {
          SoundPlayer.play(184549644, false);
        }
        GameScene.currentShot.action = trick;
        if (trackSpeed > 0) {
          trackSpeed = 2560;
        } else {
          trackSpeed = -2560;
        }
      }
      if (landingPending)
      {
        frontAnim.advance(frameDelta);
        rearAnim.advance(frameDelta);
        // Released by key 16777216 or 128 outside photo mode, or by coming within 1024 of either
        // track end.
        if (((!photoMode) && ((KeyHandler.wasPressed(16777216)) || (KeyHandler.wasPressed(128)))) || (trackPosition < 1024) || (trackPosition > trackLength - 1024))
        {
          landingPending = false;
          // Setting the height just under the lip and a speed of -1 makes state 4 start a fall
          // from the lip.
          verticalOffset -= 1;
          forwardSpeed = -1;
          TextKey landedT = trick;
          Stats statsL = stats;
          statsL.counters[1]++;
          addTrickScore(landedT, landedT.getValue());
          setState(4);
        }
      }
      break;
    case 10: 
      trackSpeed = 0;
      // Crash fall: the lateral offset follows the height plus 2048 until the rider reaches the
      // ground, then the crash animation state (12) starts.
      if (verticalOffset > 0) {
        verticalOffset += FixedRandom.mulFixed(forwardSpeed, frameDelta);
        forwardSpeed -= FixedRandom.mulFixed(10035, frameDelta);
        lateralOffset = (verticalOffset + 2048);
        frontAnim.advance(frameDelta);
        break;
      }
      trackSpeed = 0;
      forwardSpeed = 0;
      lateralSpeed = 0;
      verticalOffset = 0;
      lateralOffset = 2048;
      setState(12);
      break;
    case 11: 
      // State 11 returns before this switch, so this case is reached only if that check changes.
      throw new RuntimeException("Should not reach here!");
    case 12: 
      // In photo mode the crash waits for the animation. Otherwise key 16777216 skips it.
      if (photoMode ? frontAnim.isAtEnd() : (frontAnim.isAtEnd()) || (KeyHandler.wasPressed(16777216))) {
        setState(5);
      }
      frontAnim.advance(frameDelta);
      break;
    case 13: 
      {
        int step = frameDelta;
        if (!photoMode) {
          // The stunt selector runs at half speed outside photo mode so the player has time
          // to choose.
          step /= 2;
        }
        int oldSpeed = forwardSpeed;
        forwardSpeed -= FixedRandom.mulFixed(10035, step);
        verticalOffset += FixedRandom.mulFixed((forwardSpeed + oldSpeed) / 2, step);
        if (!photoMode)
        {
          if (KeyHandler.wasPressed(16777216)) {
            trick = tierTricks[tierIndex];
            setState(8);
          }
          else if (elapsedTime - tierSwitchTime > 600) {
            // cycle the offered stunt
            tierSwitchTime = elapsedTime;
            // Cycles every 600 time units through the six stunts, wrapping back to the first.
            if (++tierIndex == tierTricks.length) {
              tierIndex = 0;
            }
            if (!GameEngine.ingameSoundDisabled) {
              SoundPlayer.play(184549870, false);
            }
          }
        }
        else {
          trick = tierTricks[FixedRandom.nextInt(tierTricks.length)];
          setState(8);
        }
        // Falling below the lip before choosing returns to the face with the bonus lost.
        if (verticalOffset < 4608) {
          bonusPoints = 0;
          setState(4);
        }
        checkBigAir();
        break;
      }
    case 15: 
      // Balance trick: it reaches the lip like a jump, then runs the Game mini game, shows a
      // one-time hint, and stops the rider on the track.
      if ((!trickPending) && (advanceLanding(frameDelta)))
      {
        frontAnim.resetFrame();
        rearAnim.resetFrame();
        if (lateralOffset > 0) {
          frontAnim.playSequence(trick.getCode(), true);
        } else {
          rearAnim.playSequence(trick.getCode(), true);
        }
        trickPending = true;
        GameScene.currentShot.action = trick;
        Game.reset(true);
        trackSpeed = 0;
        if (!PhaseController.balanceHintShown) {
          if (showHints) {
            Hint.begin(4, ResourceLoader.loadString(570360157), false);
          }
          PhaseController.balanceHintShown = true;
        }
      }
      if (trickPending)
      {
        frontAnim.advance(frameDelta);
        rearAnim.advance(frameDelta);
        // Holds the balance trick until the mini game is over or, outside photo mode, the
        // player presses a key.
        if ((!Game.isEnding()) && ((photoMode) || (!KeyHandler.wasPressed(16777216)) && (!KeyHandler.wasPressed(128)))) {
          break;
        }
        trickPending = false;
        Game.reset(false);
        verticalOffset -= 1;
        forwardSpeed = -1;
        TextKey landedT = trick;
        int challengeScore = Game.getScore();
        int distance = Game.getDistance();
        int cdist = Game.getOffsetX();
        // A new best time outside photo mode is kept in baseAliveMs. Over 5000 it is shown as
        // seconds with one decimal when hints are off, for example 6350 shows as 6.3.
        if ((!photoMode) && (distance > Game.baseAliveMs))
        {
          if ((distance > 5000) && (!showHints))
          {
            TextLayout.buffer.setLength(0);
            TextLayout.buffer.append(distance / 1000).append('.').append(distance % 1000 / 100);
            String text1 = ConfigParser.replace(ResourceLoader.loadString(570360262), "%0", TextLayout.buffer.toString());
            TextLayout.buffer.append(ResourceLoader.loadString(570360262));
            Hint.begin(18, text1, false);
          }
          Game.baseAliveMs = distance;
        }
        Stats statsT = stats;
        statsT.counters[2]++;
        // counters[3] counts balances of at least 8000 that also end with an offset of at least
        // 921.
        if ((distance >= 8000) && (cdist >= 921)) {
          statsT.counters[3]++;
        }
        addTrickScore(landedT, challengeScore);
        setState(4);
      }
      break;
    default:
      break;
    }
    if (state != 11)
    {
      // keep the rider inside the middle half of the screen
      int centerShift = Camera.toScreenX(trackPosition);
      int quarter = GameEngine.bufferWidth / 4;
      if (centerShift < quarter) {
        Camera.centerX -= (quarter - centerShift) * 27;
      } else if (centerShift > quarter * 3) {
        Camera.centerX += (centerShift - quarter * 3) * 27;
      }
      int edge;
      // Prevents scrolling past either track end, using offsetX as a margin in pixels.
      if ((edge = Camera.toScreenX(0) - Camera.offsetX) > 0) {
        Camera.centerX += edge * 27;
      } else {
        int farEdge;
        if ((farEdge = Camera.toScreenX(Camera.centerZ) + Camera.offsetX) < GameEngine.bufferWidth) {
          Camera.centerX -= (GameEngine.bufferWidth - farEdge) * 27;
        }
      }
      Camera.moveCamera(lateralOffset, verticalOffset);
      cameraX = Camera.toScreenX(trackPosition);
      cameraY = Camera.projectY(lateralOffset, verticalOffset);
      // Stays negative and wraps by one front tile width in track units. paint divides it by 27
      // and steps forward in whole tiles, so only its remainder within a tile matters.
      scrollOffset += FixedRandom.mulFixed(scrollSpeed, frameDelta);
      scrollOffset %= frontX * 27;
      scrollOffset -= frontX * 27;
      Game.update(frameDelta);
      int gained;
      // Points claimed from the mini game go into the height-equivalent bonus.
      if ((gained = Game.claimPoints()) > 0) {
        bonusPoints += gained;
      }
      int currentScore;
      // Energy = v²/2 + 10035·(bonus + height), less the base at height 5427, floored at zero.
      // While airborne on the rear side it uses the launch speed and a fixed height of 2560 + 2048
      // = 4608 (the lip).
      if ((lateralOffset < 0) && ((state == 7) || (state == 8))) {
        currentScore = FixedRandom.mulFixed(savedSpeed, savedSpeed) / 2 + FixedRandom.mulFixed(10035, bonusPoints + 2560 + 2048);
      } else {
        currentScore = (FixedRandom.mulFixed(lateralSpeed, lateralSpeed) + FixedRandom.mulFixed(forwardSpeed, forwardSpeed)) / 2 + FixedRandom.mulFixed(10035, bonusPoints + verticalOffset);
      }
      if ((currentScore = currentScore - FixedRandom.mulFixed(10035, 5427)) < 0) {
        currentScore = 0;
      }
      if ((!recordReached) && (currentScore > thresholdHigh)) {
        recordReached = true;
      }
      // Gauge fill is energy over thresholdHigh, capped at 1024 (full).
      gaugeLevel = FixedRandom.divFixed(currentScore, thresholdHigh);
      if (gaugeLevel > 1024) {
        gaugeLevel = 1024;
      }
      // the available tricks depend on the energy level
      unlocks: {
        // Unlocks by energy band: at low energy every trick type is allowed (stunts except in
        // photo mode). Above low energy only side tricks and stunts remain, and with hints on
        // PhaseController flags decide instead.
        if (currentScore <= thresholdLow)
        {
          if (photoMode)
          {
            trickAllowed = true;
            jumpAllowed = true;
            sideAllowed = true;
            stuntAllowed = false;
          }
          else if (showHints)
          {
            trickAllowed = PhaseController.flagC;
            jumpAllowed = PhaseController.flagD;
            sideAllowed = PhaseController.flagE;
            stuntAllowed = PhaseController.flagF;
          }
          else
          {
            trickAllowed = true;
            jumpAllowed = true;
            sideAllowed = true;
            stuntAllowed = true;
          }
        }
        else
        {
          // Between low and mid in photo mode no branch runs, so control falls through to the
          // shared block at the end, which sets the same flags as the above-mid case.
          if (currentScore <= thresholdMid)
          {
            if (!photoMode)
            {
              if (showHints)
              {
                trickAllowed = false;
                jumpAllowed = false;
                sideAllowed = PhaseController.flagE;
                stuntAllowed = PhaseController.flagF;
                break unlocks;
              }
              trickAllowed = false;
              jumpAllowed = false;
              sideAllowed = true;
              stuntAllowed = true;
              break unlocks;
            }
          }
          else if ((!photoMode) && (showHints))
          {
            trickAllowed = false;
            jumpAllowed = false;
            sideAllowed = PhaseController.flagE;
            stuntAllowed = PhaseController.flagF;
            break unlocks;
          }
          trickAllowed = false;
          jumpAllowed = false;
          sideAllowed = true;
          stuntAllowed = true;
        }
      }
      gauge.advance(frameDelta);
      FloatingTextPool.tick(frameDelta);
      targetAnim.advance(frameDelta);
      midLayer.advance(frameDelta);
    }
    // Particles follow the rider in every state, including the frames skipped by the block above.
    Particle.advance(frameDelta, lateralOffset, verticalOffset, trackPosition);
    if (photoMode) {
      updateHud(frameDelta);
    }
    // In free-skate mode the run ends on the third crash, which state 12 counts in records[1].
    if ((freeSkateMode) && (stats.records[1] == 3))
    {
      FloatingTextPool.clearAll();
      Career.saveStats(FloatingTextPool.getGrandTotal(), stats.counters[6], Game.baseAliveMs);
      Hint.begin(16, ResourceLoader.loadString(570360143), true);
    }
    if (challenge != null)
    {
      Stats statsU = stats;
      // Score goal is the banked total plus values still floating. The time goal is the elapsed
      // play time excluding big air.
      int totalScore = FloatingTextPool.getGrandTotal() + FloatingTextPool.sumValues();
      statsU.counters[0] = totalScore;
      Stats statsV = stats;
      int time = elapsedTime;
      statsV.records[0] = time;
      resultCode = challenge.evaluate(stats);
      // A non-zero result ends the run. Results 1 and 2 are stored as the stage entry unless the
      // demo stage limit applies, and state 103 is requested from Career.
      if (resultCode != 0)
      {
        FloatingTextPool.clearAll();
        if ((resultCode == 2) || (resultCode == 1)) {
          if ((GameEngine.featureFlags[2]) && (GameEngine.demoGameLimit > 0) && (stageIndex + 1 >= GameEngine.demoGameLimit))
          {
            GameEngine.unusedFlag = true;
          } else {
            int resultVal = resultCode == 2 ? 2 : 1;
            Career.setEntry(difficulty, stageIndex, (byte)resultVal);
          }
        }
        Career.saveStats(0, photoMode ? 0 : stats.counters[6], Game.baseAliveMs);
        Career.nextState = 103;
      }
    }
    Thread.yield();
  }
  
  /**
   * Passes the rider's screen position to the current photo shot before GameScene advances.
   */
  private static void updateHud(int frameDelta)
  {
    if (photoMode)
    {
      GameScene.currentShot.startX = cameraX;
      GameScene.currentShot.startY = cameraY;
      GameScene.update(frameDelta);
    }
  }
  
  /**
   * Only a front-side rider above 28672 triggers big air, so rear-side airs never do.
   */
  private void checkBigAir()
  {
    if ((lateralOffset > 0) && (verticalOffset > 28672)) {
      setState(11);
    }
  }
  
  /**
   * Moves the rider up to the lip for a ground trick. The upward speed never drops below 2000, so
   * the lip is always reached. On arrival, leftover speed is banked as height-equivalent bonus
   * v²/(2·10035) and the method returns true.
   */
  private boolean advanceLanding(int frameDelta)
  {
    boolean reached = false;
    if (verticalOffset < 4608)
    {
      verticalOffset += FixedRandom.mulFixed(forwardSpeed, frameDelta);
      forwardSpeed -= FixedRandom.mulFixed(10035, frameDelta);
      if (forwardSpeed <= 0) {
        forwardSpeed = 2000;
      }
    }
    else
    {
      verticalOffset = 4608;
      bonusPoints += 
        FixedRandom.divFixed(FixedRandom.mulFixed(forwardSpeed, forwardSpeed) / 2, 10035);
      forwardSpeed = 0;
      reached = true;
    }
    return reached;
  }
  
  /**
   * Draws back to front: sky, mid layer with target, ground fill, road, obstacles, particles and
   * score text, rider and front lip, front layer, then HUD, mini game and crowd panel. State 11
   * draws only the Feature view, and photo mode wraps everything in GameScene framing.
   */
  final void paint(Graphics graphics)
  {
    if (photoMode) {
      ClipStack.fillBackground(graphics, 0);
    }
    Thread.yield();
    if ((photoMode) && (GameScene.isFinished()))
    {
      GameScene.paintArea(graphics);
      GameScene.panBack(graphics);
    }
    if (photoMode) {
      GameScene.clipView(graphics);
    }
    if (state != 11)
    {
      int backScroll = Camera.scrollX();
      // Sky rises with height: at verticalOffset 0 its top is about 0.8·backY, and at 28672 it is
      // backY.
      int backTop = FixedRandom.mulFixed(204, verticalOffset - 28672) * backY / 28672 + backY;
      // The scroll is clamped between bufferWidth - backX and 0, so the sky image always covers
      // the buffer.
      if (backScroll > 0) {
        backScroll = 0;
      }
      if (backScroll + backX < GameEngine.bufferWidth) {
        backScroll = GameEngine.bufferWidth - backX;
      }
      bg.playSequence(0);
      bg.paint(graphics, backScroll, backTop);

      int cameraScroll = Camera.scrollX();
      int midTop = Camera.projectY(15360, 0) + frameOffset;
      int midScroll;
      if ((midScroll = cameraScroll * slopeFactor >> 10) > 0) {
        midScroll = 0;
      }
      if (midScroll + midX < GameEngine.bufferWidth) {
        midScroll = GameEngine.bufferWidth - midX;
      }
      midLayer.paint(graphics, midScroll, midTop);
      boolean isDone;
      if (!(isDone = targetAnim.isAtEnd())) {
        targetAnim.paint(graphics, midScroll, midTop);
      }
      // The target sits 120 px right and 275 px above the mid layer's anchor. A hit needs the
      // target idle, the front side, and the rider point 37 px above cameraY within 35 px (35² =
      // 1225). It pays 25, or 50 during a trick.
      int centerX = midScroll + 120;
      int centerY = midTop - 275;
      int dx = centerX - cameraX;
      int dy = centerY - (cameraY - 37);
      GameScene.currentShot.landed = isDone;
      GameScene.currentShot.targetX = centerX;
      GameScene.currentShot.targetY = centerY;
      if ((isDone) && (lateralOffset > 0) && (dx * dx + dy * dy < 1225))
      {
        targetAnim.resetFrame();
        int scoreAdd = 25;
        if (state == 8) {
          scoreAdd = 50;
        }
        if (!GameEngine.ingameSoundDisabled) {
          if (difficulty == 2) {
            SoundPlayer.play(184549874, false);
          } else {
            SoundPlayer.play(184549761, false);
          }
        }
        FloatingTextPool.spawn(scoreAdd, 0, centerX, centerY);
        Stats statsW = stats;
        statsW.counters[7]++;
      }
      if (difficulty == 2) {
        graphics.setColor(13056);
      } else {
        graphics.setColor(0);
      }
      // Everything below the mid layer is filled with a plain ground colour that depends on
      // difficulty.
      graphics.fillRect(0, midTop, GameEngine.bufferWidth, GameEngine.bufferHeight);
      Thread.yield();

      bg.playSequence(4);
      int roadX = Camera.scrollX();
      int roadY = Camera.projectY(6656, 4608);
      bg.paint(graphics, roadX, roadY);
      Thread.yield();

      for (int vi = 0; vi < 8; vi++) {
        if (voices[vi].timer != null)
        {
          TrackObject voice = voices[vi];
          int screenX = Camera.toScreenX(voice.gain);
          int screenY = Camera.projectY(voice.volume, voice.pan);
          // Objects are drawn in their active and playing states and hidden while they wait,
          // facing the way they move.
          switch (voice.state) {
          case 0: 
          case 1: 
            voice.timer.setFlags(voice.mode >= 0 ? 0 : 2);
            voice.timer.paint(graphics, screenX, screenY);
            break;
          default:
            break;
          }
        }
      }
      Particle.render(graphics);
      Thread.yield();
      if (showScore) {
        FloatingTextPool.render(graphics);
      }
      // During a rear-side jump trick held at the lip, the lip sprite is drawn first so the rider
      // appears in front of it.
      if ((state == 9) && ((trick == TextKey.ITEM_03) || (trick == TextKey.ITEM_04)) && (verticalOffset == 4608))
      {
        paintBikeBody(graphics);
        paintPlayer(graphics);
      } else {
        paintPlayer(graphics);
        paintBikeBody(graphics);
      }
      Thread.yield();

      int heightScale = FixedRandom.mulFixed(512, 28672);
      int frontTop;
      // The front layer rises into view with height: frontTop = (v - 28672)·frontY/14336, so it is
      // drawn only when verticalOffset ≥ 14336, and its top reaches 0 at 28672.
      if ((frontTop = (verticalOffset - 28672) * frontY / heightScale) + frontY >= 0) {
        int tileX = scrollOffset / 27;
        bg.playSequence(5);
        // Tiles from the first tile that reaches the left edge, across the whole width.
        for (; tileX + frontX < 0; tileX += frontX) {}
        do {
          bg.paint(graphics, tileX, frontTop);
        } while ((tileX += frontX) < GameEngine.bufferWidth);
      }
      Thread.yield();
      if (!photoMode)
      {
        if (state == 13)
        {
          // stunt selector: current stunt with its name, then the following ones
          int rowY = 3 * GameEngine.bufferHeight / 5;
          int cell = GameEngine.bufferWidth / 5;
          selectorSprite.playSequence(tierFrames[tierIndex], false);
          selectorSprite.paint(graphics, cell, rowY);
          int textY = rowY;
          String text = tierTricks[tierIndex].getText();
          int textX = Math.max(0, cell - Anchor.font.stringWidth(text) / 2);
          Anchor.font.drawString(graphics, text, textX, textY, 20);
          int promptY = textY + Anchor.font.getLineHeight();
          int promptX = Math.max(0, cell - Anchor.font.stringWidth(StringTable.selectPrompt) / 2);
          Anchor.font.drawString(graphics, StringTable.selectPrompt, promptX, promptY, 20);
          // Following stunts fill the rest of the row one cell apart, wrapping modulo the list
          // length until past the right edge.
          int x3 = cell << 1;
          int tmpIdx = tierIndex + 1;
          do {
            tmpIdx %= tierTricks.length;
            selectorSprite.playSequence(tierFramesAlt[tmpIdx], false);
            selectorSprite.paint(graphics, x3, rowY);
            x3 += cell;
            tmpIdx++;
          } while (x3 < GameEngine.bufferWidth + cell / 2);
        }
        if (showScore) {
          TextLayout.buffer.setLength(0);
          TextLayout.buffer.append(StringTable.scoreLabel).append(':').append(' ').append(FloatingTextPool.getGrandTotal());
          TextLayout.drawText(TextLayout.buffer, graphics, Anchor.font, GameEngine.bufferWidth, 0, 24);
        }
        if ((comboCount > 1) && (showScore)) {
          TextLayout.buffer.setLength(0);
          TextLayout.buffer.append('x').append(comboCount);
          TextLayout.drawText(TextLayout.buffer, graphics, Anchor.font, GameEngine.bufferWidth, Anchor.font.getLineHeight(), 24);
        }
        if (trick != null) {
          Anchor.font.drawString(graphics, trick.getText(), cameraX, cameraY, 17);
        }
        int shownTime;
        if (hasTimeLimit)
        {
          // A time limit counts down to zero. Without one the clock counts up.
          if ((shownTime = timeLimit - elapsedTime) < 0) {
            shownTime = 0;
          }
        }
        else {
          shownTime = elapsedTime;
        }
        TextLayout.drawTime(shownTime, graphics, Anchor.font, GameEngine.nokiaGOffset, 0, 20);
        // The stunt and combo counters show only until the goal count is passed.
        if ((showStuntCount) && (stats.counters[6] <= challenge.left.counters[6]))
        {
          TextLayout.buffer.setLength(0);
          TextLayout.buffer.append(stats.counters[6]).append(' ').append(StringTable.ofLabel).append(' ').append(challenge.left.counters[6]);
          TextLayout.drawText(TextLayout.buffer, graphics, Anchor.font, GameEngine.bufferWidth, 0, 24);
        }
        if ((showComboCount) && (stats.counters[11] <= challenge.left.counters[11]))
        {
          TextLayout.buffer.setLength(0);
          TextLayout.buffer.append(stats.counters[11]).append(' ').append(StringTable.ofLabel).append(' ').append(challenge.left.counters[11]);
          TextLayout.drawText(TextLayout.buffer, graphics, Anchor.font, GameEngine.bufferWidth, 0, 24);
        }
        if (showRequestCount)
        {
          TextLayout.buffer.setLength(0);
          TextLayout.buffer.append(stats.counters[9]).append(' ').append(StringTable.ofLabel).append(' ').append(challenge.left.counters[9]);
          TextLayout.drawText(TextLayout.buffer, graphics, Anchor.font, GameEngine.bufferWidth, 0, 24);
        }
        Thread.yield();

        int gaugeBottom = (GameEngine.bufferHeight + gaugeHeight) / 2;
        // Empty gauge first, then the filled image clipped to the level's height from the bottom.
        // The green mark shows the 204/1024 unlock threshold, and a full gauge skips the clip.
        if (gaugeLevel < 1024) {
          int fill = gaugeLevel * gaugeHeight / 1024;
          gauge.playSequence(0, true);
          gauge.paint(graphics, GameEngine.bufferWidth, gaugeBottom);
          graphics.setClip(GameEngine.bufferWidth - gaugeWidth, gaugeBottom - fill, gaugeWidth, fill);
          gauge.playSequence(1, true);
          gauge.paint(graphics, GameEngine.bufferWidth, gaugeBottom);
          ClipStack.resetClip(graphics);
          int markY = gaugeBottom - 204 * gaugeHeight / 1024;
          graphics.setColor(65280);
          graphics.drawLine(GameEngine.bufferWidth - gaugeWidth / 2, markY, GameEngine.bufferWidth, markY);
        } else {
          gauge.playSequence(1, true);
          gauge.paint(graphics, GameEngine.bufferWidth, gaugeBottom);
        }
        Thread.yield();
        if (Game.isActive()) {
          Game.render(graphics, cameraX, cameraY, lateralOffset > 0);
        }
      }
      if (crowdMode) {
        CrowdTeaser.draw(graphics);
      }
    }
    else {
      Feature.render(graphics);
    }
    if (photoMode)
    {
      if (GameScene.isFinished()) {
        GameScene.panForward(graphics);
        ClipStack.resetClip(graphics);
        GameScene.paintStatus(graphics);
      }
      else {
        GameScene.paint(graphics);
      }
      Thread.yield();
    }
    Thread.yield();
    Hint.paint(graphics);
  }
  
  /**
   * Draws the rear-lip sprite (background sequence 3) at the projected rear lip point.
   */
  private void paintBikeBody(Graphics graphics)
  {
    int bikeX = Camera.scrollX();
    int bikeY = Camera.projectY(-6656, 4608);
    bg.playSequence(3);
    bg.paint(graphics, bikeX, bikeY);
  }
  
  /**
   * Draws whichever side's animation matches the rider, offset 5 px up and left of the rider
   * point.
   */
  private void paintPlayer(Graphics graphics)
  {
    if (lateralOffset > 0) {
      frontAnim.paint(graphics, cameraX - 5, cameraY - 5);
      return;
    }
    rearAnim.paint(graphics, cameraX - 5, cameraY - 5);
  }
}
