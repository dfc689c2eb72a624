final
class LookupTable
{
    /** @brief one entry per modulus, indexed with the modulus */
    private static LookupTable[] cache = new LookupTable[16];

    /** @brief size of the range the values are drawn from */
    private int modulus;
    private int current = -1;

    /**
     * Creates an entry for every modulus from 2 on
     */
    static
    {
        // Entries 0 and 1 stay null, so tableIndex must be between 2 and 15.
        for (int i = 2; i < cache.length; i++) {
            cache[i] = new LookupTable(i);
        }
    }

    /**
     * @param modulus modulus of this table
     */
    private LookupTable(int modulus)
    {
        this.modulus = modulus;
    }

    /**
     * @param tableIndex index of the lookup table to use
     * @return random value below the modulus, different from the previous one
     */
    static int next(int tableIndex)
    {
        LookupTable lt = cache[tableIndex];
        int num = FixedRandom.nextInt(lt.modulus);
        // A repeat is moved down by one, wrapping to the other end at 0, so the value is never the
        // same twice in a row.
        if (num == lt.current) {
            num--;
            if (num < 0) {
                num = (lt.current != 0) ? 0 : (lt.modulus - 1);
            }
        }
        lt.current = num;
        return num;
    }
}
