/*
 * Holds byte arrays that AdSettings2 turns into URL parts and parameter names by building a string
 * from them and lowering each char by 4. The values are therefore not readable in source; to
 * change one, take the new text, add 4 to each character code, and store those numbers in the
 * array. Arrays are read at every decode, so a change here takes effect on the next getter call.
 */
package belrano.computer_keybord_shortcut.ads;

class EncodedStrings {
    static byte[] encodedPrefix = new byte[]{108, 120, 120, 116, 119, 62, 51, 51, 123, 105, 102, 101, 116, 109, 50, 102, 112, 101, 103, 111, 119, 116, 101, 103, 105, 101, 116, 116, 119, 50, 103, 115, 113};
    static byte[] encodedSuffix = new byte[]{51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 112, 115, 107, 109, 114};
    static byte[] encodedVersionPath = new byte[]{51, 103, 115, 113, 116, 121, 120, 105, 51, 69, 116, 109, 51, 102, 119, 101, 99, 103, 115, 113, 116, 121, 120, 105, 118, 99, 119, 108, 115, 118, 120, 99, 103, 121, 120, 99, 111, 105, 125, 50, 120, 124, 120};
    /**
     * Non-final fields can be reassigned from within the package, while the final ones such as
     * encodedKeyM can only have their elements changed.
     */
    static byte[] encodedKeyW = new byte[]{69, 121, 120, 108};
    static byte[] encodedKeyZ = new byte[]{87, 120, 101, 120, 109, 103};
    static byte[] encodedBaseName = new byte[]{88, 115, 111, 105, 114};
    static byte[] encodedKeyY = new byte[]{84, 101, 103, 111, 101, 107, 105};
    static byte[] encodedKeyX = new byte[]{72, 105, 122, 109, 103, 105};
    static final byte[] encodedKeyM = new byte[]{101, 116, 116, 99, 109, 104};
    static final byte[] encodedKeyQ = new byte[]{101, 116, 116, 99, 114, 101, 113, 105};
    static final byte[] encodedKeyR = new byte[]{101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] encodedKeyS = new byte[]{101, 116, 116, 99, 119, 120, 115, 118, 105};
    static byte[] encodedKeyN = new byte[]{104, 105, 122, 109, 103, 105, 99, 109, 104};
    static final byte[] encodedKeyO = new byte[]{115, 119, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] encodedKeyP = new byte[]{104, 105, 122, 109, 103, 105, 99, 120, 115, 111, 105, 114};
}
