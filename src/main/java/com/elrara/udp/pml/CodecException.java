/*
 * Checked exception that the parser and the value decoders raise on malformed PML.
 */
package com.elrara.udp.pml;

public class CodecException extends Exception {
	private static final long serialVersionUID = 3770337210250961910L;
	public CodecException() {
	}
	public CodecException(String s) {
		super(s);
	}
}
