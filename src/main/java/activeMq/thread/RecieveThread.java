/*
 * Runnable that hands its stored destination name to Recieve.getMessage when run; the setters can
 * change the receiver or the name before it runs.
 */
package activeMq.thread;

import activeMq.mq.Recieve;

public class RecieveThread implements Runnable{
	private Recieve recieve;
	private String disname;

	public RecieveThread(Recieve recieve,String disname) {
		super();
		this.recieve = recieve;
		this.disname = disname;
	}

	public synchronized void setRecieve(Recieve recieve) {
		this.recieve = recieve;
	}
	
	public synchronized void setDisname(String disname) {
		this.disname = disname;
	}

	public void run() {
		recieve.getMessage(disname);
	}

}
