import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {
	
	public Image image;
	
	int packedSize;
	
	public final int getFrameWidth() {
		// packedSize holds the width in bits 0-11, a second field in bits 12-23, and flags in bits
		// 24 and up.
		return packedSize & 4095;
	}
	
	public final int getFrameCount() {
		return (packedSize & 16773120) >>> 12;
	}
	
	private void setDimensions(int packedSize, int frameRows) {
		// The second argument goes in bits 12-23; frameRows must fit in 12 bits or it spills into
		// the flags.
		this.packedSize = (packedSize | frameRows << 12);
	}

	private void setFlagBit(int frameInfo) {
		// frameInfo selects a flag bit starting at bit 24, so values above 7 shift past bit 31.
		packedSize |= 1 << frameInfo + 24;
	}
	
	public final boolean hasFlags() {
		return (packedSize & ~16777215) != 0x0;
	}
	
	protected SpriteImage() {
	}
	
	protected SpriteImage(byte[] array) {
		loadFromBytes(array, 0);
	}
	
	protected SpriteImage(SpriteImage spriteImage, int index, int width, int height) {
		setDimensions(width, height);
		setFlagBit(0);
		int[] rgb = new int[width * height];
		spriteImage.image.getRGB(rgb, 0, getFrameWidth(), index * width, 0, width, height);
		image = Image.createRGBImage(rgb, width, height, true);
	}
	
	public final void loadFromBytes(byte[] array, int index) {
		if (image == null) {
			// The image is decoded only once; later calls only add a flag bit.
			image = Image.createImage(array, 0, array.length);
			setDimensions(image.getWidth(), image.getHeight());
		}
		setFlagBit(index);
	}
	
	public final boolean isEmpty() {
		return image == null;
	}
	
	public final void drawAt(Graphics g, int n, int n2) {
		drawRegionAt(g, n, n2, 20, 0);
	}
	
	public final void drawAtFrame(Graphics g, int n, int n2, int n3) {
		drawRegionAt(g, n, n2, n3, 0);
	}
	
	public final void drawRegionAt(Graphics g, int n, int n2, int n3, int n4) {
		if (n4 != 0) {
			g.drawRegion(image, 0, 0, getFrameWidth(), getFrameCount(), n4, n, n2, n3);
		} else {
			g.drawImage(image, n, n2, n3);
		}
	}
	
	public final void drawRegionScaled(Graphics graphics, int packedSize, int i0, int i1, int i2, int i3) {
		// The second argument is the x position of the source region in the image, not a packed
		// size.
		graphics.drawRegion(image, packedSize, 0, i0, i1, 0, i2, i3, 20);
	}
}
