/*
 * Consumes text messages from an ActiveMQ queue and forwards each to an enterprise web service
 * chosen by the message's entid. init must run first: it opens the single connection and
 * auto-acknowledge session that getMessage uses. getMessage then blocks in an endless receive loop
 * and dispatches on the queue name to one of three handlers, which call DMLUtil stored procedures
 * and post JSON through HttpUtil. close shuts the shared connection.
 */
package activeMq.mq;

import com.artery.Configuration;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.json.JSONObject;

import cloud.calnovan.DMLUtil;
import zfb.util.HttpUtil;
import zfb.util.ZfbUtil;

public class Recieve {
	private final static String USERNAME = ActiveMQConnection.DEFAULT_USER;
	private final static String PASSWORD = ActiveMQConnection.DEFAULT_PASSWORD;
	private final static String BROKER_URL = ActiveMQConnection.DEFAULT_BROKER_URL;
	private ConnectionFactory connectionFactory;
	private Connection connection;
	private Session session;
	/**
	 * Caches one consumer per thread, so a later getMessage call on the same thread reuses that
	 * consumer whatever queue name it passes.
	 */
	ThreadLocal<MessageConsumer> threadLocal = new ThreadLocal<MessageConsumer>();
	AtomicInteger count = new AtomicInteger();

	/*
	 * init()用于初始化Mq的连接
	 * 
	 * connectionFactory：连接工厂， 用户连接服务器
	 */
	public void init() {
		try {
			connectionFactory = new ActiveMQConnectionFactory(USERNAME, PASSWORD, BROKER_URL);
			connection = connectionFactory.createConnection();
			// The connection must be started, or receive() delivers nothing.
			connection.start();
			/*
			 * 参数1：是否允许事物（传递false,不接受消息的事物控制） 参数2：签收方式 ，代表自动签收(消息被确认之后)
			 */
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/*
	 * close()用于关闭Mq的连接，getMessage()中的接收随之结束
	 */
	public void close() {
		try {
			connection.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/*
	 * getMessage():获取队列中的消息
	 */
	public void getMessage(String queueName) {
		try {
			Queue queue = session.createQueue(queueName);
			MessageConsumer messageConsumer = null;
			if (threadLocal.get() != null) {
				messageConsumer = threadLocal.get();
			} else {
				messageConsumer = session.createConsumer(queue);
				threadLocal.set(messageConsumer);
			}
			// receive() blocks until a message arrives, so this loop never returns on its own.
			while (true) {
				// A non-text message fails this cast outside the per-message try, so the outer
				// catch runs and the method returns.
				TextMessage msg = (TextMessage) messageConsumer.receive();
				// A failure while handling one message is printed, and the loop goes on to the
				// next message.
				if (msg != null) try {
					// The message is acknowledged before it is processed, so a message whose
					// handling fails is not redelivered.
					msg.acknowledge();
					String recieveData = msg.getText();
					System.out.println("MQ消费者消费" + queueName + "的信息:" + recieveData);
					if ("ZFBCreateCard".equals(queueName)) {
						JSONObject param = new JSONObject(recieveData);
						String entid = param.getString("entid");// 帐套
						String entUrl = DMLUtil.findEntUrlByEntid(entid);
						String path = Configuration.getProperty("CatalinaHome", "");
						// Both image paths are the configured CatalinaHome prefix joined to a
						// configurable relative path.
						String logoPath = path + Configuration.getProperty("zfb.logoPath", "\\ent\\default\\images\\logo.jpg");
						String backUrl = param.getJSONObject("templateStyleInfo").getString("background");
						String backPath = path + Configuration.getProperty("zfb.backPath", "\\ent\\default\\images\\back.png");
						// The remote background image is saved to a local file, and the template's
						// background and logo entries are replaced with local paths before the
						// template is built.
						ZfbUtil.downloadPicture(backUrl,backPath);
						param.getJSONObject("templateStyleInfo").put("background", backPath);
						param.getJSONObject("templateStyleInfo").put("logo", logoPath);

						String result = ZfbUtil.createCardTemplate(param);
						String url = entUrl + "/formservice?service=zfbcard.saveCardInfo";
						HttpUtil.httpPost(url, result);
					} else if ("sendCardInfo".equals(queueName)) {
						JSONObject cardInfo = new JSONObject(recieveData);
						String uuid = cardInfo.getString("gzid");
						String idxuuid = cardInfo.getString("idxuuid");
						// Runs a procedure keyed by the message's gzid, then reads the stored
						// contact data back as JSON.
						String execSql = "{call zfb_intoFormal(?)}";
						DMLUtil.saveInfoProc(execSql, uuid.toString());
						String querySql = "{call zfb_query(?,?)}";
						String sendInfo = DMLUtil.queryInfoProc(querySql, uuid.toString(), "tmp_cardContact");
						JSONObject sendInfoJSON = new JSONObject(sendInfo);
						sendInfoJSON.put("uuid", uuid.toString());
						sendInfoJSON.put("isQueryCard", false);
						String contact = sendInfoJSON.getString("contact");
						sendInfoJSON.put("Logogram", DMLUtil.getHeaderLetter(contact));
						sendInfoJSON.put("idxuuid", idxuuid);
						sendInfoJSON.put("isXx", cardInfo.getBoolean("isXx"));
						// The queried IdxUUId key is dropped; the message's own idxuuid, set just
						// above, replaces it.
						sendInfoJSON.remove("IdxUUId");
						String entid = sendInfoJSON.getString("entid");
						String url = DMLUtil.findEntUrlByEntid(entid);

						url = url + "/formservice?service=zfbcard.recUserInfo";
						String responseStr = HttpUtil.httpPost(url, sendInfoJSON.toString());
						JSONObject newStr = new JSONObject(responseStr);
						// The record is marked as sent only when the service replies with code 0.
						if (newStr.getInt("code") == 0) {
							DMLUtil.updateIsSend(uuid.toString());
						}
					} else if ("sendCrmObjIdx".equals(queueName)) {
						// This payload is forwarded unchanged; entid only selects the target URL.
						JSONObject sendInfo = new JSONObject(recieveData);

						String entid = sendInfo.getString("entid");
						String url = DMLUtil.findEntUrlByEntid(entid);
						url = url + "/formservice?service=zfbcard.recCrmObj";
						HttpUtil.httpPost(url, sendInfo.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JMSException e) {
			// Reached when creating the queue or consumer fails; the method then returns without
			// receiving.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
