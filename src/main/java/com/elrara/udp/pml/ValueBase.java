/*
 * Abstract PML value: subclasses report emptiness, whether they are simple or a list, and a Long
 * view, while text output goes through Dumper.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumpable;
import com.elrara.udp.nbr.Dumper;

public abstract class ValueBase implements Dumpable {

    @Override
    public String toString() { return toCompactPml(); }
    public String toFormattedPml() { return toPml(true);  }
    public String toCompactPml()   { return toPml(false); }
    public String toPml(boolean _formatted) {
        return new Dumper(!_formatted).p(this).toString();
    }

    public abstract boolean empty();
    public abstract boolean simple();

    public abstract Long longValue();
}
