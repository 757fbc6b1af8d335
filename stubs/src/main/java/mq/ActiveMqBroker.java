package mq;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * 消息服务器的替身（stand-in）：程序启动时起一个嵌入的 ActiveMQ 5 broker，监听客户端默认连接的地址
 * （tcp://localhost:61616，系统属性 org.apache.activemq.AMQ_HOST/AMQ_PORT 可改），不持久化消息。
 */
public class ActiveMqBroker implements ServletContextListener {

	private BrokerService broker;

	/**
	 * 在构造时启动：Jetty 先建好所有监听器，再依次调用 contextInitialized，而 web.xml 中的监听器排在本文件之前
	 * （如 zfb.main.ReceiveCreateCardListener 启动时就要连上 broker，连不上会一直重试、不返回）
	 */
	public ActiveMqBroker() {
		try {
			broker = new BrokerService();
			broker.setBrokerName("erp-stub");
			broker.setPersistent(false);
			// JMX is off here, whereas a default BrokerService registers its management MBeans.
			broker.setUseJmx(false);
			broker.addConnector(ActiveMQConnectionFactory.DEFAULT_BROKER_BIND_URL);
			broker.start();
			broker.waitUntilStarted();
		} catch (Exception e) {
			throw new IllegalStateException("消息服务器替身启动失败", e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			broker.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
