/*
 * Loads resource bytes by integer id, either from entries packed inside a container resource (ids
 * with bit 0x20000000 set) or from stand-alone class-path files named by the id's low 15 bits in
 * hex. Results are kept in a Hashtable keyed by those low 15 bits. Ids whose 0x1F000000 bits equal
 * 0x06000000 are first translated through remapTable, which loadIndexTable fills together with the
 * per-level tables. Packed reads share one open container stream with its directory and read
 * position. openEntryStream also leaves bufferedData and readLimit set for the caller to read
 * next, so calls must run one at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader
{
    /**
     * When set, loadString returns packed ids whose type byte is 255 as their decimal text.
     */
    public static boolean rawIds;
    /**
     * When set, putCached stores nothing and getCached drops any entry it finds.
     */
    public static boolean noCache;
    private static Hashtable cache;
    public static int[] remapTable;  //resource ids looked up by remapped index
    public static String[] resourceNames;	//names of the levels in the index table
    public static String[] resourceValues;	//extra data strings associated with each level
    public static int[] resourceIds;		//resource id associated with each level
    /**
     * Chunk buffer for streams whose length is not known ahead of time.
     */
    private static byte[] readBuffer;
    /**
     * Directory of the container that is currently open; the ids carry the container and
     * 0x20000000 bits, as readDirectory builds them.
     */
    private static int[] entryIds;
    /**
     * Holds one more element than entryIds; the last element is where the final entry ends, so
     * each entry's length is the next offset minus its own.
     */
    private static int[] entryOffsets;
    private static int currentFile;
    /**
     * Byte position within the container that dataStream has reached; directory offsets are
     * measured from the container's start.
     */
    private static int fileOffset;
    private static DataInputStream dataStream;
    /**
     * -1 when the length is unknown; openStream sets it to the length of cached bytes.
     */
    private static int readLimit;
    private static byte[] bufferedData;
    public static int currentLevel;

    static
    {
        readBuffer = new byte[128];
        cache = new Hashtable();
    }
    
    //load pak file index data table

    public static void loadIndexTable()
    {
        try
        {
            DataInputStream indexReader = openEntryStream(538116359);
            // Layout: an int count followed by that many ints, then an unsigned byte level count,
            // then per level two UTF strings and an int.
            int remapEntryCount = indexReader.readInt();

            remapTable = new int[remapEntryCount];

            for(int i = 0; i < remapTable.length; i++)
            {
                remapTable[i] = indexReader.readInt();
            }

            //read level table
            int levelCount = indexReader.readUnsignedByte();
            
            resourceNames = new String[levelCount];
            resourceValues = new String[levelCount];
            resourceIds = new int[levelCount];

            for (int i = 0; i < levelCount; i++) {
                resourceNames[i] = indexReader.readUTF();
                resourceValues[i] = indexReader.readUTF();
                resourceIds[i] = indexReader.readInt();
            }

            indexReader.close();
        }
	    catch(IOException e)
	    {
	    
	    }
    }
    
/**
 * "multi" selects -1. Any other name is searched from the last level down, and the loop stops at 0
 * without comparing it, so an unmatched name ends on level 0: with names a, b, c, "b" gives 1 and
 * "x" gives 0. The cache is cleared because ids of type 255 resolve to the current level's
 * container.
 */
public static void setLevel(String isoLevel)
{
	if("multi".equals(isoLevel))
	{
		currentLevel = -1;
	}
	else
	{
		currentLevel = resourceNames.length;
				
		while(--currentLevel > 0 && !resourceNames[currentLevel].equals(isoLevel));
		
	}
	cache.clear();
}

    
/**
 * Order: remap, check the cache, open, read by whichever route the stream state allows, then cache
 * the bytes. Returns null when the entry cannot be opened or a read fails before the bytes are
 * assigned.
 */
public static byte[] loadBytes(int resourceIndex)
{
	//remapped ids are resolved through the remap table
	if((resourceIndex & 0x1F000000) == 0x06000000)
	{
		resourceIndex = remapTable[resourceIndex & 0x7FFF];
	}
	
	Object cachedList;
	
	//if we have a cached byte array under the resource index...
	if((cachedList = getCached(resourceIndex)) instanceof byte[])
	{
		return (byte[])cachedList;
	}

	byte[] retrievedBytes = null;

	DataInputStream byteReader; //byte reader

	if((byteReader = openEntryStream(resourceIndex)) != null)
	{
		try
		{
			//read in bytes
			if(bufferedData != null)
			{
				// A packed entry arrives already read in full, so its bytes are used as they are.
				retrievedBytes = bufferedData; //(already read)
                        
				byteReader.close();
			}
			else if(readLimit >= 0)
			{
				retrievedBytes = ByteUtil.readBytes(byteReader, readLimit); //read [readLimit] number of bytes from a data stream
			}
			else
			{
				// Class-path streams have no known length, so they are read in 128-byte chunks
				// until read returns -1.
				ByteArrayOutputStream ba = new ByteArrayOutputStream(); //cache read bytes in dynamic byte array

				int byteToRead = 0; //init read buffer header index

				while((byteToRead = byteReader.read(readBuffer)) != -1) //read bytes into read buffer
					ba.write(readBuffer, 0, byteToRead); //concatenate read buffer to main byte array

				retrievedBytes = ba.toByteArray();

				ba.close();
				byteReader.close();
			}

			putCached(resourceIndex, retrievedBytes);
		}
		catch(IOException e)
		{
		
		}
	}

	return retrievedBytes;
}

    /**
     * Loads a resource by ID. Resources of type 0x06 with no sub-type are built from
     * two entries of the resource index: the image is loaded recursively and, if the
     * palette exists, both are combined by BitmapScaler.patchPalette().
     * All other resources delegate to loadBytes().
     */
    public static byte[] loadResource(int resId) {
        if ((resId & 0x1F000000) == 0x06000000) {
            int index = resId & 0x7FFF;
            if ((resId & 0xFF0000) == 0) {
                // Index slots index and index+2 hold the ids of the image and its palette.
                int imageId = remapTable[index];
                int paletteId = remapTable[index + 2];
                byte[] image = loadResource(imageId);
                byte[] palette = loadBytes(paletteId);
                // When the palette is missing, the image is returned unchanged.
                return palette == null ? image : BitmapScaler.patchPalette(image, palette);
            }
        }
        return loadBytes(resId);
    }
    
	public static DataInputStream openStream(int resourceId)
	{
		if((resourceId & 0x1F000000) == 0x06000000)
		{
		    resourceId = remapTable[resourceId & 0x7FFF];
		}
	
		Object o;
		if((o = getCached(resourceId)) instanceof byte[])
		{
		    // Cached bytes are served again from memory, and readLimit and bufferedData give the
		    // caller their length.
		    readLimit = (bufferedData = (byte[])o).length;
		    
		    return new DataInputStream(new ByteArrayInputStream(bufferedData));
		}
		return openEntryStream(resourceId);
	}

	private static DataInputStream openEntryStream(int resourceId)
	{
	    readLimit = -1;
	    bufferedData = null;
		
	    try
	    {
			if((0x20000000 & resourceId) != 0)
			{
			    
			    // Bits 16 to 23 choose the container; 255 means the container listed for the
			    // current level.
			    int type = (resourceId >>> 16) & 255;
			    int id = (resourceId & 0x7fff);
			    if(type == 255)
			    {
			        type = resourceIds[currentLevel];
			        type &= 0x7fff;
			    }
			        
			    // The directory is read again only when the container changes.
			    if(type != currentFile)
			    {
			        readDirectory(type);
			    }
		    
			    int idx = entryIds.length;
			    while (--idx >= 0 && (entryIds[idx] & 0x7fff) != id);
			        
			    int offset = entryOffsets[idx];
			    int length = entryOffsets[idx + 1] - offset;
			    
			    // The container stream only moves forward, so an entry behind the current position
			    // reopens the container; readDirectory leaves fileOffset just past the directory.
			    if(offset < fileOffset)
			        readDirectory(type);
			        
			    offset -= fileOffset;
			    // skip may skip fewer bytes than asked, so it repeats until the gap is closed.
			    while(offset > 0)
			        offset -= dataStream.skip(offset);
			        
			    if(length == 0)
			        bufferedData = new byte[length + 1];
			    else
			        bufferedData = ByteUtil.readBytes(dataStream, length);
			    
			    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bufferedData));
							
				// The stream now sits at the end of this entry, so the next forward read skips
				// from there.
				fileOffset = entryOffsets[idx + 1];
				return dis;
			}
			else
			{
			    // The low 15 bits in lower-case hex with a leading slash: 0x1A3 reads "/1a3".
			    String path = new StringBuffer().append("/").append(Integer.toHexString(resourceId & 0x7fff)).toString();
			    
			    InputStream is;
			    if((is = (path.getClass()).getResourceAsStream(path)) == null)
			        return null;
			    
				return new DataInputStream(is);
			}
		}
		catch (IOException e)
		{
			return null;
		}
		catch (OutOfMemoryError e)
		{
		    // On running out of memory the cache is cleared and the open is tried again; the retry
		    // starts with an empty cache, so a second failure is thrown rather than retried.
		    if(cache.size() > 0)
		    {
		        cache.clear();
				return openEntryStream(resourceId);
		    }
		    else
		    {
		        throw e;
		    }
		}
	}

    /**
     * Reads a container's header and directory. The flags word uses 0x8000 for ids counted up from
     * a base short, and 0x4000 for int offsets instead of unsigned shorts. fileOffset adds up the
     * bytes of the directory as it is read: 4 for the two header shorts, 2 per short offset (4
     * when the offsets are ints), 4 for the final int, plus 2 for the base or 2 per listed id.
     */
    private static void readDirectory(int packedId) {
        try {
            if (dataStream != null)
                dataStream.close();
            currentFile = packedId & 0x7fff;
            dataStream = openStream(currentFile);
            int properties = dataStream.readUnsignedShort();
            boolean sequentialIds = (properties & 0x8000) != 0;
            boolean in = (properties & 0x4000) != 0;

            int length = dataStream.readUnsignedShort();
            entryIds = new int[length];
            entryOffsets = new int[length + 1];
            fileOffset = 4 + (length << 1) + 4;
            if (in)
                fileOffset += (length << 1);

            int idOffset = 0;
            if (sequentialIds) {
                idOffset = dataStream.readUnsignedShort();
                fileOffset += 2;
            }
            for (int i = 0; i < length; i++) {
                if (sequentialIds)
                    entryIds[i] = idOffset + i;
                else {
                    entryIds[i] = dataStream.readUnsignedShort();
                    fileOffset += 2;
                }
                // Stored ids carry the container and the packed flag, so loadIntArray can return
                // them as full resource ids.
                entryIds[i] |= ((currentFile << 16) | 0x20000000);
                entryOffsets[i] = in ? dataStream.readInt() : dataStream
                        .readUnsignedShort();
            }

            entryOffsets[length] = dataStream.readInt();
        } catch (IOException e) {
        }
    }

	public static String loadString(int id)
	{
		if(rawIds && (0x20000000 & id) != 0 && (id >>> 16 & 255) == 255)
		{
			return String.valueOf(id);
		}
		// Ids 0 and 32767 stand for no string.
		if(id == 0 || id == 32767) return null;
		try
		{
			Object cached;
			if((cached = getCached(id)) instanceof String)
			return (String)cached;
	
			byte lol[];
			// Bytes cached by an earlier loadBytes are decoded rather than read again, and the
			// String then replaces them under the same key.
			if(cached instanceof byte[])
			{
			lol = (byte[])cached;
			}
			else
			{
			lol = loadBytes(id);
			}
	
			String ret;
			if(lol.length == 1 && lol[0] == 0)
			{
				ret = "";
			}
			else
			{
				ret = new String(lol, "UTF-8");
			}
			putCached(id, ret);
			return ret;
		} catch(Exception e) {

		}
	
		return null;
	}
    
	public static int[] loadIntArray(int resId)
	{
		// For this type the stream holds a short count followed by that many ints; on failure the
		// code falls through to the later cases.
		if ((0x1F000000 & resId) == 0x05000000)
		{
			try {
			    DataInputStream dis = openStream(resId);
			    int[] data = ByteUtil.readInts(dis, dis.readShort());
			    dis.close();
			    return data;
			} catch (Exception e) {
			}
		}
		
		// For this type the result is the id list of that container's directory.
		if ((0x1F000000 & resId) == 0x08000000)
		{
		  readDirectory(resId);
		  int[] arr = new int[entryIds.length];
		  System.arraycopy(entryIds, 0, arr, 0, entryIds.length);
		  
		  return arr;
		}
		// Any other id is returned as a one-element list of itself.
		return new int[] { resId };
	}
	
	public static int loadIndex; //loader's current resource loading index

	public static volatile boolean loadPaused; //pause loading while set

    /**
     * Loads the ids in order, with null for any that fail. loadIndex is public so that another
     * thread can follow progress, loadPaused is checked every 100 ms, and the thread yields every
     * fifth item.
     */
    public static byte[][] loadAll(int[] resourceIdList)
    {
        byte[][] loadedList = new byte[resourceIdList.length][];

        loadIndex = 0;

        while(loadIndex < resourceIdList.length)
        {
            while(loadPaused) Util.sleep(100L);

            loadedList[loadIndex] = loadBytes(resourceIdList[loadIndex]);

            if(loadIndex % 5 == 0) Thread.yield();

            loadIndex++;
        }

        return loadedList;
    }

public static void releaseAll(int[] resourceList)
{
    //evict every resource that lacks the 0x40000000 flag
    for(int i = 0; i < resourceList.length; i++) if((resourceList[i] & 0x40000000) == 0) evict(resourceList[i]);
}

public static void evict(int id)
{
    // Only the low 15 bits form the key, so ids that share them share one cache entry.
    cache.remove(new Integer(id & 0x7fff));
}

private static Object getCached(int resId)
{
    Object cached;

    //with noCache set, a cached entry is handed out once and then dropped
    if((cached = cache.get(new Integer(resId & 0x7fff))) != null && noCache) evict(resId);

    return cached;
}

private static void putCached(int resId, Object data)
{
    // Null data is never stored, so a failed load is tried again on the next request.
    if(!noCache && data != null) cache.put(new Integer(resId & 0x7fff), data);
}
    


}
