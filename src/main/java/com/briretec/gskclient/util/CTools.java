/*
 * Reads each gsk.* setting through Configuration on every call, so nothing is cached here. Also
 * offers helpers to save XML files and read request streams.
 */
package com.briretec.gskclient.util;

import com.artery.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletInputStream;

import zenrerel.WorkflowUtil;

/**
 * 药品追溯平台客户端的配置（artery.properties 中 gsk.* 各项）及公用函数
 */
public class CTools {

	// 识别key密码
	public static String getsUkeyPwd() {
		return Configuration.getProperty("gsk.ukeyPwd");
	}

	// 识别key编码
	public static String getUkeyCode() {
		return Configuration.getProperty("gsk.ukeyCode");
	}

	public static String getOrgID() {
		return Configuration.getProperty("gsk.orgId");
	}

	public static String getEntID() {
		return Configuration.getProperty("gsk.entId");
	}

	// 当前调用方机构类型
	public static String getEntType() {
		return Configuration.getProperty("gsk.entType");
	}

	// 下载药品计划时间（cron）
	public static String getDrugJobTime() {
		return Configuration.getProperty("gsk.drugJobTime");
	}

	// 下载往来单位计划时间（cron）
	public static String getEntJobTime() {
		return Configuration.getProperty("gsk.entJobTime");
	}

	// 上报流向计划时间（cron）
	public static String getBillJobTime() {
		return Configuration.getProperty("gsk.billJobTime");
	}

	// 上报特殊药品流向计划时间（cron）
	public static String getSpecBillJobTime() {
		return Configuration.getProperty("gsk.specBillJobTime");
	}

	// 流向单xml模板文件
	public static String getCasePath() {
		return Configuration.getProperty("gsk.casePath");
	}

	// 特殊药品流向单xml模板文件
	public static String getSpecCasePath() {
		return Configuration.getProperty("gsk.specCasePath");
	}

	// 单据xml文件存放目录
	public static String getBillFilePath() {
		return Configuration.getProperty("gsk.billFilePath");
	}

	// 密钥
	public static String getEncryptKey() {
		// Unlike the getters above, this one and getVerifyCode supply an empty-string default.
		return Configuration.getProperty("gsk.encryptKey", "");
	}

	public static String getVerifyCode() {
		return Configuration.getProperty("gsk.verifyCode", "");
	}

	// 分页下载时每页记录数
	public static int getPageSize() {
		// Parsed on every call, so a missing or non-numeric gsk.pageSize throws
		// NumberFormatException.
		return Integer.parseInt(Configuration.getProperty("gsk.pageSize"));
	}

	/**
	 * 保存文件：目录 filePath 下的 fileName.xml
	 */
	public static void saveToFile(String content, String fileName, String filePath) {
		// The result of mkdirs is ignored; if the directory is missing, opening the file fails and
		// the error is only printed.
		File dir = new File(filePath);
		dir.mkdirs();
		Writer writer = null;
		try {
			// ".xml" is always appended and any existing file is replaced; for example, fileName
			// "B001" under /data/bill writes /data/bill/B001.xml.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName + ".xml")), "UTF-8");
			writer.write(content);
		} catch (IOException e) {
			// Write errors are printed, not thrown, so callers cannot tell whether the file was
			// saved.
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					// Closing flushes the writer, so the content is complete on disk only after
					// this step succeeds.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 流数据转字符串（与 zenrerel.WorkflowUtil 中的相同）
	public static String readStreamParameter(ServletInputStream in) {
		return WorkflowUtil.readStreamParameter(in);
	}
}
