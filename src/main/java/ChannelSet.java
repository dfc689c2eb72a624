// Holds one or more channels; every channel after the first receives the data
// resampled by its speed relative to 1000.
public final class ChannelSet {

  int[] speeds;
  SpriteImage[] channels;

  public ChannelSet() {
    this(null);
  }

  public ChannelSet(int[] pitches) {
    // The count is fixed at 1, so only the 1000 speed is used and pitches is never read.
    int count = 1;
    this.channels = new SpriteImage[count];
    this.speeds = new int[count];
    for (int i = 0; i < this.channels.length; i++) {
      this.channels[i] = new SpriteImage();
      this.speeds[i] = (i == 0 ? 1000 : pitches[i - 1]);
    }
  }

  public final void write(byte[] stream, int size) {
    boolean multiChannel = channels.length > 1;
    int length = size;
    byte[] data = stream;
    ChannelSet self = this;
    if (multiChannel) {
      for (int i = 0; i < self.channels.length; i++) {
        SpriteImage channel = self.channels[i];
        byte[] source = null;
        // A later channel is resampled only while it is empty; otherwise it is given null data.
        if (channel.isEmpty()) {
          source = (i == 0 ? data : BitmapScaler.resizeImage(data, self.speeds[i], 1000));
        }
        channel.loadFromBytes(source, length);
      }
    } else {
      SpriteImage channel = self.channels[0];
      Object source = null;
      channel.loadFromBytes(data, length);
    }
  }

  public final int available() {
    // Only the first channel is queried, for both the available and the remaining count.
    return channels[0].getFrameWidth();
  }

  public final int remaining() {
    return channels[0].getFrameCount();
  }

}
