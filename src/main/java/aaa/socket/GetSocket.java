/*
 * Opens a TCP connection to a controller on fixed port 8600 and records the outcome in the static
 * socketstate flag; stopsocket closes the given output stream, input stream and socket in that
 * order, logging each failure, and clears the flag.
 */
package aaa.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class GetSocket {
	public static boolean socketstate = false;

	public static Socket getsocket(String ip) {
		Socket socket = null;
		int port = 8600;
		try {
			System.out.println("控制器地址：" + ip);
			InetAddress iaddress = InetAddress.getByName(ip);
			SocketAddress sa = new InetSocketAddress(iaddress, port);
			socket = new Socket();
			try {
				// A timeout of 0 makes connect block with no time limit until it succeeds or
				// fails.
				socket.connect(sa, 0);
				if (socket.isConnected()) {
					
					socketstate = true;
				}
				else {
					socketstate = false;
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				System.out.println("链接控制器失败！");
			}
		} catch (IOException e) {
			socketstate = false;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
			e.printStackTrace();
			System.out.println("socket请求失败！");
			throw new RuntimeException(e);
		}
		return socket;
	}

	public static void stopsocket(Socket socket, InputStream in, OutputStream out) {
		socketstate = false;
		if (out != null){
			try {
				out.close();
				System.out.println("停止Socket输出");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (in != null){
			try {
				in.close();
				System.out.println("停止Socket输入");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socket != null){
			try {
				socket.close();
				System.out.println("Socket关闭");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
