/*
 * Reads an XML file or stream and turns every element with the given tag name, at any depth, into
 * a record whose values are that element's attributes as strings.
 */
package nc.monitor.pub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 读取XML：每个名为tag的元素一条记录，元素的属性为其值
 */
public class Xml2HashVO {

	public static HashVO[] convertToVO(String file, String tag) {
		// A missing file gives an empty array. Parse and read errors are rethrown wrapped in
		// RuntimeException, and the stream is closed here.
		if (!new File(file).exists())
			return new HashVO[0];
		try (InputStream in = new FileInputStream(file)) {
			return convertToVO(in, tag);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This overload leaves the stream open for the caller to close, and errors propagate as
	 * checked exceptions.
	 */
	public static HashVO[] convertToVO(InputStream in, String tag) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getElementsByTagName(tag);
		List<HashVO> list = new ArrayList<HashVO>();
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attrs = ((Element) nodes.item(i)).getAttributes();
			HashVO vo = new HashVO();
			for (int j = 0; j < attrs.getLength(); j++)
				vo.setAttributeValue(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
			list.add(vo);
		}
		return list.toArray(new HashVO[0]);
	}
}
