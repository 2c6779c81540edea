package com.dx.resources.google.gson.stream;

/**
 * A string pool for string reuse. This is typically most effective
 * when the strings being pooled are short and from a bounded set.
 * 一个用于字符串重复的字符串池。当池字符串很短且来自一个有界集合时，这通常是最有效的。
 */
final class StringPool {

    /**
     * There are two advantages to having an array and a mask instead of just a
     * size: speed and readability. HashMap doesn't permit us to control the
     * number of hash buckets.
     * 拥有数组和掩码而不是只是大小有两个优点:速度和可读性。HashMap不允许我们控制散列桶的数量。
     */
    private final String[] pool = new String[512];

    /**
     * Returns a pooled String equal to array[start..start+length). Each hash slot keeps only the
     * most recent string, so a collision replaces the older entry.
     */
    public String get(char[] array, int start, int length) {
        int hashCode = 0;
        for (int i = start; i < start + length; i++) {
            hashCode = 31 * hashCode + array[i];
        }

        /*
         * This function (xor-shift) was chosen because it mixes the bits of
         * hashCode sufficiently, is well known, and fast to execute.
         * 选择这个函数(xor-shift)是因为它混合了足够的哈希值，众所周知，而且执行速度快。
         */
        hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
        hashCode ^= (hashCode >>> 7) ^ (hashCode >>> 4);
        // Valid only because pool.length (512) is a power of two: the mask maps any hash to
        // 0..511.
        hashCode &= (pool.length - 1);

        String result = pool[hashCode];
        if (result != null && result.length() == length) {
            for (int i = 0; i < length; i++) {
                if (result.charAt(i) != array[start + i]) {
                    // A mismatch with the same length overwrites the slot.
                    return pool[hashCode] = new String(array, start, length);
                }
            }
            return result;
        }

        // Reached when the slot is empty or holds a string of another length.
        return pool[hashCode] = new String(array, start, length);
    }
}
