/*
 * Synchronizes drug, enterprise and supervision-code data between a remote service, reached
 * through the DownQuery and Upload classes, and a local service, reached by MyHttpPost, and also
 * builds bill uploads. The two paged sync methods read a checkpoint (last modify time, page, init
 * flag) through getLastModDate, pull pages, post each page to a local add method, and store a new
 * checkpoint through writeBackLastModDate. The two upload methods render XML from a fixed template
 * configuration, encode it as Base64 over UTF-8, and send it with fields copied from the request
 * JSON. Class loading initializes the GskClient singleton before any method runs.
 */
package com.briretec.gskclient.util;

import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.mainproject.DownQueryCodeRelationFromOneCode;
import com.briretec.gskclient.mainproject.DownQueryDrugInfoFromCodeList;
import com.briretec.gskclient.mainproject.DownQueryDrugProductList;
import com.briretec.gskclient.mainproject.DownQueryMyEntPartnerList;
import com.briretec.gskclient.mainproject.DownQueryUperEntChkOutInfoWithCode;
import com.briretec.gskclient.mainproject.UploadAutotollUploadSpecBill;
import com.briretec.gskclient.mainproject.UploadUploadInOutBillInfo;

import galvoNor.XMLTemplate;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Element;

public class ServiceUtil {
	static {
		// A static initializer runs once, when the class is first loaded and before any static
		// method; an exception thrown here surfaces as ExceptionInInitializerError, and the class
		// cannot be used afterwards.
		GskClient.getInstance().init("88888888");
	}
	
	/**
	 * Resumes the paged drug download from the stored checkpoint. Example: a checkpoint with
	 * curpage 3 and a result of 5 total pages fetches page 3, then loops over pages 4 and 5,
	 * posting each one to addDrugInfos.
	 */
	public static void queryDrugProductListService() throws InterruptedException, ParseException, IOException {
		JSONObject param = new JSONObject();
		String prefrIdfr = "";
		String tp = "";
		int startPage = 1;
		if (param.containsKey("startPage")) {
			startPage = param.getInt("startPage");	
		}
		JSONObject in = new JSONObject();
		in.put("prefix", "drg");
		int curPage = startPage;
		int pageSize = CTools.getPageSize();
		int totalPages = 0;
		int endpage = 0;

		String ret = MyHttpPost.httpPost("galvoNor.getLastModDate", in.toString());

		JSONObject dateRet = JSONObject.fromObject(ret);
		boolean sucess = true;
		boolean isInit = true;
		String lastmodifytime = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String curDate = format.format(cal.getTime());
		String inDate = "";
		// The checkpoint fields are read only when a row exists. With no row, lastmodifytime and
		// inDate are passed as empty strings, curPage stays at startPage and isInit stays true.
		if (dateRet.getInt("rowCount") > 0) {

			lastmodifytime = dateRet.getJSONArray("data").getJSONObject(0).getString("lastmodifytime");
			curPage = dateRet.getJSONArray("data").getJSONObject(0).getInt("curpage");
			isInit = dateRet.getJSONArray("data").getJSONObject(0).getString("isinit").equals("Y") ? true : false;
			inDate = curDate;
		}

		JSONObject productRet = DownQueryDrugProductList.queryDrugProductList(prefrIdfr, tp, lastmodifytime, inDate,
				curPage, pageSize, isInit);
		// The retry is made only once, with identical arguments, and its result is used whatever
		// code it returns.
		if ("1302".equals(productRet.getString("retCode")) || "1301".equals(productRet.getString("retCode"))) {
			// 令牌问题时重试一次
			productRet = DownQueryDrugProductList.queryDrugProductList(prefrIdfr, tp, lastmodifytime, inDate, curPage,
					pageSize, isInit);

		}
		// Only retCode "1000" goes on. Any other code skips the posts and the write-back, so the
		// checkpoint stays as it was and the next run repeats the same query.
		if ("1000".equals(productRet.getString("retCode"))) {
			// The first posted batch is always tagged page 1, whatever curPage was, while later
			// batches carry their real page number.
			productRet.put("page", 1);
			String fret = MyHttpPost.httpPost("galvoNor.addDrugInfos", productRet.toString());
			JSONObject fJsonRet = JSONObject.fromObject(fret);
			// If the first page is rejected, sucess turns false, the loop below runs zero times,
			// and curPage is written back as the page to resume from.
			if (!("200".equals(fJsonRet.getString("response_code")))) {
				System.out.println(fret);
				sucess = false;
				endpage = curPage;
			}

			// totalPages arrives as a string inside retObj.pageResponse; a non-numeric value makes
			// parseInt throw NumberFormatException, and no checkpoint is written.
			totalPages = Integer
					.parseInt(productRet.getJSONObject("retObj").getJSONObject("pageResponse").getString("totalPages"));
			// The loop condition also checks sucess. When curPage is already at or past
			// totalPages, there are no iterations.
			for (int i = curPage + 1; sucess && i <= totalPages; i++) {
				JSONObject _productRet = DownQueryDrugProductList.queryDrugProductList(prefrIdfr, tp, lastmodifytime,
						inDate, i, pageSize, isInit);
				if ("1302".equals(_productRet.getString("retCode"))
						|| "1301".equals(_productRet.getString("retCode"))) {
					// 令牌问题时重试一次
					_productRet = DownQueryDrugProductList.queryDrugProductList(prefrIdfr, tp, lastmodifytime, inDate,
							i, pageSize, isInit);
				}
				if (!"1000".equals(_productRet.getString("retCode"))) {
					System.out.println(_productRet.toString());
					sucess = false;
					// endpage is the last page that was posted without error. Example: a fetch
					// fails at page 7, so 6 is written back, and the next run starts by fetching
					// page 6 again and loops on from 7.
					endpage = i - 1;
					break;
				}
				System.out.println(
						"----------------" + "第：" + new Integer(i).toString() + "页, " + "共" + new Integer(totalPages).toString() + "页");

				_productRet.put("page", i);
				String _ret = MyHttpPost.httpPost("galvoNor.addDrugInfos", _productRet.toString());
				JSONObject jsonRet = JSONObject.fromObject(_ret);
				if (!("200".equals(jsonRet.getString("response_code")))) {
					System.out.println(_ret + "智友tomcat中的包报错了请检查---------------");
					sucess = false;
					endpage = i - 1;
					break;
				}
			}
			JSONObject inpar = new JSONObject();			
			// On failure, the old lastmodifytime and isInit are kept along with the resume page.
			// On full success, the checkpoint moves to curDate, page 0 and isInit "Y".
			if (!sucess) {
				inpar.put("prefix", "drg");
				inpar.put("lastModifyTime", lastmodifytime);
				inpar.put("curPage", endpage);
				inpar.put("isInit", isInit == true ? "Y" : "N");
			} else {
				inpar.put("prefix", "drg");
				inpar.put("lastModifyTime", curDate);
				inpar.put("curPage", 0);
				inpar.put("isInit", "Y");
			}

			String wret = MyHttpPost.httpPost("galvoNor.writeBackLastModDate", inpar.toString());

			JSONObject wJsonRet = JSONObject.fromObject(wret);
			// A rejected write-back is only printed. The method still returns normally, and the
			// old checkpoint stays in place.
			if (!("200".equals(wJsonRet.getString("response_code")))) {
				System.out.println(wret);
			}

		

		}

	}


	/**
	 * Downloads enterprise partners page by page, always from page 1, with isInit false when no
	 * checkpoint row exists. The checkpoint advances only when every later page is fetched and
	 * posted.
	 */
	public static void queryMyEntPartnerListService() throws ParseException, InterruptedException {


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
		if (dateRet.getInt("rowCount") > 0) {
			lastmodifytime = dateRet.getJSONArray("data").getJSONObject(0).getString("lastmodifytime");
			isInit = dateRet.getJSONArray("data").getJSONObject(0).getString("isinit").equals("Y") ? true : false;
			inDate = curDate;
		}

		// curDate is passed here as the end date even when no checkpoint row exists.
		JSONObject entRet = DownQueryMyEntPartnerList.queryMyEntPartnerList("", "", "", "", isInit, lastmodifytime,
				curDate, curPage, pageSize);

		if ("1000".equals(entRet.getString("retCode"))) {
			String fret = MyHttpPost.httpPost("galvoNor.addEntInfos", entRet.toString());
			JSONObject fJsonRet = JSONObject.fromObject(fret);
			// A rejected first-page post is only printed. It does not stop the loop or block the
			// checkpoint write-back.
			if (!("200".equals(fJsonRet.getString("response_code")))) {
				System.out.println(fret);
			}

			boolean entOk = true;
			totalPages = Integer
					.parseInt(entRet.getJSONObject("retObj").getJSONObject("pageResponse").getString("totalPages"));
			for (int i = curPage + 1; i <= totalPages; i++) {

				JSONObject _entRet = DownQueryMyEntPartnerList.queryMyEntPartnerList("", "", "", "", isInit,
						lastmodifytime, curDate, i, pageSize);
				if (!"1000".equals(_entRet.getString("retCode"))) {
					System.out.println(_entRet.toString());
					entOk = false;
					break;
				}

				String _ret = MyHttpPost.httpPost("galvoNor.addEntInfos", _entRet.toString());
				JSONObject jsonRet = JSONObject.fromObject(_ret);
				if (!("200".equals(jsonRet.getString("response_code")))) {
					System.out.println(_ret);
					entOk = false;
					break;
				}
			}

			// On any failure in the loop, the method returns without writing back, so the next run
			// restarts from the same lastmodifytime at page 1.
			if (!entOk) {
				return;
			}
			// This checkpoint carries only prefix and lastModifyTime, with no curPage or isInit,
			// unlike the drug sync.
			JSONObject inpar = new JSONObject();
			inpar.put("prefix", "ent");
			inpar.put("lastModifyTime", curDate);
			String wret = MyHttpPost.httpPost("galvoNor.writeBackLastModDate", inpar.toString());
			JSONObject wJsonRet = JSONObject.fromObject(wret);
			if (!("200".equals(wJsonRet.getString("response_code")))) {
				System.out.println(wret);
			}
		}

	}
	
	/**
	 * Builds an in/out bill XML through XMLTemplate and uploads it. Keys missing from param
	 * default to empty strings, and exceptions from the template or the upload reach the caller.
	 */
	public static JSONObject uploadInOutBillInfoService(JSONObject param) throws Exception{
		String authRefSeqNo = "";//认证令牌流水号
		String billCode = "";//单据编号
		String dataType = "";//数据类型
		String entType = "";
		String drugType = "";//药品类型
		String partnerIdRecv = "";//接收者ID
		String partnerIdSend = "";//发送者ID
		String uploadFileName = "";//文件名称
		String billInOutDate = "";//入库/出库时间
		JSONObject jo = new JSONObject();
		if(param.has("sql")) {
			String sql = param.getString("sql");
			jo.put("sql", sql);
		}
		if(param.has("xmlfname")) {
			String xmlfname = param.getString("xmlfname");
			jo.put("xmlfname", xmlfname);
		}
		// These tag and field names are identical in both upload methods and are fixed for every
		// call. Only sql and xmlfname come from the request.
		jo.put("backsql","");
		jo.put("masterTag","Event");
		jo.put("mastersTag","Events");
		jo.put("detailTag","Data");
		jo.put("detailsTag","DataField");
		jo.put("billnos",new JSONArray());
		jo.put("codefield", "code");
		jo.put("corporderidfield", "corporderid");
		jo.put("actdatefield", "actdate");
		Element element = new XMLTemplate().execute(jo);
		String xml = "";
		// When the template returns null, an empty string is encoded and uploaded as the content.
		if(element!= null) {
			xml = element.asXML();
		}
		if(param.has("authRefSeqNo")) {
			authRefSeqNo = param.getString("authRefSeqNo");
		}
		if(param.has("billCode")) {
			billCode = param.getString("billCode");
		}
		if(param.has("dataType")) {
			dataType = param.getString("dataType");
		}
		if(param.has("entType")) {
			entType = param.getString("entType");
		}
		if(param.has("drugType")) {
			drugType = param.getString("drugType");
		}
		if(param.has("partnerIdRecv")) {
			partnerIdRecv = param.getString("partnerIdRecv");
		}
		if(param.has("partnerIdSend")) {
			partnerIdSend = param.getString("partnerIdSend");
		}
		if(param.has("uploadFileName")) {
			uploadFileName = param.getString("uploadFileName");
		}
		if(param.has("billInOutDate")) {
			billInOutDate = param.getString("billInOutDate");
		}
		
		// The XML is encoded as UTF-8 bytes before Base64, so the uploaded content does not depend
		// on the platform's default charset.
		String base64Content = FileResourceUtil.base64Encode(xml.getBytes("utf-8"));
		JSONObject result = UploadUploadInOutBillInfo.uploadInOutBillInfo(authRefSeqNo,base64Content,billCode,dataType,entType,drugType,partnerIdRecv,partnerIdSend,uploadFileName,billInOutDate);
		return result;
	}
	
	/**
	 * Follows the same XML build and upload path as uploadInOutBillInfoService, but uses billType
	 * in place of dataType and adds transport, special-drug and destruction fields. Every absent
	 * key becomes an empty string.
	 */
	public static JSONObject autotollUploadSpecBillService(JSONObject param) throws Exception{
		JSONObject jo = new JSONObject();
		String authRefSeqNo = "";//认证令牌流水号
		String billCode = "";//单据编号
		String billType = "";//单据类型
		String entType = "";
		String drugType = "";//药品类型
		String partnerIdRecv = "";//接收者ID
		String partnerIdSend = "";//发送者ID
		String uploadFileName = "";//文件名称
		String billInOutDate = "";//入库/出库时间
		String trafficker = "";//运送者
		String arriveDays = "";//到达天数
		String trafficType = "";//交通工具类型
		String distantType = "";//运输方式
		String isSpecially = "";//是否为特殊药品
		String sepciallyNotes = "";//特殊药品备注
		String destroyActor = "";//经办人
		String destroyActorCert = "";//经办人证号
		String destroyChecker = "";//签字监制人
		String destroyCheckerCert = "";//监制人证号
		String destroyReasonDes = "";//销毁原因
		if(param.has("sql")) {
			String sql = param.getString("sql");
			jo.put("sql", sql);
		}
		if(param.has("xmlfname")) {
			String xmlfname = param.getString("xmlfname");
			jo.put("xmlfname", xmlfname);
		}
		jo.put("backsql","");
		jo.put("masterTag","Event");
		jo.put("mastersTag","Events");
		jo.put("detailTag","Data");
		jo.put("detailsTag","DataField");
		jo.put("billnos",new JSONArray());
		jo.put("codefield", "code");
		jo.put("corporderidfield", "corporderid");
		jo.put("actdatefield", "actdate");
		Element element = new XMLTemplate().execute(jo);
		String xml = "";
		if(element!= null) {
			xml = element.asXML();
		}
		if(param.has("authRefSeqNo")) {
			authRefSeqNo = param.getString("authRefSeqNo");
		}
		if(param.has("billCode")) {
			billCode = param.getString("billCode");
		}
		if(param.has("billType")) {
			billType = param.getString("billType");
		}
		if(param.has("entType")) {
			entType = param.getString("entType");
		}
		if(param.has("drugType")) {
			drugType = param.getString("drugType");
		}
		if(param.has("partnerIdRecv")) {
			partnerIdRecv = param.getString("partnerIdRecv");
		}
		if(param.has("partnerIdSend")) {
			partnerIdSend = param.getString("partnerIdSend");
		}
		if(param.has("uploadFileName")) {
			uploadFileName = param.getString("uploadFileName");
		}
		if(param.has("billInOutDate")) {
			billInOutDate = param.getString("billInOutDate");
		}
		if(param.has("trafficker")) {
			trafficker = param.getString("trafficker");
		}
		if(param.has("arriveDays")) {
			arriveDays = param.getString("arriveDays");
		}
		if(param.has("trafficType")) {
			trafficType = param.getString("trafficType");
		}
		if(param.has("distantType")) {
			distantType = param.getString("distantType");
		}
		if(param.has("isSpecially")) {
			isSpecially = param.getString("isSpecially");
		}
		if(param.has("sepciallyNotes")) {
			sepciallyNotes = param.getString("sepciallyNotes");
		}
		if(param.has("destroyActor")) {
			destroyActor = param.getString("destroyActor");
		}
		if(param.has("destroyActorCert")) {
			destroyActorCert = param.getString("destroyActorCert");
		}
		if(param.has("destroyChecker")) {
			destroyChecker = param.getString("destroyChecker");
		}
		if(param.has("destroyCheckerCert")) {
			destroyCheckerCert = param.getString("destroyCheckerCert");
		}
		if(param.has("destroyReasonDes")) {
			destroyReasonDes = param.getString("destroyReasonDes");
		}
		
		String base64Content = FileResourceUtil.base64Encode(xml.getBytes("utf-8"));
		// All 21 arguments are Strings passed by position, so reordering them here would send
		// values under the wrong fields without any compile error.
		JSONObject result = UploadAutotollUploadSpecBill.autotollUploadSpecBill(authRefSeqNo,base64Content,billCode,billType,entType,
				drugType,partnerIdRecv,partnerIdSend,uploadFileName,billInOutDate,trafficker,arriveDays,trafficType,
				distantType,isSpecially,sepciallyNotes,destroyActor,destroyActorCert,destroyChecker,destroyCheckerCert,destroyReasonDes);
		return result;
	}
	
	/**
	 * Fills param with fixed values and then copies them out again, so this method always queries
	 * the same bill and sender.
	 */
	public static void queryUperEntChkOutInfoWithCodeService() {
		String authRefSeqNo = "";//认证令牌流水号
		String billCode = "";//单据编号
		String entSendId = "";//发送者ID
		JSONObject param = new JSONObject();
		
		param.put("authRefSeqNo", "");
		param.put("billCode", "0001");
		param.put("entSendId", "320000000000127972");
		
		if(param.has("authRefSeqNo")) {
			authRefSeqNo = param.getString("authRefSeqNo");
		}
		if(param.has("billCode")) {
			billCode = param.getString("billCode");
		}
		if(param.has("entSendId")) {
			entSendId = param.getString("entSendId");
		}
		
		JSONObject result = DownQueryUperEntChkOutInfoWithCode.queryUperEntChkOutInfoWithCode(authRefSeqNo,billCode,entSendId);
		// The result is posted whatever its retCode, and the local response is discarded.
		MyHttpPost.httpPost("galvoNor.addUperOutBill",result.toString());
		
	}
	
	/**
	 * Looks up a scanned code in the local service first and falls back to the remote service. The
	 * JSON body must contain "code". The reply always carries response_code "200", with goodsid
	 * empty when nothing matched.
	 */
	public static String querDrugInfoFromCodeList(HttpServletRequest request, HttpServletResponse response) throws IOException {

		JSONObject backJson = new JSONObject();
		JSONObject result = null;
		JSONObject queryResult = null;

		String parameter = CTools.readStreamParameter(request.getInputStream());
		JSONObject getparam = JSONObject.fromObject(parameter);
		String imeiNo = getparam.getString("code");

		String goodsid = "";
		backJson.put("response_code", "200");
		backJson.put("response_desc", "调用成功！");

		List<String> imeiNos = new ArrayList<String>();
		JSONObject params1 = new JSONObject();
		params1.put("imeiNo", imeiNo);
		String ret1 = MyHttpPost.httpPost("galvoNor.queryDrugInfo", params1.toString());
		queryResult = JSONObject.fromObject(ret1);
		// dataSrc is taken from the local reply and is replaced with "zx21" only when the remote
		// fallback runs.
		backJson.put("dataSrc", queryResult.getString("dataSrc"));
		if (queryResult.getInt("rowCount") > 0) {
			goodsid = queryResult.getJSONArray("data").getJSONObject(0).getString("goodsid");
		} else {
			imeiNos.add(imeiNo);
			result = DownQueryDrugInfoFromCodeList.queryDrugInfoFromCodeList(imeiNos);
			backJson.put("dataSrc", "zx21");
			// Only the first baseInfo entry is used to map the code to a goodsid through
			// getGoodsIdFromCode.
			if ("1000".equals(result.getString("retCode"))) {
				String productCode = result.getJSONObject("retObj").getJSONArray("baseInfo").getJSONObject(0)
						.getString("productCode");

				// 获取goodsid
				JSONObject goodsParams = new JSONObject();
				goodsParams.put("productCode", productCode);
				String goodsRet1 = MyHttpPost.httpPost("galvoNor.getGoodsIdFromCode", goodsParams.toString());
				JSONObject idRet = JSONObject.fromObject(goodsRet1);
				// goodsid stays empty when the remote retCode is not "1000" or when the mapping
				// lookup returns no rows.
				if (idRet.getInt("rowCount") > 0) {
					goodsid = idRet.getJSONArray("data").getJSONObject(0).getString("goodsid");
				}

			}

		}

		// On a local hit, zx21Data is null. On a fallback, skzyData holds the empty local result.
		backJson.put("goodsid", goodsid);
		backJson.put("skzyData", queryResult);
		backJson.put("zx21Data", result);

		return backJson.toString();

	}

	public static void main(String[] args) {
		// Calling a static method here loads the class, which runs the GskClient initialization
		// first.
		AnalyzePiatsCode();

	}

	

	/**
	 * Fetches codes that have no relation record yet, queries each code's relation from the remote
	 * service, merges the local row into the reply, and posts it to addElecCode. The randomids are
	 * written back only if every code succeeded.
	 */
	public static void AnalyzePiatsCode() {
		// 查询尚未建立关联关系的监管码
		JSONObject inpar = new JSONObject();
		inpar.put("entid", CTools.getEntID());
		inpar.put("orgid",CTools.getOrgID());
		String qryRet = MyHttpPost.httpPost("galvoNorAli.queryNotSubLinkCode", inpar.toString());
		JSONObject retJson = JSONObject.fromObject(qryRet);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// rowCount is read as a string and parsed here, unlike the getInt calls elsewhere.
		if (Integer.parseInt(retJson.getString("rowCount")) > 0) {
			JSONArray imeiNoList = retJson.getJSONArray("data");
			boolean sucess = true;

			for (int i = 0; i < imeiNoList.size(); i++) {

				JSONObject curline = imeiNoList.getJSONObject(i);
				String imeiNo = curline.getString("imeino");

				JSONObject codeRet = null;
				try {
					// A thrown exception is printed and leaves codeRet null, which falls into the
					// failure branch below instead of ending the loop.
					codeRet = DownQueryCodeRelationFromOneCode.queryCodeRelationFromOneCode(imeiNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (codeRet != null && codeRet.getString("retCode").equals("1000")) {
					// The randomid is recorded before the add post. If that post is rejected, the
					// loop breaks and the list is never written back.
					Map<String, Object> randomid = new HashMap<String, Object>();
					randomid.put("randomid", curline.getString("randomid"));
					list.add(randomid);

					// Every field of the local row is copied onto the remote reply, overwriting
					// any key with the same name, and each value is read with getString.
					Iterator<?> iter = curline.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						codeRet.put(key, curline.getString(key));
					}
					System.out.println(codeRet);
					String addRet = MyHttpPost.httpPost("galvoNor.addElecCode", codeRet.toString());
					JSONObject addRetJson = JSONObject.fromObject(addRet);
					// A reply without response_code counts as success.
					if (addRetJson.containsKey("response_code")) {
						if (!(addRetJson.getString("response_code").equals("200"))) {

							sucess = false;
							break;
						}
					}

				} else {
					// A failed lookup blocks the final write-back but does not stop the loop, so
					// the remaining codes are still queried and added.
					sucess = false;
				}
			}

			// 写回监管码记录表
			if (sucess) {
				// The written-back body has the form {"data":[{"randomid":...},...]}, with one
				// entry per successfully added code, in the order processed.
				Map<String, Object> par2 = new HashMap<String, Object>();
				par2.put("data", list);
				JSONObject par3 = JSONObject.fromObject(par2);
				String writeBackRet = MyHttpPost.httpPost("galvoNor.writeBackSubLink", par3.toString());
				System.out.println(writeBackRet);
			}

		}

	}
}
