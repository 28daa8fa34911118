/*
 * Feeds XML files to SaxFeedParser and DataObserveHandler and checks the data objects they
 * produce. For SaxFeedParser, each test builds a map from lower-cased element name to data class;
 * DataBlackBoardXml or DataCheckListXml is then built from parse's result and exposes the records
 * through getters whose items the asserts cast back. The tests pin down several behaviours. Text
 * escaped twice in the file comes out fully unescaped, and empty elements read as "". An element
 * that was not requested leaves its getter null, while one that was requested but is absent gives
 * an empty list. A DataList nested in CheckList is read as a value, not a record. The last test
 * writes a DataObserve with toXmlString and reads it back.
 */
package jp.co.dradelor.gweb.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardOutputText;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardVersion;
import jp.co.dradelor.gweb.data.dedicated.DataBlackBoardXml;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckGroup;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckVersion;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDataList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDetailItemList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListSpinnerItem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListXml;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SaxFeedParser で黒板XML、チェックリストXMLを読み込むテスト
 */
@RunWith(RobolectricTestRunner.class)
public class XmlParseTest {

	/**
	 * A fresh directory per test, removed by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Writes pText under pName in the temp folder and returns the absolute path, the form
	 * SaxFeedParser takes; newFile throws if the name already exists, so each name can be used
	 * once per test.
	 */
	private String writeXml(String pName, String pText) throws Exception {
		File file = mTemp.newFile(pName);
		// The declarations carry no encoding, so the parser falls back to UTF-8; writing in the
		// platform charset could garble the Japanese text.
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		osw.write(pText);
		osw.close();
		return file.getAbsolutePath();
	}

	/** 黒板XML（DataBlackBoardVersion/OutputText.toXmlString の形式） */
	@Test
	public void blackBoardXml() throws Exception {
		// The DataValue text is escaped twice. The XML parser turns "&amp;amp;" into "&amp;" and
		// "&amp;lt;" into "&lt;", and a second unescape step then yields "A&B<br />二行目", as
		// asserted below.
		String path = writeXml("blackboard.xml",
				"<?xml version=\"1.0\" standalone=\"yes\"?>\n"
				+ "<BlackBoardSetting>\n"
				+ "\t<BlackBoardVersion>\n"
				+ "\t\t<Version>2.1</Version>\n"
				+ "\t</BlackBoardVersion>\n"
				+ "\t<OutputText>\n"
				+ "\t\t<TextNo>1</TextNo>\n"
				+ "\t\t<InputTitle>工事名</InputTitle>\n"
				+ "\t\t<OutPositionX>120</OutPositionX>\n"
				+ "\t\t<DataValue>A&amp;amp;B&amp;lt;br /&amp;gt;二行目</DataValue>\n"
				+ "\t\t<InputItem01 />\n"
				+ "\t</OutputText>\n"
				+ "\t<OutputText>\n"
				+ "\t\t<TextNo>2</TextNo>\n"
				+ "\t\t<InputTitle>工種</InputTitle>\n"
				+ "\t</OutputText>\n"
				+ "</BlackBoardSetting>\n");

		// Keys are the element names lower-cased. Only BlackBoardVersion and OutputText are
		// requested, which is why getBlackBoardPanel stays null below.
		HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
		elementsToRead.put("BlackBoardVersion".toLowerCase(), DataBlackBoardVersion.class);
		elementsToRead.put("OutputText".toLowerCase(), DataBlackBoardOutputText.class);
		DataBlackBoardXml xml = new DataBlackBoardXml(new SaxFeedParser(path).parse(elementsToRead));

		assertEquals(1, xml.getBlackBoardVersion().size());
		assertEquals("2.1", ((DataBlackBoardVersion) xml.getBlackBoardVersion().get(0)).getVersion());

		assertEquals(2, xml.getBlackBoardOutputText().size());
		DataBlackBoardOutputText text1 = (DataBlackBoardOutputText) xml.getBlackBoardOutputText().get(0);
		assertEquals("1", text1.getTextNo());
		assertEquals("工事名", text1.getInputTitle());
		assertEquals("120", text1.getOutPositionX());
		assertEquals("A&B<br />二行目", text1.getDataValue());
		// An empty element such as <InputItem01 /> reads as an empty string, not null.
		assertEquals("", text1.getInputItem01());
		DataBlackBoardOutputText text2 = (DataBlackBoardOutputText) xml.getBlackBoardOutputText().get(1);
		assertEquals("2", text2.getTextNo());
		assertEquals("工種", text2.getInputTitle());

		// 要求していない要素は読まない
		assertNull(xml.getBlackBoardPanel());
	}

	/** チェックリストXML（.OBS / PCHECK.LIST / Settings/CheckList の形式） */
	@Test
	public void checkListXml() throws Exception {
		// The first CheckList is a Title row with empty DataNo and DataList. The second holds a
		// DataList child with the value D. The top-level DataList elements are Kbn/Code/Name rows,
		// and AddTo is escaped twice like the blackboard DataValue. DetailItem is requested but
		// absent.
		String path = writeXml("check.OBS",
				"<?xml version=\"1.0\" standalone=\"yes\"?>\n"
				+ "<LocationCheck>\n"
				+ "\t<CheckList>\n"
				+ "\t\t<ItemNo>0</ItemNo>\n"
				+ "\t\t<DispName>配筋</DispName>\n"
				+ "\t\t<Type>Title</Type>\n"
				+ "\t\t<DataNo/>\n"
				+ "\t\t<DataList/>\n"
				+ "\t</CheckList>\n"
				+ "\t<CheckList>\n"
				+ "\t\t<ItemNo>1</ItemNo>\n"
				+ "\t\t<DispName>鉄筋径</DispName>\n"
				+ "\t\t<Type>List</Type>\n"
				+ "\t\t<AddTo>mm&amp;lt;br /&amp;gt;</AddTo>\n"
				+ "\t\t<DataNo>A001</DataNo>\n"
				+ "\t\t<DataList>D</DataList>\n"
				+ "\t\t<DataValue>13</DataValue>\n"
				+ "\t</CheckList>\n"
				+ "\t<DataList>\n\t\t<Kbn>D</Kbn>\n\t\t<Code>10</Code>\n\t\t<Name>D10</Name>\n\t</DataList>\n"
				+ "\t<DataList>\n\t\t<Kbn>D</Kbn>\n\t\t<Code>13</Code>\n\t\t<Name>D13</Name>\n\t</DataList>\n"
				+ "\t<CheckVersion>\n\t\t<Version>3</Version>\n\t</CheckVersion>\n"
				+ "\t<CheckGroup>\n"
				+ "\t\t<ItemNoFrom>1</ItemNoFrom>\n"
				+ "\t\t<ItemNoTo>2</ItemNoTo>\n"
				+ "\t\t<Status>1</Status>\n"
				+ "\t\t<GroupNm>配筋検査</GroupNm>\n"
				+ "\t\t<Quotatio>0</Quotatio>\n"
				+ "\t\t<QuotatioNm />\n"
				+ "\t\t<QuotatioId />\n"
				+ "\t</CheckGroup>\n"
				+ "</LocationCheck>\n");

		// DataList maps to DataCheckListDataList, yet the DataList inside CheckList must not
		// become a record; the count of 2 below covers only the two top-level rows.
		HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
		elementsToRead.put("CheckList".toLowerCase(), DataCheckListCheckList.class);
		elementsToRead.put("DataList".toLowerCase(), DataCheckListDataList.class);
		elementsToRead.put("CheckVersion".toLowerCase(), DataCheckListCheckVersion.class);
		elementsToRead.put("CheckGroup".toLowerCase(), DataCheckListCheckGroup.class);
		elementsToRead.put("DetailItem".toLowerCase(), DataCheckListDetailItemList.class);
		DataCheckListXml xml = new DataCheckListXml(new SaxFeedParser(path).parse(elementsToRead));

		assertEquals(2, xml.getmCheckList().size());
		DataCheckListCheckList item = (DataCheckListCheckList) xml.getmCheckList().get(1);
		assertEquals("1", item.getmItemNo());
		assertEquals("鉄筋径", item.getmDispName());
		assertEquals("List", item.getmType());
		assertEquals("mm<br />", item.getmAddTo());
		assertEquals("A001", item.getmDataNo());
		// CheckList の中の DataList は値（区分）で、DataList 要素にはならない
		assertEquals("D", item.getmDataList());
		assertEquals("13", item.getmDataValue());
		// The empty <DataList/> inside the Title row reads as "", like other empty elements.
		assertEquals("", ((DataCheckListCheckList) xml.getmCheckList().get(0)).getmDataList());

		assertEquals(2, xml.getmDataList().size());
		// Both DataList rows have Kbn D, so both are returned, in file order, making index 1 the
		// Code 13 / Name D13 row.
		ArrayList<DataCheckListSpinnerItem> sub = xml.getmSubDataList("D");
		assertEquals(2, sub.size());
		assertEquals("13", sub.get(1).getCode());
		assertEquals("D13", sub.get(1).getName());

		assertEquals("3", ((DataCheckListCheckVersion) xml.getmCheckVersionList().get(0)).getmVersion());

		assertEquals(1, xml.getmCheckGroupList().size());
		DataCheckListCheckGroup group = (DataCheckListCheckGroup) xml.getmCheckGroupList().get(0);
		assertEquals("1", group.getmItemNoFrom());
		assertEquals("2", group.getmItemNoTo());
		assertEquals("1", group.getmStatus());
		assertEquals("配筋検査", group.getmGroupNm());
		assertEquals("0", group.getmQuotatio());
		assertEquals("", group.getmQuotatioNm());

		// ファイルに無い要素も空のリストで返る
		assertNotNull(xml.getmDetailItemList());
		// DetailItem was requested but is absent from the file, so the getter returns an empty
		// list rather than null.
		assertTrue(xml.getmDetailItemList().isEmpty());
	}

	/** 明細項目の表示名に & や < があっても、書き戻した XML が読み直せる */
	@Test
	public void detailItem_writtenBackWithAmpersand_readsAgain() throws Exception {
		// The display name holds &, < and >, so the read below matches only if toXmlString escapes
		// them in a form that the XML parser plus the parser's own unescape step turn back into
		// the same string.
		DataCheckListDetailItemList detail = new DataCheckListDetailItemList();
		detail.setmDetailId("D1");
		detail.setmDispName("幅&高さ<mm>");
		String path = writeXml("detail.OBS", "<?xml version=\"1.0\" standalone=\"yes\"?>\n<LocationCheck>\n"
				+ detail.toXmlString() + "</LocationCheck>\n");

		HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
		elementsToRead.put("DetailItem".toLowerCase(), DataCheckListDetailItemList.class);
		DataCheckListXml xml = new DataCheckListXml(new SaxFeedParser(path).parse(elementsToRead));
		assertEquals("幅&高さ<mm>", ((DataCheckListDetailItemList) xml.getmDetailItemList().get(0)).getmDispName());
	}

	/** OBSERVE.DAT（DataEdit.updateObserveData の形式）を DataObserveHandler で読み戻す */
	@Test
	public void observeXml() throws Exception {
		// AssemblyVersion keeps its leading zeros and must read back unchanged as a string.
		// STATUS1 is never set, so it must come back as 0.
		DataObserve observe = new DataObserve();
		observe.setSEQ_NO(1);
		observe.setDATA_FILE("K-001.OBS");
		observe.setAssemblyVersion("00000012");
		observe.setSTATUS(2);
		observe.setSTATUS3(11);
		// The file is named like the decrypted observe data and wrapped in a GWEBDATA root; it is
		// plain text here, so no ComCrypt step is needed.
		String path = writeXml("OBSERVE.DAT.org",
				"<?xml version=\"1.0\" standalone=\"yes\"?>\n<GWEBDATA>\n" + observe.toXmlString() + "</GWEBDATA>\n");

		DataObserveHandler handler = new DataObserveHandler();
		// DataObserveHandler is driven by a plain SAX parser directly, without SaxFeedParser or an
		// element map.
		SAXParserFactory.newInstance().newSAXParser().parse(new File(path), handler);

		assertEquals(1, handler.getMessages().size());
		DataObserve read = handler.getMessages().get(0);
		assertEquals(1, read.getSEQ_NO());
		assertEquals("K-001.OBS", read.getDATA_FILE());
		assertEquals("00000012", read.getAssemblyVersion());
		assertEquals(2, read.getSTATUS());
		assertEquals(11, read.getSTATUS3());
		assertEquals(0, read.getSTATUS1());
	}
}
