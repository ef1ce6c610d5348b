/*
 * Writes records as lines that Text2HashVO.convertText reads back; for the round trip to hold, no
 * name or value may contain the separator or a line break.
 */
package nc.monitor.pub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 把记录写成文本：每条记录一行，name=value 以分隔符相连，空值不写
 */
public class HashVO2Text {

	public static String getText(HashVO[] vos, String sep) {
		StringBuilder sb = new StringBuilder();
		for (HashVO vo : vos) {
			String line = "";
			for (String name : vo.getAttributeNames()) {
				// Skipping nulls keeps them out of the text. With separator ";", {name=a,
				// port=null, host=h} gives name=a;host=h, and an all-null record gives an empty
				// line that is dropped on reading.
				if (vo.getAttributeValue(name) == null)
					continue;
				line += (line.length() == 0 ? "" : sep) + name + "=" + vo.getStringValue(name);
			}
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	public static void writeToFile(File file, HashVO[] vos, String sep) {
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			Files.write(file.toPath(), getText(vos, sep).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
