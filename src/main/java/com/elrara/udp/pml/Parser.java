/*
 * Public entry points that parse PML from a string or an input stream into a new root Unit. With
 * the list flag, parsing starts in the value state, so the text is read as the root's value with
 * no leading name. Otherwise it starts by reading the root's name. Each call builds a fresh
 * parser, so no state carries over between calls.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.InStreamInterface;

public class Parser extends ParserBase {
	public Parser(Unit _unit, boolean _list_value) {
		super(_unit, _list_value ? ParsingState.ParsingValue : ParsingState.ParsingName);		
	}
	public static Unit from(String _s, boolean _list_value) throws CodecException {
		Unit u = new Unit();
		Parser parser = new Parser(u, _list_value);
		parser.doParser(_s);
		return u;
	}
	public static Unit from(InStreamInterface _is, boolean _list_value) throws CodecException {
		Unit u = new Unit();
		Parser parser = new Parser(u, _list_value);
		parser.doParser(_is);
		return u;
	}
	public static Unit from(String _s) throws CodecException {
		return from(_s, false);
	}
	public static Unit fromList(String _s) throws CodecException {
		return from(_s, true);
	}
	public static Unit from(InStreamInterface _s) throws CodecException {
		return from(_s, false);
	}
	public static Unit fromList(InStreamInterface _s) throws CodecException {
		return from(_s, true);
	}
}
