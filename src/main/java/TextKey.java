/*
 * Eighteen static constants are built when the class initializes, and each constructor call
 * appends its entry to the shared Vector all. loadTexts walks that list and stores the string for
 * each entry's text id, and getText returns null until then. Some entries share a text id, so they
 * get equal text while their codes differ. getCost depends on the category alone.
 */
import java.util.Vector;

// An item entry with code, text id, category, limit and value; texts are filled in by loadTexts().
final class TextKey {

  // ============================================
  // FIELDS
  // ============================================
  private int code;
  private int textKey;
  private String text = null;
  private int category;
  private int limit;
  private int value;
  /**
   * Declared above the constants, so its null initializer runs before they register. Declared
   * after them, it would discard the filled list.
   */
  private static Vector all = null;

  // ============================================
  // ITEM DATA
  // ============================================
  static final TextKey ITEM_01 = new TextKey(13, 570360074, 1, 2560, 20);
  static final TextKey ITEM_02 = new TextKey(14, 570360118, 1, 2560, 20);
  static final TextKey ITEM_03 = new TextKey(8, 570360074, 1, 2560, 20);
  static final TextKey ITEM_04 = new TextKey(6, 570360118, 1, 2560, 20);
  static final TextKey ITEM_05 = new TextKey(19, 570360129, 2, 0, 0);
  static final TextKey ITEM_06 = new TextKey(17, 570360224, 2, 0, 0);
  static final TextKey ITEM_07 = new TextKey(2, 570360129, 2, 0, 0);
  static final TextKey ITEM_08 = new TextKey(3, 570360224, 2, 0, 0);
  static final TextKey ITEM_09 = new TextKey(15, 570360311, 3, 1996, 10);
  static final TextKey ITEM_10 = new TextKey(16, 570360082, 3, 1996, 15);
  static final TextKey ITEM_11 = new TextKey(18, 570360229, 4, 4249, 25);
  static final TextKey ITEM_12 = new TextKey(24, 570360156, 4, 4249, 80);
  static final TextKey ITEM_13 = new TextKey(27, 570360132, 4, 4249, 100);
  static final TextKey ITEM_14 = new TextKey(25, 570360257, 4, 4249, 60);
  static final TextKey ITEM_15 = new TextKey(26, 570360223, 4, 4249, 60);
  static final TextKey ITEM_16 = new TextKey(28, 570360094, 4, 4249, 75);
  static final TextKey ITEM_17 = new TextKey(4, 570360293, 3, 1996, 15);
  static final TextKey ITEM_18 = new TextKey(5, 570360200, 3, 1996, 10);

  /**
   * Calling this first runs class initialization, so all already holds the eighteen entries.
   */
  public static void loadTexts() {
    for (int i = 0; i < all.size(); i++) {
      TextKey item = (TextKey) all.elementAt(i);
      item.text = ResourceLoader.loadString(item.textKey);
    }
  }

  private TextKey(int code, int textKey, int category, int limit, int value) {
    this.code = code;
    this.textKey = textKey;
    this.category = category;
    this.limit = limit;
    this.value = value;
    // The first entry constructed creates the list, since the field starts as null.
    if (all == null) {
      all = new Vector();
    }
    all.addElement(this);
  }

  // ============================================
  // GETTERS
  // ============================================

  final String getText() {
    return this.text;
  }

  final int getCategory() {
    return this.category;
  }

  final int getCode() {
    return this.code;
  }

  final int getValue() {
    return this.value;
  }

  /**
   * Categories 1 and 2 cost 80, 3 costs 100 and 4 costs 120, and any other category gives 0.
   * GameScene uses this value as a shot's base points before framing.
   */
  final int getCost() {
    int cost = 0;
    switch (this.category) {
      case 1:
        cost = 80;
        break;
      case 2:
        cost = 80;
        break;
      case 3:
        cost = 100;
        break;
      case 4:
        cost = 120;
        break;
    }
    return cost;
  }

  final int getLimit() {
    return this.limit;
  }

}
