package activeMq.mq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class SendMsg {
	private final static String USERNAME = ActiveMQConnection.DEFAULT_USER;
	private final static String PASSWORD = ActiveMQConnection.DEFAULT_PASSWORD;
	private final static String BROKER_URL = ActiveMQConnection.DEFAULT_BROKER_URL;
	private ConnectionFactory connectionFactory;
	private Connection connection;
	private Session session;

	/*
	 * init()用于初始化Mq的连接
	 */
	public void init() {
		// A failure here is only printed, and session then stays null, so init must succeed before
		// sendMessage is called.
		try {
			connectionFactory = new ActiveMQConnectionFactory(USERNAME, PASSWORD, BROKER_URL);
			connection = connectionFactory.createConnection();
			connection.start();
			// The session is not transacted, so each send is delivered at once, with no commit.
			// AUTO_ACKNOWLEDGE only matters to consumers.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/*
	 * sendMessage():向队列发送一条文本消息
	 */
	public void sendMessage(String queueName, String text) {
		try {
			Queue queue = session.createQueue(queueName);
			// A new producer is opened and closed for every message.
			MessageProducer producer = session.createProducer(queue);
			TextMessage msg = session.createTextMessage(text);
			producer.send(msg);
			producer.close();
			System.out.println("MQ生产者向" + queueName + "发送信息:" + text);
		} catch (JMSException e) {
			e.printStackTrace();
			// Unlike init, a send failure is rethrown unchecked so the caller sees it.
			throw new RuntimeException(e);
		}
	}
}
