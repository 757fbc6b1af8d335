/*
 * Console chat server that accepts a single TCP client on port 8088 and sends it a greeting line.
 * For each line the client sends, it prints that line and answers with one line typed at the
 * keyboard. The loop ends when the client's input stream ends.
 */
package videoChat;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

/**
 * @see   进行P2P聊天的服务端 点对点P2P
 *        实现了socket/serverSocket 服务端
 *       client对应socket实现客户端
 */
public class ChatServer {
    /**
     * @see  创建serverSocket 并监听端口8088
     *       创建socket类接收客户端连接
     *       读取键盘数据,发送给客户端
     */
    public static void server(){
        System.out.println("等待客户端连接");
        PrintWriter toClient = null; // 发送到客户端
        Scanner keyScan = null; // 键盘输入流
        Scanner inScanner = null; // 输入流
        ServerSocket serverSocket = null;
        try {
             serverSocket = new ServerSocket(8088);
             // Blocks until one client connects, and only this one connection is served.
             Socket socket = serverSocket.accept();
             System.out.println(socket.getInetAddress()+"连接");
             // socket对应客户端接收流对象
            toClient = new PrintWriter(socket.getOutputStream());
            // The client reads exactly this one line before its loop, which keeps both sides in
            // step.
            toClient.println("已连接到服务器,请说话");
            toClient.flush();

            keyScan = new Scanner(System.in);
            inScanner = new Scanner(socket.getInputStream());
            // 循环发送消息
            while(inScanner.hasNext()){
                String inMsg = inScanner.nextLine();
                System.out.println("客户端说:"+inMsg);
                // One keyboard line is read per received line, because the client waits for
                // exactly one reply after each send.
                String outMsg = keyScan.nextLine();
                System.out.println("我:"+outMsg);
                toClient.println(outMsg);
                toClient.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void main(String[] args) {
        server();

    }
}
