/*
 * Runs the device data receiver end to end. A multipart post of form fields and one image goes to
 * belvavel.dataRec, then the test checks the stored row, the saved attachment file and the contact
 * link made by matching the mobile number. A second test checks that belvavel.transData answers
 * with empty text.
 */
package belvavel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import support.Program;
import zfb.Support;

class BelvaVelTest {

	@Test
	void aBusinessCardFromTheDeviceIsStoredAndMatchedWithAContact() throws Exception {
		Program.sql("insert into contactdoc(contactid, contact, mobile) values('BK1', '赵一', '13900000201')");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("imei", "860000000000201");
		fields.put("data_type", "6");
		fields.put("open_id", "BH1");
		fields.put("sex", "女");
		fields.put("mobile", "13900000201");
		// other_data is posted as backslash-u escapes, and the later assertion expects the stored
		// value in decoded characters.
		fields.put("other_data", "\\u540d\\u7247");
		String reply = Support.multipart("/formservice?service=belvavel.dataRec", fields, "card.png", new byte[] { 4, 5, 6 });
		assertEquals("{\"state\":\"ok\"}", reply);
		// The row that holds the upload is the one with a non-null annexid; the file is written
		// under target/attachments/00000000000 as annexid, an underscore, then the uploaded file
		// name.
		String annexid = Program.value("select annexid from tmp_tanghudoc where open_id = 'BH1' and annexid is not null");
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(Path.of("target/attachments/00000000000", annexid + "_card.png")));
		assertEquals("名片 女", Program.value("select other_data || ' ' || sex from tmp_tanghudoc where open_id = 'BH1' and annexid is not null"));
		// belvavel.queryContact 按手机号找到会员，再转入云端正式表
		assertEquals("F", Program.value("select sex from tmp_tanghudoc where open_id = 'BH1' and annexid is null"));
		// The lookup adds a second tmp_tanghudoc row with null annexid whose sex is a code (the
		// posted 女 becomes F), and zfb_cardContact ties the seeded contact BK1 to open_id BH1
		// under source belvavel.
		assertEquals("BK1 赵一 BH1", Program.value("select contactid || ' ' || contact || ' ' || thopenid from zfb_cardContact"
				+ " where source = 'belvavel' and thopenid = 'BH1'"));
	}

	@Test
	void transferredDataIsOnlyRead() throws Exception {
		assertEquals("", Program.service("belvavel.transData", "{\"imei\":\"860000000000202\"}"));
	}
}
