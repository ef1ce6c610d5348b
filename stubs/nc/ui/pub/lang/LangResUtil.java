/*
 * Stand-in for the application framework's language-resource lookup. The keys are the default-language
 * texts, so the text for a key is the key itself.
 */
package nc.ui.pub.lang;

public class LangResUtil {

	private static final LangResUtil instance = new LangResUtil();

	public static LangResUtil getInstance() {
		return instance;
	}

	public String getRes(String key) {
		return key;
	}
}
