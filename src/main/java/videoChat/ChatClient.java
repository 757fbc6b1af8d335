/*
 * Console chat client over TCP. It connects to the server and prints the server's one-line
 * greeting. It then loops in strict turns: it reads a keyboard line, sends it, and blocks for
 * exactly one reply line before reading the keyboard again.
 */
package videoChat;

import com.artery.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Scanner;

/**
 * @see   进行P2P聊天的客户端
 */
public class ChatClient {

    public static void client(){
        System.out.println("请求连接");
        Socket socket = null;
        Scanner keyScan = null;     // 键盘输入
        Scanner inScanner = null;	// 读取服务端的信息
        PrintWriter toServer = null;// 打印到服务端
        try {
            // The host comes from configuration with a built-in fallback, and port 8088 must match
            // the port ChatServer listens on.
            socket = new Socket(Configuration.getProperty("videoChat.server", "203.0.113.10"),8088);
            inScanner = new Scanner(socket.getInputStream());
            System.out.println(inScanner.nextLine());

            toServer = new PrintWriter(socket.getOutputStream());
            keyScan = new Scanner(System.in);
            System.out.println("我:");
            while(keyScan.hasNext()){
                // 获取键盘输入数据
                String keyData = keyScan.nextLine();
                System.out.println("我:"+keyData);
                // 发送数据
                toServer.println(keyData);
                // The writer has no auto-flush, so without this call the line stays buffered and
                // both sides wait on each other.
                toServer.flush();
                // 接收数据
                String inData = inScanner.nextLine();
                System.out.println("服务端说:"+inData);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void main(String[] args) {
        client();
    }
}
