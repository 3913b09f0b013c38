/*
 * Splits PML text into tokens for the parser. Each getToken call gathers characters into a reused
 * buffer until it meets a type tag or an opening or closing value bracket. It returns the gathered
 * text, flagged by the delimiter that ended it, with trailing blanks trimmed and the delimiter
 * consumed. Comments opened by a bracket and the comment tag are skipped with nesting, and quoted
 * runs are copied with escapes resolved. Null comes back when input ends before any delimiter, and
 * the gathered text is dropped.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.CharInStream;
import com.elrara.udp.base.InStreamInterface;

class Lexer {
	enum Flag {
		TypeIdentifier, ValueBegin, ValueEnd, InvalidToken
	}

	class Token {
		Token(Flag _flag, String _data) {
			flag_ = _flag;
			data_ = _data;
		}

		Flag flag() {
			return flag_;
		}

		String data() {
			return data_;
		}

		boolean empty() {
			return data_ == null || data_.length() == 0;
		}

		private Flag flag_ = Flag.InvalidToken;
		private String data_;
	};

	Lexer(String _buf) {
		iptr_ = new CharInStream(_buf);
	}

	Lexer(InStreamInterface _iptr) {
		iptr_ = _iptr;
	}

	Token getToken() {
		int c0, c1;
		Token token = null;
		// The buffer is shared across calls, so it must be cleared before each token.
		token_.delete(0, token_.length());
		c0 = __skip_blank();

		if (-1 != c0) {
			do {
				if (PML.TYPE_TAG == c0) {
					token = token(Flag.TypeIdentifier);
					break;
				}

				if (PML.VALUE_LEFT_TAG == c0) {
					c1 = __peek_char();

					if (c1 == -1) {
						break;
					}

					// A bracket not followed by the comment tag opens a value; the peeked
					// character stays in the stream for the next call.
					if (c1 != PML.COMMENT_TAG) {
						token = token(Flag.ValueBegin);
						break;
					}

					__skip_char();

					int nCommentCount = 1;

					c0 = __get_char();

					if (c0 == -1) {
						break;
					}

					// Tracks nesting: each bracket-star pair opens a level and each star-bracket
					// pair closes one, so (* a (* b *) c *) is skipped whole.
					while (true) {
						c1 = __get_char();

						if (c1 == -1) {
							break;
						}

						if (PML.COMMENT_TAG == c0 && PML.VALUE_RIGHT_TAG == c1) {
							nCommentCount--;
							if (nCommentCount <= 0) {
								break;
							}
						}

						if (PML.COMMENT_TAG == c1
								&& PML.VALUE_LEFT_TAG == c0) {
							nCommentCount++;
						}

						c0 = c1;
					}

					// The next non-blank character is pushed back so the get at the bottom of the
					// loop reads it as ordinary input.
					c0 = __skip_blank();

					if (c0 != -1) {
						__putback_char(c0);
					} else {
						break;
					}
				} else if (PML.VALUE_RIGHT_TAG == c0) {
					token = token(Flag.ValueEnd);
					break;
				} else if (PML.CHAR_TAG == c0 || PML.STRING_TAG == c0) {
					int cFirstQuatation = c0;
					int cOldQuatation = c0;
					append(c0);
					// adjacent quoted parts are joined into one token
					while (true) {
						while (true) {
							c0 = __get_char();

							if (c0 == -1) {
								break;
							} else if (cOldQuatation == c0) {
								// The closing quote is written as the first run's quote, so a run
								// that uses the other quote still joins one consistent token.
								append(cFirstQuatation);
								break;
							}

							// The character after the escape tag is kept as is, even a quote;
							// input ending right after it returns null.
							if (PML.ESCAPE_TAG == c0) {
								c0 = __get_char();

								if (c0 == -1) {
									return token;
								}
							}

							append(c0);
						}

						if (!__stream_ok()) {
							return token;
						}

						c0 = __skip_blank();

						if (c0 == -1) {
							break;
						}

						if (PML.CHAR_TAG != c0 && PML.STRING_TAG != c0) {
							__putback_char(c0);
							break;
						}

						// Drops the closing quote just written so the next run continues the
						// token; for example "ab" "cd" becomes "abcd".
						cOldQuatation = c0;
						token_.deleteCharAt(token_.length() - 1);
					}
				} else {
					// Blanks inside a token are kept; only leading blanks, skipped at the start,
					// and trailing ones, trimmed in token(), are removed.
					append(c0);
				}

				c0 = __get_char();
			} while (c0 != -1);
			;
		}

		return token;
	}

	void append(int _ch) {
		token_.append((char) _ch);
	}

	/**
	 * Trims trailing blanks before copying, so text such as name followed by spaces and then a
	 * type tag gives the name without the spaces.
	 */
	Token token(Flag _f) {
		int pos = token_.length();

		while (pos > 0 && CharInStream.isBlankChar(token_.charAt(pos - 1))) {
			pos--;
		}

		token_.delete(pos, token_.length());

		return new Token(_f, token_.toString());
	}

	int __get_char() {
		return iptr_.get();
	}

	int __peek_char() {
		return iptr_.peek();
	}

	void __putback_char(int _c) {
		iptr_.putback(_c);
	}

	void __unget_char() {
		iptr_.unget();
	}

	int __skip_blank() {
		return iptr_.skip_blank();
	}

	void __skip_char() {
		iptr_.ignore();
	}

	boolean __stream_ok() {
		return !iptr_.eof();
	}

	boolean eof() {
		return iptr_.eof();
	}

	private StringBuilder token_ = new StringBuilder(1024);

	private InStreamInterface iptr_;
};
