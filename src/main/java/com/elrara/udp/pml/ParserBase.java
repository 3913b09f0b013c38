/*
 * Recursive state machine that turns lexer tokens into a tree of Units. Each unit is read as a
 * name, an optional type and then a value. The value token decides whether the unit is a leaf with
 * a typed value or a list, whose children are parsed by recursive calls sharing one lexer until a
 * call reports the end. The current unit, state and last token are instance fields that every
 * recursion level shares, so a parser instance handles one parse.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.InStreamInterface;

class ParserBase {
	/**
	 * Pairs the shared lexer with an end flag that a call sets when it meets a closing bracket
	 * where a name should be, telling the enclosing list loop to stop.
	 */
	class Step {
		Step(boolean _bEnd, Lexer _lexer) {
			bEnd_ = _bEnd;
			lexer_ = _lexer;
		}
		void end(boolean _bEnd) {
			bEnd_ = _bEnd;
		}
		boolean end() {
			return bEnd_;
		}
		Lexer lexer() {
			return lexer_;
		}
		boolean bEnd_;
		Lexer  lexer_;
	};
	enum ParsingState {
		ParsingName, ParsingType, ParsingValue;
		boolean parsingName() {
			return this == ParsingName;
		}
		boolean parsingType() {
			return this == ParsingType;
		}
		boolean parsingValue() {
			return this == ParsingValue;
		}
	};	
	ParserBase(Unit _unit, ParsingState _ps) {
		currUnit_ = _unit;
		parsingState_ = _ps;
	}
	boolean doParser(String _is) throws CodecException {
		return __doParser(new Step(false, new Lexer(_is)));
	}
	boolean doParser(InStreamInterface _is) throws CodecException {
		return __doParser(new Step(false, new Lexer(_is)));
	}
	private boolean __doParser(Step _step) throws CodecException {
		Lexer lexer = _step.lexer();
		// Text before a type tag or opening bracket is the name; a closing bracket instead ends
		// the enclosing list, and null at end of input ends cleanly.
		if (parsingState_.parsingName()) {			
			token_ = lexer.getToken();
			if (token_ == null) {
				if (!lexer.eof()) {
					throw new CodecException("get name token");
				}
				_step.end(true);
				return true;
			}
			currUnit_.name(token_.data());
			_step.end(token_.flag() == Lexer.Flag.ValueEnd);
			if (_step.end()) {
				return true;
			}
			if (token_.flag() == Lexer.Flag.TypeIdentifier) {
				parsingState_ = ParsingState.ParsingType;
			} else if (token_.flag() == Lexer.Flag.ValueBegin) {
				parsingState_ = ParsingState.ParsingValue;
			} else {
				throw new CodecException("invalid token flag");
			}
		}
		// Text up to the opening bracket is the type, so a:int( gives name a and type int.
		if (parsingState_.parsingType()) {
			token_ = lexer.getToken();
			if (token_ == null) {
				throw new CodecException("get type token");
			}
			if (token_.flag() != Lexer.Flag.ValueBegin) {
				throw new CodecException("not found value begin tag, token("
						+ token_.data() + "), name(" + currUnit_.name() + ")");
			}
			currUnit_.type(token_.data());
			parsingState_ = ParsingState.ParsingValue;
		}
		if (!parsingState_.parsingValue()) {
			throw new CodecException("passing state should be ParsingValue");
		}
		token_ = lexer.getToken();
		// A token ended by a closing bracket, or null at end of input, makes a leaf; the state
		// then returns to names so a sibling can follow.
		if (token_ == null || token_.flag() == Lexer.Flag.ValueEnd) {
			currUnit_.value(parseValue(token_));
			parsingState_ = ParsingState.ParsingName;
		} else {
			// The token ended at a type tag or opening bracket, so it is the first child's name
			// and this unit's value becomes a list; for example, in p(a(1)b(2)) the token is a.
			Unit parent = currUnit_;
			currUnit_ = new Unit();
			if (currUnit_ == null) {
				currUnit_ = parent;
				return false;
			}
			ListValue pList = new ListValue();
			if (pList == null) {
				currUnit_ = parent;
				return false;
			}
			parent.value(pList);
			currUnit_.name(token_.data());
			if (token_.flag() == Lexer.Flag.TypeIdentifier) {
				parsingState_ = ParsingState.ParsingType;
			} else if (token_.flag() == Lexer.Flag.ValueBegin) {
				parsingState_ = ParsingState.ParsingValue;
			} else {
				throw new CodecException("invalid token flag");
			}
			Step item = new Step(false, lexer);
			// Each pass parses one child. The pass that meets a closing bracket where a name
			// should be sets end, and its unit is dropped only when its name is empty, so stray
			// text before that bracket becomes a child with no value.
			while (true) {
				if (!__doParser(item)) {
					currUnit_ = parent;
					return false;
				}
				if (item.end() && currUnit_.nameIsEmpty()) {
					currUnit_ = null;
				} else {
					parent.add(currUnit_);
				}
				if (item.end()) {
					break;
				}
				currUnit_ = new Unit();
				if (currUnit_ == null) {
					currUnit_ = parent;
					return false;
				}
			}
			// Restores the parent for the caller; the state stays at names because the ending pass
			// returned from the name step.
			currUnit_ = parent;
		}
		return true;
	}
	/**
	 * Picks the value class from the token text's shape. The quoted, hex-byte, bracketed-bytes,
	 * null-word and boolean-word forms are checked only for text of at least two characters. After
	 * that, a leading minus or digit picks a numeric type by length, and anything else is an
	 * unquoted string. Empty text gives an empty string, and the null word gives a null value.
	 */
	private static ValueBase parseValue(Lexer.Token _token)
			throws CodecException {
		ValueBase base = null;
		if (_token != null) {
			String val = _token.data();
			if (val == null || val.length() <= 0) {
				base = new StringValue(PML.EMPTY_STRING);
			} else {
				char firstChar = val.charAt(0);
				char lastChar = val.charAt(val.length() - 1);
				if (val.length() >= 2) {
					if (firstChar == PML.CHAR_TAG
							&& lastChar == PML.CHAR_TAG) {
						return new CharacterValue(val);
					}
					if (firstChar == PML.STRING_TAG
							&& lastChar == PML.STRING_TAG) {
						return new StringValue(val);
					}
					if (firstChar == PML.HEXCHAR_TAG && val.length() == 3) {
						return new ByteValue(val);
					}
					if (firstChar == PML.BYTES_SIZE_LEFT_TAG) {
						return new BytesValue(val);
					}
					if (val.equals(PML.NULL_TAG)) {
						return base;
					}
					if ( val.equals(PML.TRUE_TAG) || val.equals(PML.FALSE_TAG)){
						return new BooleanValue(val);
					}
				}
				// Width follows character count: 1234 gives a ShortValue, 12345 an IntegerValue
				// and 1234567890 a LongValue, so every digit string fits its type, but text such
				// as 12abc also lands here and Integer.parseInt throws NumberFormatException.
				if (firstChar == '-' || Character.isDigit(firstChar)) {
					if (val.length() > 9) {
						base = new LongValue(val);
					} else if (val.length() > 4) {
						base = new IntegerValue(val);
					} else {
						base = new ShortValue(val);
					}
				} else {
					base = new StringValue(val);
				}
			}
		}
		return base;
	}
	private Lexer.Token token_;
	private Unit currUnit_;
	private ParsingState parsingState_;
}
