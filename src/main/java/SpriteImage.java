/*
 * Wraps an LCDUI Image and packs its width, height and a set of flag bits into one int. An image
 * comes either from encoded bytes or from a copy of one frame-wide column of a strip image.
 * Drawing goes straight through drawImage, or through drawRegion when a transform or a source
 * offset is needed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {
	
	public Image image;
	
	int packedSize;
	
	public final int getWidth() {
		// packedSize holds the width in bits 0-11, the height in bits 12-23, and flags in bits
		// 24 and up.
		return packedSize & 4095;
	}
	
	public final int getHeight() {
		// Width 64 and height 16 pack as 64 | 16<<12, and this mask and shift give back 16.
		return (packedSize & 16773120) >>> 12;
	}
	
	private void setDimensions(int width, int height) {
		// The height goes in bits 12-23; it must fit in 12 bits or it spills into the flags.
		this.packedSize = (width | height << 12);
	}

	/**
	 * Sets bit 24+frameInfo, so frameInfo 0 sets bit 24.
	 */
	private void setFlagBit(int frameInfo) {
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
	
	/**
	 * Copies frame index of the strip, taking the pixels at x = index*width and y = 0 with size
	 * width by height, into a new image that keeps alpha.
	 */
	protected SpriteImage(SpriteImage spriteImage, int index, int width, int height) {
		setDimensions(width, height);
		setFlagBit(0);
		int[] rgb = new int[width * height];
		spriteImage.image.getRGB(rgb, 0, getWidth(), index * width, 0, width, height);
		image = Image.createRGBImage(rgb, width, height, true);
	}
	
	/**
	 * Decodes only once; when an image is already set, a call just adds flag bit index.
	 */
	public final void loadFromBytes(byte[] array, int index) {
		if (image == null) {
			image = Image.createImage(array, 0, array.length);
			setDimensions(image.getWidth(), image.getHeight());
		}
		setFlagBit(index);
	}
	
	public final boolean isEmpty() {
		return image == null;
	}
	
	public final void drawAt(Graphics g, int x, int y) {
		drawRegionAt(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}
	
	public final void drawAtFrame(Graphics g, int x, int y, int anchor) {
		drawRegionAt(g, x, y, anchor, 0);
	}
	
	public final void drawRegionAt(Graphics g, int x, int y, int anchor, int transform) {
		if (transform != 0) {
			g.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
		} else {
			g.drawImage(image, x, y, anchor);
		}
	}
	
	/**
	 * The source y is always 0 and no transform is applied, so this only slices frames from a
	 * horizontal strip.
	 */
	public final void drawRegion(Graphics graphics, int srcX, int width, int height, int x, int y) {
		graphics.drawRegion(image, srcX, 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
