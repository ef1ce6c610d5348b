/*
 * Builds a DOM with one root element holding a child named tag per record, copies each non-null
 * value as an attribute, then writes it indented to the file; Xml2HashVO.convertToVO reads it
 * back.
 */
package nc.monitor.pub;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 把记录写成XML：每条记录一个名为tag的元素，值为其属性
 */
public class HashVO2XML {

	public static void writeToXmlFile(String file, HashVO[] vos, String tag) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("root");
			doc.appendChild(root);
			for (HashVO vo : vos) {
				Element e = doc.createElement(tag);
				for (String name : vo.getAttributeNames()) {
					// Attribute names must be valid XML names. Otherwise the DOM throws before
					// anything is written, and the error is rethrown wrapped in RuntimeException.
					if (vo.getAttributeValue(name) != null)
						e.setAttribute(name, vo.getStringValue(name));
				}
				root.appendChild(e);
			}
			File f = new File(file);
			// Parent directories are created so that a fresh output path works.
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(f));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
