/*
 * Static helpers for shifting and comparing "yyyy-MM-dd HH:mm:ss" timestamps, parsing JSON through
 * a JavaScript engine, writing a string to a fixed local file and posting a JSON body over HTTP.
 * Each method stands alone, and none keeps state between calls.
 */
package com.briretec.gskclient.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyUtil {

	
	/**
	 * 日期加30天
	 * @param date
	 * @return
	 */
	public static String datePthirty(String date) {

		String newDateStr = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date newDate = sdf.parse(date);
			// The 1000L makes the product long: 30*24*60*60 = 2,592,000 as an int, times 1000L,
			// gives 2,592,000,000 ms, which is above the int maximum of 2,147,483,647. A fixed
			// number of milliseconds is added, so across a daylight-saving change the wall-clock
			// hour can shift. Unparsable input returns null.
			long time = newDate.getTime() + (30 * 24 * 60 * 60 * 1000L);
			newDateStr = sdf.format(new Date(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDateStr;

	}

	/**
	 * 日期减30天
	 * @param date
	 * @return
	 */
	public static String dateMthirty(String date) {

		String newDateStr = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date newDate = sdf.parse(date);
			// The same 30-day millisecond offset is subtracted here; unparsable input returns
			// null.
			long time = newDate.getTime() - (30 * 24 * 60 * 60 * 1000L);
			newDateStr = sdf.format(new Date(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDateStr;

	}
	
	/**
	 * 当前时间与传入时间之差（天）
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static long nowMlastDate(String date) throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date last = sdf.parse(date);
		Date now = new Date();
		long diff = now.getTime() - last.getTime();
		long nd = 1000 * 24 * 60 * 60;//一天的毫秒数  
        // Integer division truncates toward zero. For example, 47 hours gives 1 day, a date less
        // than a day in the future gives 0, and dates further ahead give negative values.
        long day = diff / nd; //天数 
        return day;

	}
	
	public  static String formatResult(String ret) {
		String result="";
		try {
			ScriptEngineManager manager = new ScriptEngineManager();
			
			// When no engine is registered under "js", the empty string is returned, as it is
			// after a ScriptException.
			ScriptEngine se = manager.getEngineByName("js");
			if (se != null) {
				se.put("ret", ret);
				result =se.eval("JSON.parse(ret)").toString();
			}
			
		} catch (ScriptException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	
	 public static void writeStreamParamter(String result,OutputStream os,final PrintWriter out){
		 
	 }
	
	public static void writeStr(String str) throws IOException{
		String file = "D:\\druginfo.txt";
		// Passing false truncates the file on each call; closing the PrintWriter also closes the
		// FileWriter.
		FileWriter fw = new FileWriter(file, false);
		PrintWriter pw = new PrintWriter(fw);
		pw.println(str);
		pw.close();
		
	}
	
	public  static void  doPost(String url,String result){
		
	   HttpClient httpClient = null;
	    try {
	        httpClient = new DefaultHttpClient();
	        // 创建Post请求
	        HttpPost method = new HttpPost(url);
			
	        // 设置json请求体
	        if (null != result && !"".equals(result)) {
				StringEntity entity = new StringEntity(result, "utf-8");
				entity.setContentEncoding("UTF-8");
				entity.setContentType("application/json");
				method.setEntity(entity);
	        }
			httpClient.execute(method);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
       
    }
	
}
