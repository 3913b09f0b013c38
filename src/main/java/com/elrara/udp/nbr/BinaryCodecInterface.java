/*
 * Contract for objects that decode from a tagged BinaryInStream, encode into a BinaryOutStream,
 * and can be dumped.
 */
package com.elrara.udp.nbr;

import com.elrara.udp.pml.CodecException;

public interface BinaryCodecInterface extends Dumpable
{
	public void decode(BinaryInStream _is) throws CodecException;
	
	public void encode(BinaryOutStream _os);
}
