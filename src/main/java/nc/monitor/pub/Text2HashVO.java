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
		List<HashVO> list = new ArrayList<HashVO>();
		File f = new File(file);
		if (!f.exists())
			return new HashVO[0];
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0)
					continue;
				HashVO vo = new HashVO();
				for (String pair : line.split(Pattern.quote(sep))) {
					int idx = pair.indexOf('=');
					if (idx > 0)
						vo.setAttributeValue(pair.substring(0, idx), pair.substring(idx + 1));
				}
				list.add(vo);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list.toArray(new HashVO[0]);
	}
}
