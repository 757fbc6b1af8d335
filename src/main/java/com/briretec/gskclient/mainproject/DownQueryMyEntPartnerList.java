/*
 * Pulls the enterprise partner list from the GskClient service page by page and forwards each page
 * to an HTTP endpoint, saving progress as it goes. The static initializer sets up the GskClient
 * singleton before any call. queryMyEntPartnerList builds the request JSON and returns the parsed
 * reply or null. main gets the last modification date and init flag, fetches page 1 to learn
 * totalPages, then walks the remaining pages, writing back the date and page reached.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyHttpPost;
import com.briretec.gskclient.util.MyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sf.json.JSONObject;

public class DownQueryMyEntPartnerList {
	static {
		// 初始化GskClient
		GskClient.getInstance().init("88888888");

	}

	/**
	 * Each text filter is sent as given when non-empty, and as an empty string when null or empty,
	 * so the request always carries every key. Returns null when the call throws or the formatted
	 * reply is null or empty; exceptions are printed, not rethrown.
	 */
	public static JSONObject queryMyEntPartnerList(String partnerName, String partnerCustomNo, String partnerCapitalName, String partnerSeqNo, boolean isInit, String beginDate,
			String endDate, Integer curPage, Integer pageSize) {
		JSONObject input = new JSONObject();
		input.put("uKeyCode", CTools.getUkeyCode());
		if (partnerName != null && !"".equals(partnerName)) {
			input.put("partnerName", partnerName);
		} else {
			input.put("partnerName", "");
		}
		if (partnerCustomNo != null && !"".equals(partnerCustomNo)) {
			input.put("partnerCustomNo", partnerCustomNo);
		} else {
			input.put("partnerCustomNo", "");
		}
		if (partnerCapitalName != null && !"".equals(partnerCapitalName)) {
			input.put("partnerCapitalName", partnerCapitalName);
		} else {
			input.put("partnerCapitalName", "");
		}
		if (partnerSeqNo != null && !"".equals(partnerSeqNo)) {
			input.put("partnerSeqNo", partnerSeqNo);
		} else {
			input.put("partnerSeqNo", "");
		}
		// When isInit is false the date window is blanked whatever beginDate and endDate hold.
		if(!isInit) {
			input.put("beginDate", "");
			input.put("endDate", "");
		} else {
			input.put("beginDate", beginDate);
			input.put("endDate", endDate);
		}
		input.put("orderBy", "");
		input.put("orderType", "1");
		input.put("curPage", curPage);
		input.put("pageSize", pageSize);
		JSONObject entList = null;
		try {
			String inParam = input.toString();
			// Element 1 of the stack trace is this method, so the service called is
			// "queryMyEntPartnerList"; renaming the method changes the service.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			String result = GskClient.getInstance().call(serviceName, inParam);
			result = MyUtil.formatResult(result);
			if (result != null && !"".equals(result)) {
				entList = JSONObject.fromObject(result);
				System.out.println(entList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entList;
	}

	public static void main(String[] args) throws InterruptedException, ParseException {
		JSONObject in = new JSONObject();
		in.put("prefix", "ent");
		String ret = MyHttpPost.httpPost("galvoNor.getLastModDate", in.toString());
		int curPage = 1;
		int pageSize = CTools.getPageSize();
		int totalPages = 0;
		String lastmodifytime = "";
		String inDate = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String curDate = format.format(cal.getTime());
		JSONObject dateRet = JSONObject.fromObject(ret);
		boolean isInit = false;
		// With rowCount 0, lastmodifytime stays empty and isInit stays false, so the first query
		// has no date window.
		if (dateRet.getInt("rowCount") > 0) {
			lastmodifytime = dateRet.getJSONArray("data").getJSONObject(0).getString("lastmodifytime");
			isInit = dateRet.getJSONArray("data").getJSONObject(0).getString("isinit").equals("Y") ? true : false;
			inDate = curDate;
		}
		// curDate is taken once, so every page in this run uses the same window end and the same
		// value is written back.
		JSONObject entRet = DownQueryMyEntPartnerList.queryMyEntPartnerList("", "", "", "", isInit, lastmodifytime, curDate, curPage, pageSize);
		if ("1000".equals(entRet.getString("retCode"))) {
			String fret = MyHttpPost.httpPost("galvoNorAli.addEntInfos", entRet.toString());
			JSONObject fJsonRet = JSONObject.fromObject(fret);
			if (!"200".equals(fJsonRet.getString("response_code"))) {
				System.out.println(fret);
			}
			// totalPages is read only from page 1's reply; the loop stops at the first page whose
			// query or forwarding fails.
			totalPages = Integer.parseInt(entRet.getJSONObject("retObj").getJSONObject("pageResponse").getString("totalPages"));
			for (int i = 2; i <= totalPages; i++) {
				JSONObject _entRet = DownQueryMyEntPartnerList.queryMyEntPartnerList("", "", "", "", isInit, lastmodifytime, curDate, i, pageSize);
				if ("1000".equals(_entRet.getString("retCode"))) {
					String _ret = MyHttpPost.httpPost("galvoNorAli.addEntInfos", _entRet.toString());
					JSONObject jsonRet = JSONObject.fromObject(_ret);
					if ("200".equals(jsonRet.getString("response_code"))) {
						// curPage holds the last page accepted downstream. For example, with
						// totalPages 3 and page 3 rejected, curPage is 2. With totalPages 1 the
						// loop is skipped and curPage stays 1.
						curPage = i;
						JSONObject inpar = new JSONObject();
						inpar.put("prefix", "ent");
						inpar.put("lastModifyTime", curDate);
						inpar.put("curPage", curPage);
						inpar.put("isInit", "Y");
						MyHttpPost.httpPost("galvoNorAli.writeBackLastModDate", inpar.toString());
					} else {
						System.out.println(_ret);
						break;
					}
				} else {
					System.out.println(_entRet.toString());
					break;
				}
			}
			// This final write-back runs whether the loop finished or broke, and it sends pageSize
			// where the in-loop write-back sends isInit.
			JSONObject inpar = new JSONObject();
			inpar.put("prefix", "ent");
			inpar.put("lastModifyTime", curDate);
			inpar.put("curPage", curPage);
			inpar.put("pageSize", pageSize);
			String wret = MyHttpPost.httpPost("galvoNorAli.writeBackLastModDate", inpar.toString());
			JSONObject wJsonRet = JSONObject.fromObject(wret);
			if (!"200".equals(wJsonRet.getString("response_code"))) {
				System.out.println(wret);
			}

		}

	}
}
