/*
 * Calls Service.getOutData directly for one time window and reads back the XML file it writes to
 * the dallaRen upload folder. It checks the returned count, the envelope fields taken from the
 * arguments, and the rows in the file.
 */
package dallaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;

import support.Program;

class ServiceTest {

	@Test
	void outDataOfTheWindowIsWrittenToTheUploadFolder() throws Exception {
		Program.sql("delete from jlyy_yjzs_data",
				"insert into jlyy_yjzs_data(kind,modifyTime,billno,billdate,corpname,goodsname,batchno,qty) values"
						+ "('out','2024-04-01 08:00:00','CK100','2024-04-01','乙医院','维生素C片','V1',6),"
						+ "('out','2024-04-01 08:00:00','CK100','2024-04-01','乙医院','葡萄糖注射液','V2',2),"
						+ "('out','2024-04-03 08:00:00','CK101','2024-04-03','乙医院','维生素C片','V1',1),"
						+ "('in','2024-04-01 08:00:00','RK100','2024-04-01','丁公司','维生素C片','V1',9)");
		String fileName = "k_out_20240402000000_1309000001#1.xml";
		String uuid = UUID.randomUUID().toString();

		// Only CK100's two out rows fall between begin and end. CK101 is later and the in row is
		// another kind. The call is nonetheless expected to return 3.
		int count = Service.getOutData("2024-03-31 00:00:00", "2024-04-02 00:00:00", fileName, uuid);

		assertEquals(3, count);
		File file = new File(QuartzJobTest.UPLOAD, fileName);
		Element pack = new SAXReader().read(file).getRootElement().element("OBJECT").element("PACKAGE");
		Element envelope = pack.element("ENVELOPINFO");
		assertEquals(uuid, envelope.elementText("MESSAGE_ID"));
		assertEquals(fileName, envelope.elementText("FILE_NAME"));
		// SEND_TIME is expected to equal the window end passed in, not the clock time.
		assertEquals("2024-04-02 00:00:00", envelope.elementText("SEND_TIME"));
		List<?> rows = pack.element("DATAINFO").elements("ROWINFO");
		assertEquals(2, rows.size());
		assertEquals("维生素C片", ((Element) rows.get(0)).elementText("GOODSNAME"));
		assertEquals("葡萄糖注射液", ((Element) rows.get(1)).elementText("GOODSNAME"));
		assertEquals("CK100", ((Element) rows.get(1)).elementText("BILLNO"));
	}
}
