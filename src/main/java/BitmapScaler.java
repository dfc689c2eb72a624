public final class BitmapScaler
{
    /** @brief scratch space for image dimensions {width, height, bit depth} */
    private static int[] dims = new int[3];

    /**
     * Returns a copy of {@code png} with the bytes of {@code palette}
     * written over it starting at offset 41, the PLTE data after the IHDR chunk.
     */
    public static byte[] patchPalette(byte[] png, byte[] palette)
    {
        // Works on a copy so the caller's array is left unchanged; palette must fit inside png past
        // offset 41.
        byte[] patched = new byte[png.length];
        System.arraycopy(png, 0, patched, 0, png.length);

        //# copy the replacement bytes into the PNG at offset 41
        System.arraycopy(palette, 0, patched, 41, palette.length);

        return patched;
    }

    /** @brief resize png image through a decimation (scaling down) algorithm */
    public static byte[] resizeImage(byte[] png, int percent, int bitShift)
    {
        //# calculate the size and check how many bytes the PNG input data takes
        readHeader(png);
        int bitDepth = dims[2];
        int oldWidth = dims[0];
        int oldHeight = dims[1];
        // Each row holds one filter byte plus the packed pixel bits, rounded up to whole bytes; 10
        // pixels at depth 2 give 1 + 3 = 4 bytes.
        int oldStride = 1 + (oldWidth * bitDepth + 7 >>> 3);

        // percent is in tenths of a percent: 500 halves each side. A side that rounds to 0 is kept
        // at 1 pixel.
        int newWidth = (oldWidth * percent) / 1000;
        int newHeight = (oldHeight * percent) / 1000;
        if (newWidth == 0) {
            newWidth = 1;
        }
        if (newHeight == 0) {
            newHeight = 1;
        }
        int newStride = 1 + (newWidth * bitDepth + 7 >>> 3);

        //# copy the chunks into the data buffer and resize the IDAT too
        int[] idatOffset = new int[1];
        byte[] png2 = resizeChunks(png, newWidth, newHeight, idatOffset);

        //# offset of the uncompressed pixel rows inside the IDAT chunk
        int inOffset = idatOffset[0] + 4 + 2 + 9;
        int outOffset = inOffset;

        //# walk the source pixels and copy the picked ones to the destination
        int oldRow = -1;
        int srcY = 0;
        int wrapY = 0;
        // Every source row is walked, but a row is copied only when it maps to a new destination
        // row; later source rows that map to the same row are skipped.
        for (int y = 0; y < oldHeight; y++) {
            if (oldRow != srcY) {
                oldRow = srcY;
                int oldPixel = -1;
                int srcX = 0;
                int wrapX = 0;
                for (int x = 0; x < oldWidth; x++) {
                    //# copy bits
                    if (oldPixel != srcX) {
                        oldPixel = srcX;

                        //# get the bits of the old pixel
                        int oldStart  = inOffset + 1 + (oldStride * y) + (x / (8 / bitDepth));
                        // Several pixels share one byte below depth 8, with the leftmost pixel in
                        // the high bits; x = 1 at depth 2 gives a shift of 4.
                        int maskShift = ((8 / bitDepth) - 1 - x % (8 / bitDepth)) * bitDepth;
                        int pixel = (png[oldStart] & (255 >>> (8 - bitDepth) << maskShift))
                                    >>> maskShift;

                        //# copy the bits to the new pixel
                        int newStart  = outOffset + 1 + (newStride * srcY) + (srcX / (8 / bitDepth));
                        maskShift = ((8 / bitDepth) - 1 - srcX % (8 / bitDepth)) * bitDepth;
                        // Clears the target bits, then ORs in the pixel. The shift pair keeps the
                        // value within a byte. The filter byte stays zero, as png2 starts zeroed.
                        png2[newStart] = (byte)((png2[newStart] & ((255 >>> (8 - bitDepth)) << maskShift^255))
                                                | ((pixel << maskShift) << 24 >> 24));
                    }
                    // Bresenham-style step: the destination column advances when the doubled error
                    // reaches oldWidth - 1, so newWidth columns are spread evenly.
                    if ((wrapX += newWidth - 1) << 1 >= oldWidth - 1) {
                        srcX++;
                        wrapX -= oldWidth - 1;
                    }
                }
            }
            if ((wrapY += newHeight - 1) << 1 >= oldHeight - 1) {
                srcY++;
                wrapY -= oldHeight - 1;
            }
        }

        //# update the adler32 and crc32 checksums
        int dataLen = newStride * newHeight;
        int base = idatOffset[0];
        int dataStart = base + 15;
        int checksum = Util.adler32(png2, dataStart, dataLen);
        ByteUtil.writeInt(png2, dataStart + dataLen, checksum);
        // The CRC covers the chunk type and the whole payload: zlib header, block header, pixel
        // data and the Adler-32 (dataLen + 15 bytes).
        checksum = Util.crc32(png2, base + 4, dataLen + 15, 0);
        ByteUtil.writeInt(png2, dataStart + dataLen + 4, checksum);

        return png2;
    }

    /**
     * Reads the image dimensions out of the PNG header fragment of {@code png}.
     */
    private static void readHeader(byte[] png)
    {
        dims[0] = ByteUtil.readIntAt(png, 16);
        dims[1] = ByteUtil.readIntAt(png, 20);
        // Reads width, height and bit depth at their fixed IHDR offsets just after the 8-byte
        // signature; the bit depth must divide 8.
        dims[2] = png[24];
    }

    /**
     * Copies the chunks of {@code png} into a new buffer, patches the image
     * dimensions and resizes the IDAT chunk; the IDAT chunk position is
     * stored in {@code idatOffset[0]}.
     */
    private static byte[] resizeChunks(byte[] png, int newWidth, int newHeight, int[] idatOffset)
    {
        //# create a new buffer to store the patched file
        readHeader(png);
        int oldSize = ((dims[0] * dims[2] + 7 >>> 3) + 1) * dims[1];
        int newSize = ((newWidth * dims[2] + 7 >>> 3) + 1) * newHeight;
        // Only the raw pixel data changes size; every other byte keeps its length.
        byte[] png2 = new byte[png.length - oldSize + newSize];

        //# copy the signature and the IHDR chunk
        System.arraycopy(png, 0, png2, 0, 33);

        //# patches the width, heigth and the checksum of the IHDR chunk
        ByteUtil.writeInt(png2, 16, newWidth);
        ByteUtil.writeInt(png2, 20, newHeight);
        // The IHDR CRC covers type and data (17 bytes from offset 12) and must be rewritten after
        // the size patch.
        ByteUtil.writeInt(png2, 29, Util.crc32(png2, 12, 4 + 13, 0));

        //# copy the chunks and the image data, patch the image data length
        int source = 33;
        int dest = 33;
        while (source < png.length) {
            int l = ByteUtil.readIntAt(png, source) + 12;
            // Chunk type "IDAT" read as a big-endian int. The data is taken to be one stored
            // deflate block, not compressed.
            if (ByteUtil.readIntAt(png, source + 4) == 1229209940) {
                //# store the position of the IDAT chunk
                idatOffset[0] = dest;
                System.arraycopy(png, source, png2, dest, 4 + 4 + 1 + 2);
                // Skips the old length, type, zlib header, block header, pixels, Adler-32 and CRC:
                // oldSize + 23 bytes in total.
                source += oldSize + 4 + 2 + 17;

                //# write the new IDAT chunk length
                ByteUtil.writeInt(png2, dest, newSize + 11);
                dest += 4 + 4 + 1 + 2;

                //# write the stored block length and its complement
                int swapped = 0xff00 & newSize << 8 | newSize >>> 8;
                // A stored block keeps LEN little-endian, followed by its one's complement NLEN.
                ByteUtil.writeInt(png2, dest, swapped << 16 | 0xffff & ~swapped);
                // Leaves room for the pixel data and the trailing Adler-32 and CRC, which
                // resizeImage fills in later.
                dest += newSize + 2 + 10;
            } else {
                System.arraycopy(png, source, png2, dest, l);
                source += l;
                dest += l;
            }
        }
        return png2;
    }
}
