/*
 * Exercises the shared value types and helpers without any server: HashVO's case-insensitive
 * attribute lookup and name order, the round trips through HashVO2XML/Xml2HashVO and
 * HashVO2Text/Text2HashVO, Encode's reversible coding, and Toolkit.isEmpty. Each test builds its
 * own data, so the tests do not depend on one another.
 */
package nc.monitor.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import nc.monitor.licence.Encode;

import org.junit.Test;

public class SharedTypesTest {

	@Test
	public void namesAreMatchedIgnoringCaseAndKeepTheirOrder() {
		HashVO vo = new HashVO();
		vo.setAttributeValue("SNAP_ID", 7);
		vo.setAttributeValue("patchName", "a.zip");
		// Setting "snap_id" after "SNAP_ID" replaces 7 with 8 under the first spelling instead of
		// adding a name, which is why the name list checked below has three entries in insertion
		// order.
		vo.setAttributeValue("snap_id", 8);
		vo.setAttributeValue("istest", "Y");
		assertEquals("8", vo.getStringValue("Snap_Id"));
		assertEquals("a.zip", vo.getStringValue("PATCHNAME"));
		assertNull(vo.getStringValue("missing"));
		assertTrue(vo.getBooleanValue("ISTEST"));
		// A missing attribute reads as false rather than failing.
		assertFalse(vo.getBooleanValue("missing"));
		assertArrayEquals(new String[] { "SNAP_ID", "patchName", "istest" }, vo.getAttributeNames());
	}

	@Test
	public void recordsSurviveXmlAndTextRoundTrips() throws Exception {
		File dir = Files.createTempDirectory("vo").toFile();
		HashVO vo = new HashVO();
		vo.setAttributeValue("ts", "2026-01-02 03:04:05");
		vo.setAttributeValue("remark", "自动生成 a=b");
		vo.setAttributeValue("none", null);
		// The same record twice shows that every array entry is written and read back: 2 in, 2
		// out.
		HashVO[] vos = new HashVO[] { vo, vo };

		String xml = new File(dir, "a.xml").getPath();
		HashVO2XML.writeToXmlFile(xml, vos, "patch");
		HashVO[] back = Xml2HashVO.convertToVO(xml, "patch");
		assertEquals(2, back.length);
		assertEquals("自动生成 a=b", back[1].getStringValue("remark"));

		File txt = new File(dir, "sub/index.txt");
		// The "sub" directory does not exist yet, so the writer has to create it; the "$$"
		// separator must also hold up for a value containing "=" and a space.
		HashVO2Text.writeToFile(txt, vos, "$$");
		back = new Text2HashVO().convertToVO(txt.getPath(), "$$");
		assertEquals(2, back.length);
		assertEquals("2026-01-02 03:04:05", back[0].getStringValue("ts"));
		assertEquals("自动生成 a=b", back[0].getStringValue("remark"));
		// A null value comes back as null, not as an empty string.
		assertNull(back[0].getAttributeValue("none"));

		// For both readers a missing file gives an empty array instead of an exception.
		assertEquals(0, Xml2HashVO.convertToVO(new File(dir, "no.xml").getPath(), "patch").length);
		assertEquals(0, new Text2HashVO().convertToVO(new File(dir, "no.txt").getPath(), "$$").length);
	}

	@Test
	public void encodedPasswordsDecodeBack() {
		Encode encode = new Encode();
		String saved = encode.encode("p@ss 密码");
		assertFalse(saved.contains("p@ss"));
		assertEquals("p@ss 密码", encode.decode(saved));
		// null and "" both decode to "".
		assertEquals("", encode.decode(null));
		assertEquals("", encode.decode(""));
	}

	@Test
	public void isEmptyOnEachKind() {
		assertTrue(Toolkit.isEmpty(null));
		assertTrue(Toolkit.isEmpty("  "));
		assertFalse(Toolkit.isEmpty("x"));
		assertTrue(Toolkit.isEmpty(new Object[0]));
		assertFalse(Toolkit.isEmpty(new Object[1]));
		assertTrue(Toolkit.isEmpty(new byte[0]));
		assertTrue(Toolkit.isEmpty(new ArrayList<String>()));
		assertTrue(Toolkit.isEmpty(new HashMap<String, String>()));
		// A HashVO with no attributes still counts as not empty, so isEmpty does not look inside
		// it.
		assertFalse(Toolkit.isEmpty(new HashVO()));
		// getCurTime returns 19 characters, the same length as the ts values used in these tests.
		assertEquals(19, Toolkit.getCurTime().length());
	}
}
