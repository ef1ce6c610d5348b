/*
 * Turns configuration passwords into Base64 of their UTF-8 bytes and back; null gives an empty
 * string either way.
 */
package nc.monitor.licence;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 配置文件中密码的编码与解码
 */
public class Encode {

	public String encode(String s) {
		return s == null ? "" : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public String decode(String s) {
		if (s == null || s.length() == 0)
			return "";
		// Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
