/*
 * Handles servlet requests that exchange JSON: it builds an authorization link, forwards card
 * creation to the configured cloud address, creates card templates from a downloaded background
 * image, and stores pushed data through DMLUtil. The two push handlers share one pattern. They
 * keep only the JSON keys whose upper-cased name is in the column list that DMLUtil.findTableJg
 * returns, build one INSERT from those keys, and pass it to DMLUtil.saveTmpContact. No state is
 * kept between calls, and settings are read from Configuration on each request.
 */
package zfb.main;

import com.artery.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import cloud.calnovan.DMLUtil;
import zfb.util.HttpUtil;
import zfb.util.ZfbUtil;

/**
 * 请求对象
 */
public class MainAction {
	
	/**
	 * 拼装认证授权链接
	 * @param req
	 * @param res
	 * @param param
	 * @return
	 */
	public String createAuthUrl(HttpServletRequest req, HttpServletResponse res, JSONObject param){
		System.out.println("准备拼接云平台url");
		String authUrl = "";
		try {
			// getString throws an unchecked JSONException when entid is absent, and the catch
			// below does not handle it, so the caller receives it.
			String entid = param.getString("entid");
			//用云平台appid
			String appid = Configuration.getProperty("zfb.appid", "");
			//拼接链接
			authUrl = Configuration.getProperty("zfb.authUrl", "https://openauth.alipay.com/oauth2/appToAppBatchAuth.htm?app_id=") + appid + "&application_type=WEBAPP,MOBILEAPP,TINYAPP,PUBLICAPP&redirect_uri=";
			//配置文件中的回调页面地址
			String redirectUrl = Configuration.getProperty("zfb.redirectUrl", "http://203.0.113.10/auth.do");
			redirectUrl += "?entid=" + entid;
			// The UnsupportedEncodingException caught below can only come from this call.
			redirectUrl = URLEncoder.encode(redirectUrl, "utf-8");
			authUrl += redirectUrl;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return authUrl;
	}
	
	/**
	 * 调用云平台接口
	 * @param req
	 * @param res
	 * @param param
	 * @return
	 */
	public String transRequest(HttpServletRequest req, HttpServletResponse res, JSONObject param){
		//获取部署的云平台地址
		String cloudAddress = Configuration.getProperty("cloudAddress");
		//本应用部署地址
		String localAddress = Configuration.getProperty("localAddress");
		// This is read outside the try, so a missing serviceType propagates to the caller.
		String serviceType = param.getString("serviceType");
		String result = "";
		System.out.println("接到请求啦");
		try {
			// Only createCard is handled; any other serviceType returns an empty string.
			if("createCard".equals(serviceType)){
				JSONObject templateStyleInfo = param.getJSONObject("templateStyleInfo");
				String background = templateStyleInfo.getString("background");
				//兼容处理 加上本应用部署地址
				background = "http://" + localAddress + "attachment/" + background;
				//去掉最后一个下划线与扩展名之间的部分
				background = background.substring(0,background.lastIndexOf("_")+1) + background.substring(background.lastIndexOf("."));
				// The put changes the object nested inside param, so the param.toString() sent
				// below carries the rewritten URL.
				templateStyleInfo.put("background", background);
				cloudAddress += "/formservice?service=zfbcard.createCard";
				result = HttpUtil.httpPost(cloudAddress, param.toString());
			}
		} catch (Exception e) {
			// On any failure, including the HTTP post, the method returns the empty result.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 接收支付宝端发送过来的请求
	 * @param req
	 * @param res
	 */
	public void recUserInfo(HttpServletRequest req, HttpServletResponse res){
		System.out.println("收到会员推送了");
		JSONObject result = new JSONObject();
		//读取请求参数
		String userInfo = HttpUtil.readRequest(req);
		PrintWriter out = null;
		try {
			//设置编码
			req.setCharacterEncoding("utf-8");
			res.setCharacterEncoding("utf-8");
			out = res.getWriter();
			//判断是不是查询会员卡的接口
			JSONObject userInfoJSON = new JSONObject(userInfo);
			// The isQueryCard key must be present, or getBoolean throws.
			boolean isQueryCard =  userInfoJSON.getBoolean("isQueryCard");
			// The query branch replies with the card data and returns without storing anything.
			if(isQueryCard){
				String mobile = userInfoJSON.getString("mobile");
				String tempId = userInfoJSON.getString("tempId");
				String sql = "{call zfb_queryCard(?,?)}";
				JSONObject cardInfoJSON = DMLUtil.queryCardInfoProc(sql, mobile, tempId);
				// userType, zfb_userid and userStatus are required, while avatar, province and
				// city are copied only when present.
				cardInfoJSON.put("userType", userInfoJSON.getString("userType"));
				cardInfoJSON.put("zfb_userid", userInfoJSON.getString("zfb_userid"));
				cardInfoJSON.put("userStatus", userInfoJSON.getString("userStatus"));
				if(userInfoJSON.has("avatar")){
					cardInfoJSON.put("avatar", userInfoJSON.getString("avatar"));
				}
				if(userInfoJSON.has("province")){
					cardInfoJSON.put("province", userInfoJSON.getString("province"));
				}
				if(userInfoJSON.has("city")){
					cardInfoJSON.put("city", userInfoJSON.getString("city"));
				}
				out.write(cardInfoJSON.toString());
				out.flush();
				return;
			}
			//返回推送成功信息
			if(userInfo == null || "".equals(userInfo)){
				result.put("code", -1);
				out.write(result.toString());
				out.flush();
			}else {
				result.put("code", 0);
				out.write(result.toString());
				out.flush();
			}
			//遍历放到临时表中
			List<String> columNames = DMLUtil.findTableJg("tmp_cardContact");
			String sql = "";
			StringBuilder flds = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			Iterator<String> it = userInfoJSON.keys();
			// uuid, contactid, idxuuid and isXx are read before the loop, so a missing one throws
			// before any insert.
			String uuid = userInfoJSON.getString("uuid");
			String contactid = userInfoJSON.getString("contactid");
			String idxuuid = userInfoJSON.getString("idxuuid");
			//判断是否是选项
			boolean isXx = userInfoJSON.getBoolean("isXx");
			// i counts the accepted columns so that only the first has no leading comma. For
			// example, keys uuid, name and extra, where extra is not a column, give "uuid,name"
			// and "'a','b'".
			int i = 0;
			while (it.hasNext()) {
				String key = it.next().trim();
				//单引号转义，防止SQL注入
				String value = userInfoJSON.getString(key).trim().replace("'", "''");
				if(columNames.contains(key.toUpperCase())){
					if(i == 0){
						flds.append(key);
						vals.append("'" + value + "'");
						i++;
					}else{
						flds.append("," + key);
						vals.append(",'" + value + "'");
						i++;
					}
				}
			}
			// If no key matches a column, both lists are empty and the statement reads "()
			// values()".
			sql = "insert into tmp_cardContact ("
					+ flds.toString()
					+ ") "
					+ "values("
					+ vals.toString()
					+ ")";
			DMLUtil.saveTmpContact(sql);
			//执行存储过程
			String execSql = "{call zfb_intoSystem(?,?,?,?)}";
			// The third procedure argument is 0 when isXx is true and 1 otherwise; uuid, contactid
			// and idxuuid are passed unchanged.
			if(isXx){
				DMLUtil.saveInfoProcClient(execSql, uuid, contactid, 0, idxuuid);
			}else {
				DMLUtil.saveInfoProcClient(execSql, uuid, contactid, 1, idxuuid);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(out != null){
				out.close();
			}
			
		}
	}
	
	/**
	 * 创建支付宝平台会员卡
	 * @param req
	 * @param res
	 */
	public void createCard(HttpServletRequest req, HttpServletResponse res){
		JSONObject errorResult = new JSONObject();
		//获取前台传递的数据
		JSONObject param = new JSONObject(HttpUtil.readRequest(req));
		PrintWriter out = null;
		try {
			out = res.getWriter();
			//部署路径
			String path = Configuration.getProperty("CatalinaHome", "");
			// The image paths are the CatalinaHome value joined to a configured or default
			// relative path, so CatalinaHome must not end with a separator.
			String logoPath = path + Configuration.getProperty("zfb.logoPath", "\\ent\\default\\images\\logo.jpg");
			//取出背景图片地址
			String backUrl = param.getJSONObject("templateStyleInfo").getString("background");
			String backPath = path + Configuration.getProperty("zfb.backPath", "\\ent\\default\\images\\back.png");
			//下载图片到文件中
			ZfbUtil.downloadPicture(backUrl, backPath);
			//把背景和logo的路径放进去
			param.getJSONObject("templateStyleInfo").put("background", backPath);
			param.getJSONObject("templateStyleInfo").put("logo", logoPath);
			String result = ZfbUtil.createCardTemplate(param);
			JSONObject resultJSON = new JSONObject(result);
			//把code替换为成功码
			resultJSON.put("code", 0);
			out.write(resultJSON.toString());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures reply with code -1, a fixed message, and the exception text in sub_msg.
			errorResult.put("code", -1);
			errorResult.put("msg", "系统错误");
			errorResult.put("sub_msg", e.toString());
			out.write(errorResult.toString());
			out.flush();
		}finally{
			if(out != null){
				out.close();
			}
		}
	}
	
	/**
	 * Stores the card level's type and URL from the posted JSON and writes no reply; a missing
	 * cardLevId, zfbcardtype or zfbcardurl throws before saving.
	 */
	public void saveCardInfo(HttpServletRequest req, HttpServletResponse res) {
		String result = HttpUtil.readRequest(req);
		System.out.println("创建会员卡的返回值:" + result);
		JSONObject param = new JSONObject(result);
		String cardLevId = param.getString("cardLevId");
		String zfbcardtype = param.getString("zfbcardtype");
		String zfbcardurl = param.getString("zfbcardurl");
		//保存会员卡信息
		DMLUtil.saveCardlevDoc(cardLevId, zfbcardtype, zfbcardurl);
	}
	
	/**
	 * 推送线索信息
	 * @param req
	 * @param res
	 */
	public void recCrmObj(HttpServletRequest req, HttpServletResponse res){
		// Follows the same key-to-column INSERT as recUserInfo, but targets tmp_CrmObjIdx, writes
		// no reply, and lets parse errors propagate.
		System.out.println("收到线索信息了");
		//读取请求参数
		String result = HttpUtil.readRequest(req);
		JSONObject param = new JSONObject(result);
		//遍历放到临时表中
		List<String> columNames = DMLUtil.findTableJg("tmp_CrmObjIdx");
		String sql = "";
		StringBuilder flds = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		Iterator<String> it = param.keys();
		// idxuuid and contactid are required; getString throws if either is absent, so nothing is
		// inserted.
		String idxuuid = param.getString("idxuuid");
		String contactid = param.getString("contactid");
		int i = 0;
		while (it.hasNext()) {
			String key = it.next().trim();
			//单引号转义，防止SQL注入
			String value = param.getString(key).trim().replace("'", "''");
			if(columNames.contains(key.toUpperCase())){
				if(i == 0){
					flds.append(key);
					vals.append("'" + value + "'");
				}else {
					flds.append("," + key);
					vals.append(",'" + value + "'");
				}
				i++;
			}
		}
		sql = "insert into tmp_CrmObjIdx ("
				+ flds.toString()
				+ ") "
				+ "values("
				+ vals.toString()
				+ ")";
		//保存到临时表
		DMLUtil.saveTmpContact(sql);
		//存储过程
		String execSql = "{call zfb_intoSystem(?,?,?,?)}";
	}
	
	/**
	 * Prints the logo path under the web application's real root directory.
	 */
	public void test(HttpServletRequest req, HttpServletResponse res){
		String path = req.getSession().getServletContext().getRealPath("");
		//打印logo路径
		System.out.println(path + "\\ent\\default\\images\\logo.gif");
	}
	
	/**
	 * Builds a fixed sample card request and runs it through the same download-then-create
	 * sequence as createCard, printing the result instead of replying.
	 */
	public void testCard(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = req.getSession().getServletContext().getRealPath("");
		String logoPath = path + "\\ent\\default\\images\\back.png";
		//创建请求
		JSONObject param = new JSONObject();
		//公共字段
		JSONArray commFields = new JSONArray();
		//会员卡样式
		JSONObject templateStyleInfo = new JSONObject();
		//权益信息
		JSONArray templateBenefitInfo = new JSONArray();
		JSONObject templateBenefitInfo1 = new JSONObject();
		JSONObject templateBenefitInfo2 = new JSONObject();
		//卡类型和描述
		JSONArray columnInfoList = new JSONArray();
		JSONObject columnInfoList1 = new JSONObject();
		JSONObject columnInfoList2 = new JSONObject();
		//自定义字段
		JSONArray fieldRuleList = new JSONArray();
		JSONObject fieldRuleList1 = new JSONObject();
		JSONObject fieldRuleList2 = new JSONObject();
		//参数里面的值
		param.put("requestId", "10015");
		param.put("cardType", "OUT_MEMBER_CARD");
		param.put("bizNoPrefix", "vip");
		param.put("bizNoSuffixLen", "8");
		param.put("writeOffType", "barcode");
		//卡券背景
		templateStyleInfo.put("cardShowName", "示例银卡");
		templateStyleInfo.put("logo", logoPath);
		templateStyleInfo.put("background", "http://203.0.113.20/attachment/168");
		templateStyleInfo.put("bgColor", "rgb(0,0,255)");
		param.put("templateStyleInfo", templateStyleInfo);
		//卡券权益内容
		JSONArray quanyi1 = new JSONArray();
		quanyi1.put("免费停车");
		quanyi1.put("免费洗车");
		quanyi1.put("免费用餐");
		JSONArray quanyi2 = new JSONArray();
		quanyi2.put("不免费停车");
		quanyi2.put("不免费洗车");
		quanyi2.put("不免费用餐");
		//卡券标题和描述
		templateBenefitInfo1.put("title", "会员权益1");
		templateBenefitInfo1.put("benefitDesc", quanyi1);
		templateBenefitInfo1.put("startDate", "2018-10-19 00:00:00");
		templateBenefitInfo1.put("endDate", "2020-10-19 00:00:00");
		templateBenefitInfo2.put("title", "会员权益2");
		templateBenefitInfo2.put("benefitDesc", quanyi2);
		templateBenefitInfo2.put("startDate", "2018-10-19 00:00:00");
		templateBenefitInfo2.put("endDate", "2020-10-19 00:00:00");
		templateBenefitInfo.put(templateBenefitInfo1);
		templateBenefitInfo.put(templateBenefitInfo2);
		//卡类型和描述
		columnInfoList1.put("code", "BALANCE");
		columnInfoList1.put("title", "余额");
		columnInfoList2.put("code", "POINT");
		columnInfoList2.put("title", "积分");
		columnInfoList.put(columnInfoList1);
		columnInfoList.put(columnInfoList2);
		//字段规则
		fieldRuleList1.put("fieldName", "Balance");
		fieldRuleList1.put("ruleName", "CONST");
		fieldRuleList1.put("ruleValue", "0.00");
		
		fieldRuleList2.put("fieldName", "Point");
		fieldRuleList2.put("ruleName", "CONST");
		fieldRuleList2.put("ruleValue", "0.00");
		fieldRuleList.put(fieldRuleList1);
		fieldRuleList.put(fieldRuleList2);
		commFields.put("OPEN_FORM_FIELD_NAME");
		commFields.put("OPEN_FORM_FIELD_GENDER");
		commFields.put("OPEN_FORM_FIELD_MOBILE");
		param.put("templateBenefitInfo", templateBenefitInfo);
		param.put("columnInfoList", columnInfoList);
		param.put("fieldRuleList", fieldRuleList);
		param.put("commFields", commFields);
		param.put("entid", "1234");
		String backUrl = param.getJSONObject("templateStyleInfo").getString("background");
		String backPath = path + "\\ent\\default\\images\\back.png";
		//下载图片
		ZfbUtil.downloadPicture(backUrl, backPath);
		// As in createCard, the downloaded local file replaces the remote background URL before
		// the template call.
		param.getJSONObject("templateStyleInfo").put("background", backPath);
		String result = ZfbUtil.createCardTemplate(param);
		System.out.println(result);
	}
	
	/**
	 * 从表中查询二维码 然后重定向
	 * @param req
	 * @param res
	 * @throws IOException 
	 */
	public void QrCode(HttpServletRequest req, HttpServletResponse res) throws IOException{
		//获取参数
		String idxuuid = req.getParameter("idxuuid");
		//根据参数查询二维码来源url
		String url = DMLUtil.findUrlByIdxuuid(idxuuid);
		//重定向到二维码
		res.sendRedirect(url);
	}
	
	/**
	 * Runs the file-name trimming used in transRequest on a sample name, printing "67_.png".
	 */
	public static void main(String[] args) {
		String fileName = "67_样例店logo.png";
		//结果
		fileName = fileName.substring(0,fileName.lastIndexOf("_")+1) + fileName.substring(fileName.lastIndexOf("."));
		System.out.println(fileName);
	}
	
}
