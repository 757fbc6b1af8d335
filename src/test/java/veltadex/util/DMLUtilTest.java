/*
 * Checks the DMLUtil lookups for a WeChat user: rows for a card level, a contact, a card and an
 * openid binding are inserted, saveOauthdoc links openid, contact, card code and enterprise, and
 * the finders must return the card code, level name, contact details, points and openid from those
 * rows.
 */
package veltadex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import support.Program;

class DMLUtilTest {

	@Test
	void aBoundWeChatUserFindsTheirCardsAndPoints() throws Exception {
		Program.sql("insert into cardlevdoc(entid,cardlevid,cardlevname) values('VX-ENT','VXL1','钻石卡')",
				"insert into contactdoc(contactid,entid,contact,mobile,birthday) values('VX-C1','VX-ENT','周七','13600000007','1990-07-07')",
				"insert into carddoc(entid,cardid,cardlevid,cardcode,contactid,point) values('VX-ENT',8101,'VXL1','VX0008101','VX-C1',125.5)",
				"insert into wxinfo(openid,contactid) values('oVeltadex7','VX-C1')");
		// Must precede findCardByOpenid, which is expected to find the card through this binding.
		DMLUtil.saveOauthdoc("oVeltadex7", "VX-C1", "VX0008101", "VX-ENT");
		List<String> cards = DMLUtil.findCardByOpenid("oVeltadex7");
		assertEquals(List.of("VX0008101"), cards);
		assertEquals("钻石卡", DMLUtil.findCardName("VX0008101").getString("cardlevname"));
		assertEquals("周七 13600000007", DMLUtil.findInfoByOpenid("oVeltadex7").getString("contact") + " "
				+ DMLUtil.findInfoByOpenid("oVeltadex7").getString("mobile"));
		assertEquals(125.5, DMLUtil.findPointByCode("VX0008101"));
		assertEquals("oVeltadex7", DMLUtil.findOpenidByContactid("VX-C1"));
		// Writes the WeChat card type onto the card level, read back from cardlevdoc.miccardtype.
		DMLUtil.saveCardId("pVXDIAMOND", "VXL1", "VX-ENT");
		assertEquals("pVXDIAMOND", Program.value("select miccardtype from cardlevdoc where cardlevid = 'VXL1'"));
	}
}
