package com.elrara.udp.nbr;

import com.elrara.udp.pml.CodecException;

/**
 * Base64 text of the PML bytes value: standard alphabet, '=' padding.
 */
public class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] _in) {
        StringBuilder sb = new StringBuilder((_in.length + 2) / 3 * 4);
        for (int i = 0 ; i < _in.length ; i += 3) {
            int n = Math.min(3, _in.length - i);
            int bits = (_in[i] & 0xFF) << 16;
            if (n > 1)
                bits |= (_in[i + 1] & 0xFF) << 8;
            if (n > 2)
                bits |= _in[i + 2] & 0xFF;
            for (int j = 0 ; j < 4 ; j++) {
                sb.append(j <= n ? ALPHABET.charAt((bits >> (18 - 6 * j)) & 0x3F) : '=');
            }
        }
        return sb.toString();
    }

    /**
     * Padding may be left out; a character outside the alphabet or a length that leaves a single
     * spare character throws.
     */
    public static byte[] decode(String _s) throws CodecException {
        int len = _s.length();
        while (len > 0 && _s.charAt(len - 1) == '=')
            len--;
        if (len % 4 == 1)
            throw new CodecException("base64 length " + _s.length());
        byte[] out = new byte[len * 3 / 4];
        int bits = 0, n = 0, o = 0;
        for (int i = 0 ; i < len ; i++) {
            int v = ALPHABET.indexOf(_s.charAt(i));
            if (v < 0)
                throw new CodecException("base64 char " + _s.charAt(i));
            bits = (bits << 6) | v;
            n += 6;
            if (n >= 8) {
                n -= 8;
                out[o++] = (byte)(bits >> n);
            }
        }
        return out;
    }
}
