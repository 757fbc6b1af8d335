/*
 * Adapts dzbqBase to one shared send client: open connects it to a host, and each label send waits
 * 100 ms, then passes only the first character of the uppercased light value.
 */
package aaa.sendrecvive.zkjl;

import aaa.sendrecvive.dzbqBase;

public class dzbqZKJLImpl extends dzbqBase{
	public static send bq = new send();
	
	@Override
	public void send(String biaoqian,String num, String light) throws Exception{
		Thread.sleep(100);
		bq.sendlabel(biaoqian,num,light.toUpperCase().charAt(0));
	}

	@Override
	public void open(String host) throws Exception {
		bq.open(host);
	}

}
