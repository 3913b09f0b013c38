// Stand-in for the platform's libcore.icu.HanziToPinyin, which android-all lacks: splits a name
// into runs of Latin characters and one upper-case pinyin token per Chinese character, through
// pinyin4j.
package libcore.icu;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	private static final HanziToPinyin sInstance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	/**
	 * Unlike the platform's Token, this stub has no source field holding the original characters.
	 */
	public static class Token {

		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;

		public String target;

		Token(int type, String target) {
			this.type = type;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	/**
	 * Spaces split runs; a character with several readings takes the first.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin = null;
			if (c >= 256) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					pinyin = null;
				}
			}
			int type = pinyin != null && pinyin.length > 0 ? Token.PINYIN : c < 256 ? Token.LATIN : Token.UNKNOWN;
			if (c == ' ' || type != runType || type == Token.PINYIN) {
				addRun(tokens, run, runType);
			}
			if (type == Token.PINYIN) {
				tokens.add(new Token(Token.PINYIN, pinyin[0]));
			} else if (c != ' ') {
				run.append(c);
				runType = type;
			}
		}
		addRun(tokens, run, runType);
		return tokens;
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
		if (run.length() > 0) {
			tokens.add(new Token(type, run.toString()));
			run.setLength(0);
		}
	}
}
