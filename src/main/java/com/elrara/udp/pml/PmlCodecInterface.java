/*
 * Contract for types that encode themselves to and decode themselves from PML streams, and can be
 * dumped.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumpable;

public interface PmlCodecInterface extends Dumpable {
	void encode(PmlOutStream _os);
	void decode(PmlInStream _is) throws CodecException;
}
