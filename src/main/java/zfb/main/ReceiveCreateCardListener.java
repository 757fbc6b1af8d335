/*
 * On web app startup, opens one shared Recieve connection and starts three receiving threads on
 * it, one per queue name, three seconds apart; shutdown closes that connection.
 */
package zfb.main;

import activeMq.mq.Recieve;
import activeMq.thread.RecieveThread;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 监听MQ接口
 */
public class ReceiveCreateCardListener implements ServletContextListener {

	/**
	 * Set in contextInitialized and used by contextDestroyed, so startup must run first.
	 */
	private Recieve recieve;

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		//关闭MQ连接，接收消息的线程随之结束
		recieve.close();
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		System.out.println("会员卡MQ监听启动-------------------------------------");
		recieve = new Recieve();
		recieve.init();
		try {
			//启动接受创建会员卡
			new Thread(new RecieveThread(recieve, "ZFBCreateCard")).start();
			// These pauses block container startup for about six seconds in total.
			Thread.sleep(3000);
			//启动接受发送会员卡信息
			new Thread(new RecieveThread(recieve, "sendCardInfo")).start();
			Thread.sleep(3000);
			//启动接受发送线索信息
			new Thread(new RecieveThread(recieve, "sendCrmObjIdx")).start();
		} catch (InterruptedException e) {
			// An interrupt during a pause skips any threads not yet started.
			e.printStackTrace();
		}
	}
	

}
