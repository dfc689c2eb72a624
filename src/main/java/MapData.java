/*
 * Loads map tables and tile images on demand, and keeps shared images alive while any loaded part
 * still marks them. loadHeader runs first, and only once: it reads block sizes, the 870 entries'
 * image ids and flags, and the sizes of three extra sections, then allocates tables for 19
 * sections. The first loadSection for a section reads that section's groups, object lists and
 * per-part bit masks. Each new part then gets every image named in its mask loaded. unloadSection
 * undoes this one part at a time: it frees images that no pending part still marks, and frees a
 * section's tables once none of its parts remain.
 */
import java.io.DataInputStream;

public final class MapData
{

    private static short headerSizes[];
    /**
     * There are 351 image slots, reached through entryIds, so several of the 870 entries can share
     * one slot.
     */
    private static TileImages entries[];
    private static short entryIds[];
    /**
     * Each entry's flag value picks its presence bit, which is bit 24 plus the value, in
     * packedSize. getPacked also tests its value-4 bit to swap width and height.
     */
    private static byte entryFlags[];
    static int sectionColors[];
    private static short sectionWidths[];
    private static short sectionHeights[];
    /**
     * Being non-null also marks that loadHeader has already run.
     */
    private static boolean loaded[];
    private static short tileCounts[];
    static byte subIndexCounts[][];
    static short groupKeys[][][];
    static int groupValues[][][];
    private static short objectCounts[];
    private static short objectTypes[][];
    static short objectPositions[][][];
    static int objectTimes[][][];
    private static int cache[][][];
    private static byte flagCounts[];
    /**
     * pending[s][p] is true while part p of section s has its images loaded.
     */
    private static boolean pending[][];
    private static byte masks[][][];

    public static void loadHeader()
    {
        if(loaded != null)
            return;
        try
        {
            DataInputStream dis = ResourceLoader.openStream(50332159);
            ResourceLoader.evict(50332159);
            headerSizes = new short[13];
            for(int i = 0; i < 13; i++)
                headerSizes[i] = dis.readShort();

            entries = new TileImages[351];
            entryIds = new short[870];
            entryFlags = new byte[870];
            for(int i = 0; i < 870; i++)
            {
                entryIds[i] = dis.readShort();
                entryFlags[i] = dis.readByte();
            }

            sectionColors = new int[3];
            sectionWidths = new short[3];
            sectionHeights = new short[3];
            for(int i = 0; i < 3; i++)
            {
                sectionColors[i] = dis.readInt();
                sectionWidths[i] = dis.readShort();
                sectionHeights[i] = dis.readShort();
            }

            loaded = new boolean[19];
            cache = new int[19][][];
            tileCounts = new short[19];
            subIndexCounts = new byte[19][];
            groupKeys = new short[19][][];
            groupValues = new int[19][][];
            objectCounts = new short[19];
            objectTypes = new short[19][];
            objectPositions = new short[19][][];
            objectTimes = new int[19][][];
            flagCounts = new byte[19];
            pending = new boolean[19][];
            masks = new byte[19][][];

            dis.close();
        }
        catch(Exception e)
        {
        }
    }

    public static void loadSection(int i, int j)
    {
        int i1 = j;
        int j1 = i;
        try
        {
            // A section's tables are read only once, so a later call for another part of the same
            // section goes straight to the image loading below.
            if(!loaded[j1])
            {
                loaded[j1] = true;
                // Each section has its own resource, numbered one after the header's, so section 0
                // reads 50332160.
                DataInputStream dis = ResourceLoader.openStream(j1 + 50332160);
                ResourceLoader.evict(j1 + 50332160);
                int k1 = dis.readShort();
                tileCounts[j1] = (short)k1;
                subIndexCounts[j1] = new byte[k1];
                groupKeys[j1] = new short[k1][];
                groupValues[j1] = new int[k1][];
                for(int l1 = 0; l1 < k1; l1++)
                {
                    int i2 = dis.readByte();
                    subIndexCounts[j1][l1] = (byte)i2;
                    groupKeys[j1][l1] = new short[i2];
                    groupValues[j1][l1] = new int[i2];
                    for(int j2 = 0; j2 < i2; j2++)
                    {
                        groupKeys[j1][l1][j2] = dis.readShort();
                        // The low short is masked with 0xffff so its sign cannot spread into the
                        // high half; the shorts 1 and -1 give 0x0001FFFF.
                        groupValues[j1][l1][j2] = dis.readShort() << 16 | dis.readShort() & 0xffff;
                    }

                }

                int l2 = dis.readShort();
                objectCounts[j1] = (short)l2;
                objectTypes[j1] = new short[l2];
                objectPositions[j1] = new short[l2][];
                objectTimes[j1] = new int[l2][];
                for(int i3 = 0; i3 < l2; i3++)
                {
                    int j3 = dis.readByte();
                    objectTypes[j1][i3] = (short)j3;
                    objectPositions[j1][i3] = new short[j3];
                    objectTimes[j1][i3] = new int[j3];
                    for(int k3 = 0; k3 < j3; k3++)
                    {
                        objectPositions[j1][i3][k3] = dis.readShort();
                        // The stored value is ten times the short that was read.
                        objectTimes[j1][i3][k3] = 10 * dis.readShort();
                    }

                }

                int k3 = dis.readByte();
                cache[j1] = new int[k3][];
                flagCounts[j1] = (byte)k3;
                pending[j1] = new boolean[k3];
                masks[j1] = new byte[k3][];
                for(int l3 = 0; l3 < k3; l3++)
                {
                    int j4 = dis.readUnsignedShort();
                    byte mask[];
                    // A mask has 4 header bytes plus one bit per entry, rounded up to whole bytes:
                    // 870 bits need 109 bytes, or 113 in all. The bit count is written at offset
                    // 0, and the stream fills everything from offset 2 on.
                    ByteUtil.writeShort(mask = new byte[4 + (7 + j4) / 8], 0, (short)j4);
                    dis.readFully(mask, 2, 2 + (7 + j4) / 8);
                    masks[j1][l3] = mask;
                }

                dis.close();
            }
        }
        catch(Exception exception)
        {
        }
        // The images for a part load once, until unloadSection clears this flag.
        if(!pending[j1][i1])
        {
            pending[j1][i1] = true;
            // bit set of entry ids still to be loaded: bit count at 0, set count at 2, bits from 4
            byte bits[] = new byte[48];
            // 48 bytes hold the 4 header bytes and 352 bits, enough for the 351 image ids.
            ByteUtil.writeShort(bits, 0, (short)351);
            int keys[] = null;
            // Pass 0 loads, with null data, each missing image whose first channel is not empty,
            // and collects the ids of those whose first channel is empty. Their resources are then
            // requested together, pass 1 loads each image still lacking its presence bit from its
            // resource, and the batch is released.
            for(int k2 = 0; k2 < 2; k2++)
            {
                for(int l2 = 0; l2 < 870; l2++)
                    if(BitUtil.isBitSet(masks[j1][i1], l2))
                    {
                        short id = entryIds[l2];
                        TileImages trioGraphics = getEntry(l2, true, null);
                        byte bit = entryFlags[l2];
                        // An entry counts as present when bit 24 plus its flag value is set in
                        // channel 0's packedSize.
                        boolean present = (trioGraphics.channels[0].packedSize & 1 << 24 + bit) != 0;
                        if(!present)
                            if(k2 == 0)
                            {
                                if(trioGraphics.channels[0].isEmpty())
                                {
                                    boolean added = !BitUtil.isBitSet(bits, id);
                                    if(added)
                                        bits[4 + id / 8] |= 1 << id % 8;
                                    // The set count at offset 2 grows only when the id is new, so
                                    // an image shared by several entries is requested once.
                                    ByteUtil.writeShort(bits, 2, (short)(BitUtil.readLength(bits) + (added ? 1 : 0)));
                                } else
                                {
                                    trioGraphics.load(null, bit);
                                }
                            } else
                            {
                                trioGraphics.load(ResourceLoader.loadBytes(computeKey(id)), bit);
                            }
                    }
                if(k2 == 0)
                {
                    keys = new int[BitUtil.readLength(bits)];
                    int count = 0;
                    for(int l3 = 0; l3 < 351; l3++)
                        if(BitUtil.isBitSet(bits, l3))
                            keys[count++] = computeKey(l3);
                    ResourceLoader.loadAll(keys);
                    continue;
                }
                ResourceLoader.releaseAll(keys);
            }
        }
    }

    public static void unloadSection(int i, int j)
    {
        if(loaded[i])
        {
            cache[i][j] = null;
            boolean released;
            // Images are released only when this part was pending; unloading the same part a
            // second time just clears its cache again.
            if((released = pending[i][j]))
            {
                pending[i][j] = false;
                // Every existing entry is checked, not only those in this part's mask. An entry is
                // kept if any pending part of any loaded section still has its bit, and this part
                // no longer counts because its flag was just cleared.
                for(int l = 0; l < 870; l++)
                {
                    TileImages trioGraphics;
                    if((trioGraphics = getEntry(l, false, null)) == null)
                        continue;
                    // an entry stays while any other loaded part still refers to it
                    boolean inUse = false;
                    for(int j1 = 0; j1 < 19 && !inUse; j1++)
                        if(loaded[j1])
                        {
                            for(int k1 = 0; k1 < flagCounts[j1]; k1++)
                                if(pending[j1][k1] && BitUtil.isBitSet(masks[j1][k1], l))
                                {
                                    inUse = true;
                                    break;
                                }

                        }

                    if(!inUse)
                    {
                        byte bit = entryFlags[l];
                        for(int i2 = 0; i2 < trioGraphics.channels.length; i2++)
                        {
                            SpriteImage channel = trioGraphics.channels[i2];
                            // Only this entry's presence bit is cleared. A channel keeps its image
                            // while any other flag bit remains set.
                            channel.packedSize &= ~(1 << 24 + bit);
                            if(!channel.hasFlags())
                                channel.image = null;
                        }

                        // The shared slot is emptied once channel 0 has no flags left.
                        if(!trioGraphics.channels[0].hasFlags())
                            setEntry(l, null);
                    }
                }

            }
            if(released)
            {
                boolean flag = false;
                for(int j2 = 0; j2 < flagCounts[i]; j2++)
                    if(pending[i][j2])
                    {
                        flag = true;
                        break;
                    }

                // With no part of the section still pending, its tables are dropped and loaded is
                // reset, so the next loadSection reads its resource again.
                if(!flag && loaded[i])
                {
                    loaded[i] = false;
                    cache[i] = null;
                    subIndexCounts[i] = null;
                    groupKeys[i] = null;
                    groupValues[i] = null;
                    objectTypes[i] = null;
                    objectPositions[i] = null;
                    objectTimes[i] = null;
                    pending[i] = null;
                    masks[i] = null;
                }
            }
        }
    }

    /**
     * Returns the width in the high 16 bits and the height in the low 16. Indices below 870 are
     * entries, which must already be loaded because the lookup does not create them; indices 870
     * to 872 select the three header sections. For example, a 16 by 32 entry gives 0x00100020, or
     * 0x00200010 if its flag has the value-4 bit.
     */
    static int getPacked(int i)
    {
        int l = 0;
        int j1 = 0;
        if(isTile(i))
        {
            TileImages trioGraphics = getEntry(i, false, null);
            if((entryFlags[i] & 4) == 0)
            {
                l = trioGraphics.getWidth();
                j1 = trioGraphics.getHeight();
            } else
            {
                l = trioGraphics.getHeight();
                j1 = trioGraphics.getWidth();
            }
        } else
        {
            i -= 870;
            l = sectionWidths[i];
            j1 = sectionHeights[i];
        }
        return l << 16 | j1;
    }

    static boolean isTile(int i)
    {
        return i < 870;
    }

    private static void setEntry(int i, TileImages trioGraphics)
    {
        entries[entryIds[i]] = trioGraphics;
    }

    /**
     * Finds the slot through entryIds. Only when flag is true does it create a TileImages from ai
     * for an empty slot and store it there.
     */
    private static TileImages getEntry(int i, boolean flag, int ai[])
    {
        TileImages s;
        if((s = entries[entryIds[i]]) == null && flag)
        {
            s = new TileImages(ai);
            setEntry(i, s);
        }
        return s;
    }

    static TileImages getEntryAt(int i)
    {
        return getEntry(i, false, null);
    }

    static byte getFlags(int i)
    {
        return entryFlags[i];
    }

    // resource key: block number found by walking the header sizes, plus the index
    private static int computeKey(int i)
    {
        int j = 0;
        // With header sizes 100 and 200, index 150 passes the first block (k becomes 50, j becomes
        // 1) and stops inside the second block, so the key is 570819091 + 65536 + 150.
        for(int k = i; k >= headerSizes[j]; k -= headerSizes[j++]);
        return 570819091 + (j << 16) + i;
    }
}
