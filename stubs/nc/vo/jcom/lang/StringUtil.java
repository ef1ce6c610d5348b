/*
 * Stand-in for the application framework's string helpers: split on a literal separator.
 */
package nc.vo.jcom.lang;

import java.util.regex.Pattern;

public class StringUtil {

	public static String[] split(String s, String sep) {
		return s.split(Pattern.quote(sep));
	}
}
