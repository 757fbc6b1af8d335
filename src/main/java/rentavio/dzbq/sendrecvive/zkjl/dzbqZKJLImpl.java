/*
 * Passes open and label-send calls to one static send object shared by all instances, waiting 0.1s
 * before each send.
 */
package rentavio.dzbq.sendrecvive.zkjl;

import rentavio.dzbq.sendrecvive.dzbqBase;

/**
 * 电子价签服务类
 * 
 * 单次发送间隔    0.1s  
 * 
 * */
public class dzbqZKJLImpl extends dzbqBase {
	public static send bq = new send();
 

	public void send(String biaoqian, String num, String light) throws Exception 
	{ 
		Thread.sleep(100);
		// An empty light string throws here.
		bq.sendlabel(biaoqian, num,light.toUpperCase().charAt(0));
	}
	
	public void open(String host) throws Exception {
		bq.open( host) ;
	}

}
