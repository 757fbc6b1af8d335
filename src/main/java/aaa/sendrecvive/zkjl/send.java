/*
 * Sends label frames built by send9807 over one static socket shared by every instance, which open
 * must set before sendlabel is called; loading the class also starts a background recive thread
 * named djzqThread.
 */
package aaa.sendrecvive.zkjl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import rentavio.dzbq.socket.GetSocket;

public class send {
	public static Socket socket = null;
	OutputStream out;
	byte[] senddata;
	static{
		Thread recive = new Thread(new recive(),"djzqThread");
		recive.start();
	}
	
	public synchronized void sendlabel(String id,String data, char light) {
			try {
				out = socket.getOutputStream();
				senddata = new send9807("T", id, data, light,1,0).makestring();
				out.write(senddata);
				out.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} 
		}

	public static void main(String[] args) {
		send ss = new send();
		ss.sendlabel("2001","1",'K');
		ss.sendlabel("2002","2",'L');
		ss.sendlabel("2003","3",'L');
		ss.sendlabel("2004","4",'K');
		ss.sendlabel("2005","5",'K');
		ss.sendlabel("2006","6",'J');
		ss.sendlabel("2007","7",'J');
	}
	
	public void open(String host){
		try{
			// Close errors are swallowed so a stale socket never blocks reconnecting; the new
			// socket then replaces it for all instances.
			if(socket != null)
				socket.close();
		}catch(Exception e){}
		socket = GetSocket.getsocket(host);
	}
}
