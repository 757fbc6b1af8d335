/*
 * Sends a partner list shaped like the platform's reply to both addEntInfos services and checks
 * the rows stored in alijkEntInfo and alijkMyEntInfo. For alijkEntInfo it also checks that a
 * partner with no reference is listed by queryPartnerSeqNo and drops off once updateEntInfo gives
 * it one. PARTNERS takes one argument, used as the partner sequence number and inside entSeqNo and
 * copCode.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

class PartnerTest {

	private static final String PARTNERS = "{\"retCode\":\"1000\",\"retMessage\":\"\",\"retObj\":{\"entPartnerList\":["
			+ "{\"partnerSeqNo\":\"%1$s\",\"partnerName\":\"甲医药\",\"entSeqNo\":\"E%1$s\",\"refEntSeqNo\":\"\","
			+ "\"isEnrollEnt\":\"1\",\"copCode\":\"C%1$s\",\"updateDate\":\"2019-05-01 10:00:00.0\"}]}}";

	@Test
	void partnersAreStoredAndLinkedToTheirReference() throws Exception {
		// Added twice, yet the count below stays 1, so a repeated partner is not stored twice.
		for (int i = 0; i < 2; i++) {
			assertEquals("200", JSONObject.fromObject(Program.service("galvoNor.addEntInfos",
					String.format(PARTNERS, "P1"))).getString("response_code"));
		}
		// isEnrollEnt lands in isNetWork, copCode in OrgCode, and updateDate in lastModDate
		// without its trailing .0; alijkMyEntInfo below keeps the string as sent.
		assertEquals("甲医药|1|CP1|2019-05-01 10:00:00", Program.value(
				"select entName || '|' || isNetWork || '|' || OrgCode || '|' || lastModDate from alijkEntInfo where entInfoSeqNo = 'P1'"));
		assertEquals("1", Program.value("select count(*) from alijkEntInfo where entInfoSeqNo = 'P1'"));

		assertTrue(JSONObject.fromObject(Program.service("galvoNor.queryPartnerSeqNo", "{}"))
				.getJSONArray("result").contains("P1"));
		// refSeqNo becomes refEntSeqNo of the partner named by seqNo; afterwards the partner no
		// longer appears in queryPartnerSeqNo's result.
		Program.service("galvoNor.updateEntInfo", "{\"refSeqNo\":\"R1\",\"seqNo\":\"P1\"}");
		assertEquals("R1", Program.value("select refEntSeqNo from alijkEntInfo where entInfoSeqNo = 'P1'"));
		assertFalse(JSONObject.fromObject(Program.service("galvoNor.queryPartnerSeqNo", "{}"))
				.getJSONArray("result").contains("P1"));
	}

	@Test
	void myPartnersKeepEveryField() throws Exception {
		for (int i = 0; i < 2; i++) {
			assertEquals("200", JSONObject.fromObject(Program.service("galvoNorAli.addEntInfos",
					String.format(PARTNERS, "P2"))).getString("response_code"));
		}
		assertEquals("EP2|CP2|2019-05-01 10:00:00.0", Program.value(
				"select entSeqNo || '|' || copCode || '|' || updateDate from alijkMyEntInfo where partnerSeqNo = 'P2'"));
		assertEquals("1", Program.value("select count(*) from alijkMyEntInfo where partnerSeqNo = 'P2'"));
	}
}
