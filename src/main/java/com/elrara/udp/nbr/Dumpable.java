package com.elrara.udp.nbr;

/**
 * Types that write a readable form of themselves to a Dumper.
 */
public interface Dumpable {
    void dump(Dumper _os);
}
