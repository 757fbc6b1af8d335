/*
 * Sets up carrier settings for the waybill tests and reads back the orders each carrier stub has
 * taken. configs inserts one waybillcfg row for each of two organisations of enterprise WD-ENT,
 * whose addresses all point at the stubs; WD-ORG gets the stubs' own secrets from configuration
 * and WD-BAD gets a wrong secret for each. The order lookups post to the stub and filter its
 * answer in the test.
 */
package weldatra;

import org.json.JSONArray;
import org.json.JSONObject;

import com.artery.Configuration;

import support.Program;

/** 测试用：组织的承运商设置，承运商接口替身接下的订单 */
public final class Carriers {

	private Carriers() {
	}

	/**
	 * Set once both rows are in, so test classes calling configs later do not insert them again.
	 */
	private static boolean configs;

	/** 组织 WD-ORG（密钥与替身的相同）与 WD-BAD（密钥都不对）的承运商设置，只建一次 */
	public static synchronized void configs() throws Exception {
		if (!configs) {
			config("WD-ORG", true);
			config("WD-BAD", false);
			configs = true;
		}
	}

	/** 组织 orgid（企业 WD-ENT）的承运商设置：各地址指向替身；keyOk 为 false 时各密钥都与替身的不同 */
	private static void config(String orgid, boolean keyOk) throws Exception {
		// With keyOk false every secret is "wrong", so any call signed with it should be refused
		// by the stub.
		String jd = keyOk ? Configuration.getProperty("stub.jd.appSecret") : "wrong";
		String cainiao = keyOk ? Configuration.getProperty("stub.cainiao.appSecret") : "wrong";
		String pdd = keyOk ? Configuration.getProperty("stub.pdd.clientSecret") : "wrong";
		String yto = keyOk ? Configuration.getProperty("stub.yto.partnerId") : "wrong";
		String sf = keyOk ? Configuration.getProperty("stub.sf.checkword") : "wrong";
		Program.sql("insert into waybillcfg(entid, orgid, jdurl, jdappkey, jdappsecret, jdtoken, customercode,"
				+ " cainiaoserverurl, cainiaoappkey, cainiaoappsecret, cainiaotoken, cainiaouserid, cainiaozto,"
				+ " pddserverurl, pddclientid, pddclientsecret, pddtoken, pdduserid,"
				+ " ytoapiurl, ytoparternid, ytoclientid, ytocustomerid, sfapiurl, sfcustid, sfclientcode, sfcheckword) values ("
				+ "'WD-ENT', '" + orgid + "', '" + Program.url("/stub/jd/routerjson") + "', 'jd-key', '" + jd + "', 'jd-token', 'WD-JDC', '"
				+ Program.url("/stub/cainiao/router/rest") + "', 'cn-key', '" + cainiao + "', 'cn-session', 1001, 'template/zto', '"
				+ Program.url("/stub/pdd/api/router") + "', 'pdd-id', '" + pdd + "', 'pdd-token', '2002', '"
				+ Program.url("/stub/yto/CommonOrderModeBServlet.action") + "', '" + yto + "', 'WD-YTC', 'WD-YTCUST', '"
				+ Program.url("/stub/sf/bsp-oisp/sfexpressService") + "', '7551234567', 'WD-SFC', '" + sf + "')");
	}

	/** 承运商替身接下的订单 */
	public static JSONArray orders(String carrier) throws Exception {
		return new JSONArray(Program.post("/stub/" + carrier + "/orders", ""));
	}

	/** 承运商替身接下的订单中 key 为 value 的各单 */
	public static JSONArray orders(String carrier, String key, String value) throws Exception {
		JSONArray all = orders(carrier);
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			// optString gives "" for a missing key, so orders without the key match only an empty
			// value.
			if (value.equals(all.getJSONObject(i).optString(key))) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** 承运商替身接下的、key 为 value 的那一单（须恰有一单） */
	public static JSONObject order(String carrier, String key, String value) throws Exception {
		JSONArray found = orders(carrier, key, value);
		// Throws an AssertionError naming the count, so zero or several matches fail the test at
		// this point.
		if (found.length() != 1) {
			throw new AssertionError(carrier + " 替身中 " + key + "=" + value + " 的订单有 " + found.length() + " 单");
		}
		return found.getJSONObject(0);
	}
}
