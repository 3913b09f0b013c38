/*
 * Static helpers for lowercase hex conversion between bytes and strings, matching a byte pattern
 * inside a buffer, typed minimums, bit width and boolean text.
 */
package com.elrara.udp.nbr;

public class Util {
    //----- utility

    public static boolean equal(byte[] _buf, int _pos, byte[] _pattern) {
        assert _buf != null && _pattern != null;
        for (int i = 0 ; i < _pattern.length ; i++) {
            if (_buf[_pos + i] != _pattern[i])
                return false;
        }
        return true;
    }

    /**
     * Keeps only the low four bits, so 26 gives 'a', the same as 10.
     */
    public static char int2hexchar(int _v) {
        return Character.forDigit(_v & 0x0F, 16);
    }

    /**
     * Character.digit returns -1 for a character that is not a hex digit.
     */
    public static int hexchar2int(char _v) {
        return Character.digit(_v, 16);
    }

    public static char[] byte2hexstr(byte _b) {
        char[] chs = {int2hexchar((_b >> 4) & 0x0F), int2hexchar((_b >> 0) & 0x0F)};
        return chs;
    }

    /**
     * Example: '3' and 'c' give (3 << 4) + 12, which is 60.
     */
    public static byte hexstr2byte(char _c1, char _c2) {
        int by = hexchar2int(_c1);
        by <<= 4;
        by += hexchar2int(_c2);
        return (byte)by;
    }

    public static String bytes2hexstr(byte[] _bin) {
        StringBuilder sb = new StringBuilder(_bin.length * 2);
        for (int i = 0 ; i < _bin.length ; i++) {
            sb.append(int2hexchar((_bin[i] >> 4) & 0x0F));
            sb.append(int2hexchar((_bin[i] >> 0) & 0x0F));
        }
        return sb.toString();
    }

    public static byte[] hexstr2bytes(String _s) {
        byte[] bin = new byte[(_s.length() + 1) / 2];
        for (int i = 0 ; i < _s.length() ; i += 2) {
            bin[i >> 1] = hexstr2byte(_s.charAt(i), _s.charAt(i + 1));
        }
        return bin;
    }

    public static long min(long _a, long _b) {
        return _a < _b ? _a : _b;
    }

    public static int min(int _a, int _b) {
        return _a < _b ? _a : _b;
    }

    public static short min(short _a, short _b) {
        return _a < _b ? _a : _b;
    }

    public static byte min(byte _a, byte _b) {
        return _a < _b ? _a : _b;
    }

    /**
     * Counts bits up to the highest set one: 0 gives 0, 5 gives 3 and 8 gives 4. Negative values
     * give 32 because their sign bit is set.
     */
    public static int maxBits(int _v) {
        if (_v < 0)
            return 32;

        int bits = 0;
        while (_v != 0) {
            _v = _v >> 1;
            ++bits;
        }
        return bits;
    }

    public static String boolString(boolean _v) {
        return _v ? "true" : "false";
    }

    public static String boolString(long _v) {
        return boolString(_v != 0);
    }
}
