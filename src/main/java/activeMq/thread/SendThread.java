/*
 * Runnable that sends one payload to a named destination through SendMsg, then pauses one second;
 * an interrupt during the pause is only printed.
 */
package activeMq.thread;

import activeMq.mq.SendMsg;

public class SendThread implements Runnable{
	private SendMsg send;
	private String disname;
	private String sendData;
	
	public SendThread(SendMsg send, String disname, String sendData) {
		super();
		this.send = send;
		this.disname = disname;
		this.sendData = sendData;
	}

	public void run() {
		 try {
			send.sendMessage(disname,sendData);
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
