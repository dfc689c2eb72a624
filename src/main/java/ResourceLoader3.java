public final class ResourceLoader3 {

    /**
     * Loads a resource by ID. Resources of type 0x06 with no sub-type are built from
     * two entries of the resource index: the first is loaded recursively and, if the
     * second one exists, both are combined by BitmapScaler.patchHeader().
     * All other resources delegate to ResourceLoader.loadBytes().
     */
    public static byte[] loadResource(int resId) {
        // Type is taken from bits 24 to 28; only type 0x06 with zero sub-type bits 16 to 23 is
        // composed.
        if ((resId & 0x1F000000) == 0x06000000) {
            int index = resId & 0x7FFF;
            if ((resId & 0xFF0000) == 0) {
                // Index slots index and index+2 hold the ids of the first and second resources.
                int headerSize = ResourceLoader.remapTable[index];
                int varSize = ResourceLoader.remapTable[index + 2];
                byte[] header = loadResource(headerSize);
                byte[] body = ResourceLoader.loadBytes(varSize);
                // When the second resource is missing, the first is returned unchanged.
                return body == null ? header : BitmapScaler.patchHeader(header, body);
            }
        }
        return ResourceLoader.loadBytes(resId);
    }
}
