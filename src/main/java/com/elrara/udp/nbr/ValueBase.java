/*
 * Shared interface of parsed values; SimpleValue is its leaf form, with no tagged children.
 */
package com.elrara.udp.nbr;

import com.elrara.udp.base.istr;

import java.util.List;

public interface ValueBase extends Dumpable {
    boolean simple();

    boolean has(int _tag);

    ValueBase get(int _tag);

    istr value_string();

    List<ValueItem> value_list();
}
