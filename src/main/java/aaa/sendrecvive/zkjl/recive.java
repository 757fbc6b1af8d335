/*
 * Runnable that loops forever fetching the input stream of the socket taken from send.socket, and
 * closes that socket if the loop ever exits.
 */
package aaa.sendrecvive.zkjl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class recive implements Runnable{
	InputStream in;
	/**
	 * This is read once, when the object is built, so a later change to send.socket is not seen by
	 * this instance.
	 */
	Socket socket = send.socket;
	InputStreamReader isr;
	byte[] buf ;

	public void recivelabel() {
		String str = "";
		int length = 0;
		try {
			if(socket!=null)
			socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		try{
		while(true){
			recivelabel();
			}
		}finally{
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
