/*
 * Checks two RentaVio services. dataRec stores posted bills in a header table and a detail table,
 * named either in the query string or looked up for the appid. sendParam leaves a message on the
 * sendBill queue of the ActiveMQ broker at its default URL. bill builds a bill of amount 35 with
 * two detail lines and a memo key that matches no column.
 */
package garbeVia.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;

class RentaVioTest {

	static String bill(String code) {
		return "{\"billcode\":\"" + code + "\",\"billdate\":\"2024-05-01\",\"entid\":\"GV\",\"custname\":\"甲医院\",\"amount\":\"35\",\"memo\":\"无此列\","
				+ "\"billdt\":[{\"billcode\":\"" + code + "\",\"goodscode\":\"G1\",\"goodsname\":\"阿莫西林胶囊\",\"qty\":\"10\",\"price\":\"2.5\"},"
				+ "{\"billcode\":\"" + code + "\",\"goodscode\":\"G2\",\"goodsname\":\"布洛芬片\",\"qty\":\"2\",\"price\":\"5\"}]}";
	}

	static JSONObject dataRec(String query, String body) throws Exception {
		// The query string follows the service name after an ampersand, so table names and appid
		// travel outside the JSON body.
		return new JSONObject(Program.service("RentaVio.dataRec&" + query, body));
	}

	@Test
	void billsGoIntoTheTablesOfTheRequestOrOfTheSender() throws Exception {
		JSONObject reply = dataRec("appid=GV-X&mtdb=awy_billmt&dtdb=awy_billdt", "{\"bills\":[" + bill("GV-1") + "]}");
		assertEquals("0", reply.getString("errcode"));
		// amount 35 reads back with two decimals, and qty 10 and 2 with four.
		assertEquals("甲医院|35.00", Program.value("select custname || '|' || amount from awy_billmt where billcode = 'GV-1'"));
		assertEquals("[G1|10.0000, G2|2.0000]", Program.values("select goodscode || '|' || qty from awy_billdt where billcode = 'GV-1' order by goodscode").toString());

		// 未给表名：由存储过程按 appid 取出
		Program.sql("insert into awy_app(appid,mtdb,dtdb) values('GV-APP','awy_billmt','awy_billdt')");
		// With no mtdb and dtdb given, the tables come from the awy_app row of GV-APP, and the
		// bill yields one header row and two detail rows.
		assertEquals("0", dataRec("appid=GV-APP", "{\"bills\":[" + bill("GV-2") + "]}").getString("errcode"));
		assertEquals("1|2", Program.value("select (select count(*) from awy_billmt where billcode = 'GV-2') || '|' || "
				+ "(select count(*) from awy_billdt where billcode = 'GV-2')"));

		// A body that is not JSON is answered with errcode -2.
		assertEquals("-2", dataRec("appid=GV-APP", "bills").getString("errcode"));
	}

	@Test
	void sendParamPutsTheEnterpriseOnTheSendBillQueue() throws Exception {
		Program.service("RentaVio.sendParam", "{\"entid\":\"GV-ENT\"}");
		Connection conn = new ActiveMQConnectionFactory(ActiveMQConnection.DEFAULT_BROKER_URL).createConnection();
		try {
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("sendBill"));
			// receive waits up to 20 seconds; if nothing arrives it returns null and getText then
			// fails the test.
			TextMessage message = (TextMessage) consumer.receive(20000);
			assertEquals("GV-ENT", new JSONObject(message.getText()).getString("entid"));
		} finally {
			// The connection is closed even when the assertion fails.
			conn.close();
		}
	}
}
