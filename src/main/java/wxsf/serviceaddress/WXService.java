/*
 * Handles a pushed ticket callback. It first sends an empty reply, then reads the encrypted XML
 * body, decrypts it with the "weixin" source label, takes out ComponentVerifyTicket and stores it
 * through DMLUtil.
 */
package wxsf.serviceaddress;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wxsf.util.DMLUtil;
import wxsf.util.GenUtil;

/**
 * 微信服务的服务器地址
 * 
 */
public class WXService {
	public void recTicket(HttpServletRequest request,HttpServletResponse response){
		System.out.println("推送ticket");
		PrintWriter out = null;
		try {
			// The reply is written, flushed and closed before any parsing, so the caller does not
			// wait on decryption or the database.
			out = response.getWriter();
			out.println("");
			out.flush();
			out.close();
			//解析xml到字符串
			String encxml = GenUtil.xml2String(request).replaceAll(" ", "").trim();
			//解密xml
			String decxml = GenUtil.decryptMsg(request, encxml, "weixin");
			System.out.println(decxml);
			//从xml中获取ComponentVerifyTicket
			String ticket = GenUtil.getContent(decxml, "ComponentVerifyTicket");
			//把ticket插入数据库
			DMLUtil.saveTicket(ticket);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (out!=null)
				out.close();
		}	
	}
}
