// Holds a tile's images, one per channel; every channel after the first receives the data
// resampled by its scale relative to 1000.
public final class TileImages {

  /**
   * scales[i] belongs to channels[i], and scales[0] is always 1000.
   */
  int[] scales;
  SpriteImage[] channels;

  public TileImages() {
    this(null);
  }

  public TileImages(int[] scales) {
    // The count is fixed at 1, so only the 1000 scale is used and scales is never read.
    int count = 1;
    this.channels = new SpriteImage[count];
    this.scales = new int[count];
    for (int i = 0; i < this.channels.length; i++) {
      this.channels[i] = new SpriteImage();
      // For i above 0 this reads scales[i - 1], so a given array needs one entry per channel after
      // the first.
      this.scales[i] = (i == 0 ? 1000 : scales[i - 1]);
    }
  }

  public final void load(byte[] stream, int flagBit) {
    boolean multiChannel = channels.length > 1;
    // flagBit is passed to every channel unchanged as the length.
    int length = flagBit;
    byte[] data = stream;
    TileImages self = this;
    // With the count fixed at 1, only the single-channel branch runs.
    if (multiChannel) {
      for (int i = 0; i < self.channels.length; i++) {
        SpriteImage channel = self.channels[i];
        byte[] source = null;
        // A later channel is resampled only while it is empty; otherwise it is given null data.
        if (channel.isEmpty()) {
          source = (i == 0 ? data : BitmapScaler.resizeImage(data, self.scales[i], 1000));
        }
        channel.loadFromBytes(source, length);
      }
    } else {
      SpriteImage channel = self.channels[0];
      Object source = null;
      channel.loadFromBytes(data, length);
    }
  }

  public final int getWidth() {
    // Only the first channel is queried, for both the width and the height.
    return channels[0].getWidth();
  }

  public final int getHeight() {
    return channels[0].getHeight();
  }

}
