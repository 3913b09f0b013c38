/*
 * Converts Chinese text to pinyin through pinyin4j as per-character arrays of candidate readings,
 * then expands those into full and initial spellings. It also maps letters to phone keypad digits,
 * normalises phone numbers and matches search input against names or spellings. The match methods
 * fill a ReturnState with per-position flags, which highlightHandler and highlightNumber turn into
 * HTML using the SearchConst highlight tags. The static helpers reach instance methods through the
 * shared SearchEnv.tools instance.
 */
package com.elrara.call.comm.manager.contact.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Utils {
	public Utils() {
	}

	/**
	 * Translates the letters of a pinyin string to phone keypad digits; other
	 * characters are kept as they are.
	 * 
	 * @param pinyin
	 *            the pinyin string which want to do match for.
	 * @return the return string after the translation.
	 */
	public String pinyinToNumber(String pinyin) {
		// Letters a to o map three per key as (offset from 'a') / 3 + 2, so 'h' is 7/3+2 = 4.
		// Letters p to s, t to v and w to z are handled apart because keys 7 and 9 carry four
		// letters. So "zhang san" becomes "94264 726", and uppercase letters pass through
		// unchanged.
		if (pinyin != null) {
			int j = 0;
			int len = pinyin.length();
			char[] cs = new char[len];
			char[] num = new char[len * 2];
			char[] buf = pinyin.toCharArray();
			for (int i = 0; i < len; i++) {
				if (' ' == buf[i]) {
					num[j++] = buf[i];
				} else if (buf[i] <= 'z' && buf[i] >= 'a') {
					if (buf[i] >= 'p' && buf[i] <= 's')
						num[j++] = '7';
					else if (buf[i] >= 't' && buf[i] <= 'v')
						num[j++] = '8';
					else if (buf[i] >= 'w' && buf[i] <= 'z')
						num[j++] = '9';
					else
						num[j++] = (char) (((buf[i] - 97) / 3) + 2 + 48);

				} else {
					num[j++] = buf[i];
				}
			}
			// Unfilled slots of num stay as the zero char, and trim drops them together with outer
			// spaces.
			String returnVal = new String(num);
			return returnVal.trim();
		} else
			return null;

	}

	/**
	 * For a space the count equals the number of single-space-separated fields, e.g. "zhang san"
	 * gives 2, which stringToArray uses as its row count.
	 */
	private int getCharCntFromString(String string, char chr) {
		int count = 0;
		// counts the first position plus every later occurrence of chr
		for (int index = 0; index >= 0; index = string.indexOf(chr, index + 1)) {
			count++;
		}
		return count;
	}

	public String removeAllString(String string, char flag) {
		// Returns null for null input or a zero flag; the result is trimmed after removal.
		if (string != null && flag != '\0') {
			String ret = null;
			int len = string.length();
			char[] array = string.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				if (array[i] != flag) {
					sb.append(array[i]);
				}
			}
			ret = sb.toString().trim();
			return ret;
		} else {
			return null;
		}
	}

	private String removePhoneHeader(String phone) {
		String ret = phone;
		if ((phone != null) && (!"".equals(phone.trim()))) {
			String[] phoneHeader = SearchConst.PHONE_HEADER.split(" ");
			int len = phoneHeader.length;
			for (int i = 0; i < len; i++) {
				// The test uses the trimmed number, but the cut falls after the prefix's first
				// index in the untrimmed one, so "+86-555" becomes "-555".
				if (phone.trim().startsWith(phoneHeader[i])) {
					ret = phone.substring(phone.indexOf(phoneHeader[i])
							+ phoneHeader[i].length());
					break;
				}
			}
		}
		return ret;
	}

	public String formatPhoneNumber(String number) {
		String ret = null;
		// Null or blank input gives null; otherwise the prefix, then dashes, then spaces are
		// removed. So "+86 123-45" ends as "12345", because removeAllString also trims.
		if (number != null && (!"".equals(number.trim()))) {
			ret = removePhoneHeader(number);
			if (ret.contains("-"))
				ret = removeAllString(ret, '-');
			if (ret.contains(" "))
				ret = removeAllString(ret, ' ');
		}
		return ret;
	}

	public ArrayList<Integer> arrayToList(int[] array) {
		ArrayList<Integer> ret = new ArrayList<Integer>();

		if (array != null && array.length != 0 && ret != null) {
			int len = array.length;
			for (int i = 0; i < len; i++)
				ret.add(array[i]);
		}
		return ret;
	}

	/**
	 * Lists every combination of readings as space-joined strings, e.g. [[zhang, chang], [san]]
	 * gives "zhang san" and "chang san".
	 */
	public ArrayList<String> pinyinToList(String[][] input) {
		ArrayList<String> ret = null;
		if (null == input)
			ret = null;
		else {
			String[][] temp = DoExchange(input);
			ret = new ArrayList<String>();
			for (int i = 0; i < temp[0].length; i++) {
				ret.add(temp[0][i]);
			}
		}
		return ret;
	}

	/**
	 * Each call replaces the first two rows with their product, joined by a space, and recurses
	 * until one row is left. So rows of 2, 1 and 3 readings give 6 strings, and a single-row array
	 * is returned as is.
	 */
	private String[][] DoExchange(String[][] input) {
		int len = input.length;
		if (len < 2)
			return input;
		int len1 = input[0].length;
		int len2 = input[1].length;
		int newlen = len1 * len2;
		String[] temp = new String[newlen];
		int index = 0;
		for (int i = 0; i < len1; i++) {
			for (int j = 0; j < len2; j++) {
				temp[index] = input[0][i] + ' ' + input[1][j];
				index++;
			}
		}

		String[][] newArray = new String[len - 1][];
		for (int i = 2; i < len; i++) {
			newArray[i - 1] = input[i];
		}
		newArray[0] = temp;
		return DoExchange(newArray);
	}

	public String arrayToString(String[][] array) {
		if (array != null) {
			int len = array.length;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < array[i].length; j++) {
					sb.append(array[i][j] + ",");
				}
				sb.deleteCharAt(sb.length() - 1);
				// Rows are separated by a space unless the next row starts with a single space,
				// which getPinyin keeps for a space character, so no space is doubled.
				if (!(len <= i + 1) && !(" ".equals(array[i + 1][0]))) {
					sb.append(" ");
				}
			}
			sb.trimToSize();
			return sb.toString();
		}
		return null;
	}

	public String[][] stringToArray(String strings) {
		String[][] ret = null;
		if (null == strings) {
			ret = null;
		} else {
			// Reverses arrayToString for single-space-separated input, so "zhang,chang san" gives
			// [[zhang, chang], [san]].
			int size = getCharCntFromString(strings, ' ');
			ret = new String[size][];
			String[] ss = new String[size];
			String[] temp = strings.split("\\s");
			String[] temp2;
			for (int i = 0; i < size; i++) {
				temp2 = temp[i].split(",");
				ret[i] = new String[temp2.length];
				for (int j = 0; j < temp2.length; j++) {
					ret[i][j] = temp2[j];
				}
			}
		}
		return ret;
	}

	/**
	 * Return the spell of the Chinese character
	 * 
	 * @param src
	 *            -The Chinese character which will be translated
	 */
	public String[][] getPinyin(String src) {
		String[][] ret = null;
		if (src != null && !(src.trim().equalsIgnoreCase(""))) {
			char[] srcChar = src.toCharArray();
			// 汉语拼音格式化输出类
			HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
			// 输出设置，大小写，音标方式
			hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			hanyuPinyinOutputFormat
					.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

			// One row per character: characters in the U+4E00 to U+9FA5 range get their toneless
			// lowercase readings, and any other character becomes its own one-element row.
			String[][] temp = new String[src.length()][];
			for (int i = 0; i < srcChar.length; i++) {
				char c = srcChar[i];
				// 该正则表达式判断是否为汉字字符的
				if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
					try {
						String[] nonGbkString = PinyinHelper
								.toHanyuPinyinStringArray(srcChar[i],
										hanyuPinyinOutputFormat);
						// When pinyin4j has no reading, the row gets a fixed one-element array; if
						// the format throws, the row stays null.
						if (nonGbkString == null) {
							nonGbkString = new String[] { "\u1032" };
							temp[i] = nonGbkString;
						} else {
							temp[i] = nonGbkString;
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				} else {
					// 如果字符不是中文,则不转换
					temp[i] = new String[] { String.valueOf(srcChar[i]) };
				}
			}
			ret = temp;
		}
		return ret;
	}

	/**
	 * Uses the same character range as getPinyin; input must not be null.
	 */
	public boolean containsChinese(String input) {
		boolean ret = false;
		char[] srcChar = input.toCharArray();
		int len = srcChar.length;
		for (int i = 0; i < len; i++) {
			// 该正则表达式判断是否为汉字字符的
			if (String.valueOf(srcChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Adds every suffix of the first n characters and recurses on n-1, so "abc" yields "abc",
	 * "bc", "c", "ab", "b", "a": all n(n+1)/2 substrings, with duplicates kept.
	 */
	private void _jianpinToList(char[] jianpin, int n, LinkedList<String> ret) {
		if (n < 0) {
			return;
		}
		for (int i = 0; i < n; i++) {
			StringBuffer sb = new StringBuffer();
			for (int j = i; j < n; j++) {
				sb.append(jianpin[j]);
			}
			ret.add(sb.toString());
		}
		_jianpinToList(jianpin, n - 1, ret);
	}

	public LinkedList<String> jianpinToList(String jianpin) {
		LinkedList<String> ret = null;
		if (jianpin == null) {
			ret = null;
		} else {
			// Spaces are dropped first, so "z s" is treated as "zs".
			char[] input = removeAllString(jianpin, ' ').toCharArray();
			int len = input.length;
			ret = new LinkedList<String>();
			_jianpinToList(input, len, ret);
		}
		return ret;
	}

	/**
	 * Matches the input against an element. For a space separated element such as
	 * "magic cat", each word is marked with 1 when its leading letters match the next
	 * part of the input, and the match succeeds when the whole input was consumed.
	 * Without spaces, a Chinese element must equal the input, any other element is
	 * marked where the input occurs in it.
	 * @param src is the element that we are comparing with
	 * @param des is the input
	 * @return the match state with the marked positions
	 */
	public ReturnState magicMatch(String src, String des) {
		ReturnState ret = new ReturnState();
		if ((src != null) && (!"".equals(src.trim())) && (des != null)
				&& (!"".equals(des.trim()))) {
			String[] srcArray = src.split(" ");
			int arrayLen = srcArray.length;
			int account = 0;
			String pattern = des;
			// 如果没有空格，那么有可能是中文
			if (1 == arrayLen) {
				// The Chinese case yields a single flag rather than one per character, and the
				// other case flags only the first occurrence.
				if (String.valueOf(src).matches("[\\u4E00-\\u9FA5]+")) {
					if (src.equals(des)) {
						ret.init(1);
						ret.isMatch = true;
						ret.matchPosition[0] = 1;
					}
				} else {
					ret.init(src.length());
					int position=src.indexOf(des);
					if(-1!=position){
						Arrays.fill(ret.matchPosition, position, Math.min(des.length()+position,src.length()), 1);
						ret.isMatch = true;
					}
				}
			} else {
				ret.init(arrayLen);
				// Each word takes its longest common prefix with the still-unconsumed input,
				// greedily and in order. For example, "zhang san" with "zs" consumes "z" then "s",
				// giving word flags [1, 1] and a match.
				for (int i = 0; i < arrayLen; i++) {
					int count = 0;
					int srcLen = srcArray[i].length();
					int patLen = pattern.length();
					int looper = Math.min(patLen, srcLen);
					for (int j = 0; j < looper; j++) {
						if (srcArray[i].charAt(j) == pattern.charAt(j))
							count++;
						else
							break;
					}
					if (count == 0) {
						ret.matchPosition[i] = 0;
					} else {
						ret.matchPosition[i] = 1;
						account += count;
						// remove the found character from the pattern String
						pattern = pattern.substring(count, pattern.length());
					}
				}
				if (des.length() == account) {
					ret.isMatch = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Marks the characters of the source string which match the destination
	 * string in order.
	 * 
	 * @param src
	 *            is the target string that we need to match
	 * @param des
	 *            is the searching sequence
	 * @return the match state; it matches once every character of des has
	 *         been found.
	 */
	public ReturnState nameMatch(String src, String des) {
		ReturnState ret = new ReturnState();
		if (src != null && (!"".equals(src.trim())) && des != null
				&& (!"".equals(des.trim()))) {
			char[] srcArray = src.toCharArray();
			char[] desArray = des.toCharArray();
			ret.init(srcArray.length);
			int count = 0;
			int j = 0;
			// The characters of des must occur in src in order. For example, "abcd" with "bd"
			// gives [0, 1, 0, 1] and a match, and flags after the last hit stay 0.
			for (int i = 0; i < ret.len; i++) {
				if (srcArray[i] == desArray[j]) {
					ret.matchPosition[i] = 1;
					count++;
					j++;
					if (count == desArray.length) {
						ret.isMatch = true;
						break;
					}
				} else
					ret.matchPosition[i] = 0;
			}
		}
		return ret;
	}

	public String highlightHandler(String src, ReturnState state) {
		StringBuffer ret = new StringBuffer();
		if (src != null && state != null && !"".equals(src.trim())) {
			if (state.isMatch) {
				// Each flagged character gets its own pair of tags, and the loop stops at the
				// shorter of the flag count and src.
				for (int i = 0; i < Math.min(state.len, src.length()); i++) {
					if (1 == state.matchPosition[i]) {
						ret.append(SearchConst.HIGH_LIGHT_HEAD);
						ret.append(src.charAt(i));
						ret.append(SearchConst.HIGH_LIGHT_TAIL);
					} else if (state.matchPosition[i] == 0) {
						ret.append(src.charAt(i));
					}
				}
			} else
				return null;
			return ret.toString();

		} else
			return null;
	}

	public String highlightNumber(String number, ReturnState state) {
		StringBuffer ret = new StringBuffer();
		if (number != null && state != null && !"".equals(number.trim())) {
			if (state.isMatch) {
				for (int i = 0; i < state.len; i++) {
					if (1 == state.matchPosition[i]) {
						ret.append(SearchConst.HIGH_LIGHT_HEAD);
						// Wraps a run of consecutive flagged digits in one tag pair. Stepping i
						// back at the first unflagged digit lets the outer increment land on it,
						// so flags [0, 1, 1, 0] on "1234" give 1, the tagged "23", then 4; number
						// needs at least state.len characters.
						for (; i < state.len; i++) {
							if (1 != state.matchPosition[i]) {
								i--;
								break;
							} else {
								ret.append(number.charAt(i));
							}
						}
						ret.append(SearchConst.HIGH_LIGHT_TAIL);
					} else {
						ret.append(number.charAt(i));
					}
				}
			} else
				return null;
			return ret.toString();

		} else
			return null;
	}

	/**
	 * Return abbreviation spell from full spell.
	 * 
	 * @param quanpin
	 *            The spell string which will be translated.
	 */
	public static String getFirstSpell(String quanpin) {
		if (quanpin != null) {
			StringBuffer jianpin = new StringBuffer();

			// Takes the first letter of each word within each comma-separated group and keeps the
			// commas, so "zhang san,chang san" gives "zs,cs". Unlike SearchEnv.getFirstSpell, it
			// drops spaces.
			String[] firstSplit = quanpin.split(",");
			for (int i = 0; i < firstSplit.length; i++) {

				String[] secondSplit = firstSplit[i].split(" ");
				for (int j = 0; j < secondSplit.length; j++) {
					if (!("".equals(secondSplit[j].trim()))) {
						jianpin.append(secondSplit[j].charAt(0));
					}
				}
				jianpin.append(",");

			}
			return jianpin.toString().substring(0, jianpin.length() - 1);
		} else
			return null;

	}

	/**
	 * Joins every reading combination with commas, e.g. "zhang san,chang san", the form
	 * getFirstSpell reads.
	 */
	public static String _getPinyin(String[][] input) {
		if (input != null) {
			String[][] temp = SearchEnv.tools.DoExchange(input);
			StringBuffer ret = new StringBuffer();
			for (int i = 0; i < temp[0].length; i++) {
				ret.append(temp[0][i] + ",");
			}
			return ret.toString().substring(0, ret.length() - 1);
		} else
			return null;
	}

	/**
	 * Unlike SearchEnv.getFullSpell, which lists readings per character, this lists whole-name
	 * combinations.
	 */
	public static String getFullSpell(String chineseString) {
		String s = null;
		if (chineseString != null) {
			String[][] pinyin = SearchEnv.tools.getPinyin(chineseString);
			if (pinyin != null && pinyin[0] != null) {
				s = _getPinyin(pinyin).trim().toLowerCase();
			}
		}
		return s;
	}

	/**
	 * Builds a backslash-u prefix plus unpadded hex for each char, so 'A' gives backslash-u-41. It
	 * prints the result and returns null for an empty string.
	 */
	public static String getUnicode(String source) {
		String returnUniCode = null;
		for (int i = 0; i < source.length(); i++) {
			String uniCodeTemp = "\\u"
					+ Integer.toHexString((int) source.charAt(i));

			returnUniCode = (returnUniCode == null ? "" : returnUniCode) + uniCodeTemp;
		}

		System.out.println(source + "   's   unicode   =   " + returnUniCode);
		return returnUniCode;
	}

	public static void main(String[] args) {

			String test = "\u5f20\u4e09";
		
			test = getFullSpell(test);
			
			System.out.println(test);
			
			String ret = getFirstSpell(test);
			
			System.out.println(ret);
		
		
			getUnicode("\u56e7");
	}
}
