/*
 * Encodes bytes to standard Base64 with '=' padding and decodes it back, mapping each 3-byte group
 * to 4 characters of 6 bits each. RsaEncryptor uses decode for its key and encode for its
 * ciphertext.
 */
package com.uc.base.params.codec;

public class Base64Util {
    /**
     * Walks the input three bytes at a time, so an empty array yields "".
     */
    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        int len = data.length;
        int i = 0;

        while (i < len) {
            sb.append(encodeBlock(data, i));
            i += 3;
        }

        return sb.toString();
    }

    protected static char[] encodeBlock(byte[] raw, int offset) {
        int block = 0;
        // slack counts the bytes after offset, so end caps the read at three bytes. With one byte
        // left, slack and end are both 0.
        int slack = raw.length - offset - 1;
        int end = (slack >= 2) ? 2 : slack;

        for (int i = 0; i <= end; i++) {
            byte b = raw[offset + i];
            // Java bytes are signed, so -1 becomes 255 before being shifted into the 24-bit block.
            int neuter = (b < 0) ? b + 256 : b;
            block += neuter << (8 * (2 - i));
        }

        char[] base64 = new char[4];

        for (int i = 0; i < 4; i++) {
            int sixbit = (block >>> (6 * (3 - i))) & 0x3f;
            base64[i] = toBase64Char(sixbit);
        }

        // With one input byte only two characters carry data, and with two bytes three; the
        // remaining positions become '='.
        if (slack < 1) base64[2] = '=';
        if (slack < 2) base64[3] = '=';

        return base64;
    }

    protected static char toBase64Char(int value) {
        if (value >= 0 && value <= 25)
            return (char) ('A' + value);
        else if (value >= 26 && value <= 51)
            return (char) ('a' + (value - 26));
        else if (value >= 52 && value <= 61)
            return (char) ('0' + (value - 52));
        else if (value == 62)
            return '+';
        else if (value == 63)
            return '/';
        else
            return '?';
    }

    /**
     * Expects a non-empty string whose length is a multiple of 4, since the padding scan starts at
     * the last character and the loop reads four characters per step.
     */
    public static byte[] decode(String s) {
        int pad = 0;
        for (int i = s.length() - 1; s.charAt(i) == '='; i--)
            pad++;

        // Output size: for "QQ==" this is 4*6/8 = 3, minus 2 for padding, giving 1 byte.
        int length = s.length() * 6 / 8 - pad;
        byte[] raw = new byte[length];
        int rawIndex = 0;
        for (int i = 0; i < s.length(); i += 4) {
            int block = (fromBase64Char(s.charAt(i)) << 18)
                    + (fromBase64Char(s.charAt(i + 1)) << 12)
                    + (fromBase64Char(s.charAt(i + 2)) << 6)
                    + (fromBase64Char(s.charAt(i + 3)));

            // The raw.length bound drops the zero bytes produced by '=' characters, which
            // fromBase64Char maps to 0.
            for (int j = 0; j < 3 && rawIndex + j < raw.length; j++)
                raw[rawIndex + j] = (byte) ((block >> (8 * (2 - j))) & 0xff);
            rawIndex += 3;
        }

        return raw;
    }

    protected static int fromBase64Char(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        else if (c >= 'a' && c <= 'z')
            return c - 'a' + 26;
        else if (c >= '0' && c <= '9')
            return c - '0' + 52;
        else if (c == '+')
            return 62;
        else if (c == '/')
            return 63;
        else if (c == '=')
            return 0;
        else
            return -1;
    }
}
