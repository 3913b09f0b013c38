/*
 * Decodes a byte buffer into a tree of values and returns its single top-level value, or null for
 * empty input. A leaf is a header byte, a size field and data. A nested value is NEST_BEGIN, then
 * pairs of a tag byte and a child, then NEST_END. from is the only entry point, and every read
 * advances one shared ByteStream.
 */
package com.elrara.udp.nbr;

import com.elrara.udp.base.ByteStream;
import com.elrara.udp.base.istr;
import com.elrara.udp.pml.CodecException;

import java.util.ArrayDeque;
import java.util.Deque;

public class Parser {

    private ByteStream iptr_;

    public static ValueBase from(istr _buf) throws CodecException {
        Parser parser = new Parser(_buf);
        return parser.parseValue();
    }

    private Parser(istr _buf) {
        iptr_ = new ByteStream(_buf);
    }

    private boolean eof() {
        return iptr_.eof();
    }

    /**
     * Each pass either opens a nested value or reads a leaf and files it under a tag popped from
     * tags. The inner loop then reads the next tag or closes finished values. Example: NEST_BEGIN,
     * tag 1, a leaf, NEST_END pushes a value and tag 1, adds the leaf under 1, then closes and
     * returns the value. Open values still pending at end of input are closed as if NEST_END
     * followed.
     */
    private ValueBase parseValue() throws CodecException {
        // nested values are tracked on explicit stacks instead of the call stack
        Deque<ComplexValue> values = new ArrayDeque<>();
        Deque<Byte> tags = new ArrayDeque<>();
        while (true) {
            if (!eof() && iptr_.match(BinaryStream.NEST_BEGIN)) {
                iptr_.advance(BinaryStream.NEST_BEGIN.length);
                values.push(new ComplexValue());
            } else {
                LSD lsd = readLSD();
                ValueBase value = lsd == null ? null : new SimpleValue(lsd.buf_, lsd.textual_);
                if (values.isEmpty())
                    return value;
                values.peek().add(tags.pop(), value);
            }

            while (true) {
                ComplexValue cv = values.peek();
                if (!eof() && !iptr_.match(BinaryStream.NEST_END)) {
                    tags.push(iptr_.readByte());
                    break;
                }
                if (!eof())
                    iptr_.advance(BinaryStream.NEST_END.length);
                values.pop();
                if (values.isEmpty())
                    return cv;
                values.peek().add(tags.pop(), cv);
            }
        }
    }

    /**
     * The header's low nibble counts the size bytes, and a high nibble of 0xF marks text, so 0xF1
     * means text with one size byte. Returns null at end of input or for a count of 0. A size of 0
     * or less leaves buf_ null.
     */
    private LSD readLSD() throws CodecException {
        LSD lsd;
        if (eof()) {
            lsd = null;
        } else {
            byte lengthOfSize = iptr_.readByte();
            if (eof()) {
               lsd = null;
            } else {
                lsd = new LSD();
                // high nibble all set marks textual data
                lsd.textual_ = (lengthOfSize & 0xf0) == 0xf0;
                lengthOfSize &= 0x0f;
                if (lengthOfSize == 0) {
                    lsd = null;
                } else {
                    istr sSize = iptr_.readBytes(lengthOfSize);
                    if (!eof()) {
                        int size = (int) BinaryStream.readInt(sSize);
                        if (size > 0) {
                            lsd.buf_ = iptr_.readBytes(size);
                        }
                    }
                }
            }
        }

        return lsd;
    }

    class LSD {
        boolean textual_;
        istr buf_;

        LSD() {
            textual_ = false;
            buf_ = null;
        }
    }
}
