/*
 * Big-endian helpers for reading and writing binary data: bulk reads from a DataInputStream, and
 * packing or unpacking ints and shorts at a given position in a byte array.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteUtil {
	public static byte[] readBytes(DataInputStream dataInput, int numBytes)
			throws IOException {
		byte[] outByteArray = new byte[numBytes];
		// readFully keeps reading until the whole array is filled, and throws EOFException if the
		// stream ends first.
		dataInput.readFully(outByteArray);
		return outByteArray;
	}

	public static int[] readInts(DataInputStream dataInput, int numInts)
			throws IOException {
		int[] outIntArray = new int[numInts];
		for (int i = 0; i < numInts; i++)
			outIntArray[i] = dataInput.readInt();
		return outIntArray;
	}

	public static int readIntAt(byte[] byteStream, int streamPosition) {
		// Bytes are combined most significant first, and each one is masked so that sign extension
		// does not spill into the higher bits; bytes 01 02 03 FF give 0x010203FF.
		return ((byteStream[streamPosition] << 24) & 0xFF000000)
				| ((byteStream[streamPosition + 1] << 16) & 0xFF0000)
				| ((byteStream[streamPosition + 2] << 8) & 0xFF00)
				| (byteStream[streamPosition + 3] & 0xFF);
	}

	public static int writeInt(byte[] byteStream, int streamPosition,
			int intValue) {
		// Writes most significant byte first, which matches readIntAt, and returns the value it
		// was given.
		byteStream[streamPosition] = (byte) (intValue >> 24);
		byteStream[(streamPosition + 1)] = (byte) (intValue >> 16);
		byteStream[(streamPosition + 2)] = (byte) (intValue >> 8);
		byteStream[(streamPosition + 3)] = (byte) intValue;
		return intValue;
	}

	public static short writeShort(byte[] byteStream, int streamPosition,
			short shortValue) {
		byteStream[streamPosition] = (byte) (shortValue >> 8);
		byteStream[(streamPosition + 1)] = (byte) shortValue;
		return shortValue;
	}
}
