/*
 * Parses line-per-record text into records; this is the format HashVO2Text writes and
 * MonitorEnv.request receives. A missing file gives an empty array.
 */
package nc.monitor.pub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 读取文本：每行一条记录，name=value 以分隔符相连
 */
public class Text2HashVO {

	public HashVO[] convertToVO(String file, String sep) {
		File f = new File(file);
		if (!f.exists())
			return new HashVO[0];
		try {
			return convertText(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), sep);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public HashVO[] convertText(String text, String sep) {
		List<HashVO> list = new ArrayList<HashVO>();
		// Blank lines are skipped, but every other line yields a record, even a line with no
		// usable pair.
		for (String line : text.split("\r?\n")) {
			if (line.trim().length() == 0)
				continue;
			HashVO vo = new HashVO();
			// Quoting makes separators such as $$ literal. "a=b=c" yields a="b=c", and pairs with
			// no '=' or with a leading '=' are ignored.
			for (String pair : line.split(Pattern.quote(sep))) {
				int idx = pair.indexOf('=');
				if (idx > 0)
					vo.setAttributeValue(pair.substring(0, idx), pair.substring(idx + 1));
			}
			list.add(vo);
		}
		return list.toArray(new HashVO[0]);
	}
}
