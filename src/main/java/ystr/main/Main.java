/*
 * Handles HTTP requests for appointment booking, member follow-up and prescription queries. Each
 * public method reads request parameters or the session, calls MainService, DMLUtil, WXUtil or
 * Myutil, reshapes the rows it gets back, and then does one of three things: forwards to a JSP
 * under zy/jsp, redirects, or writes text or JSON straight to the response. The session attribute
 * openid links the booking steps: getOpenId stores it, and order, submitOrder, viewOrder and
 * cancelOrder read it. The OAuth methods run in two passes: without a code they redirect to the
 * authorize page with themselves as redirect_uri, and with the returned code they resolve the
 * openid. Several listing methods post-process doctor rows the same way, turning a Clob
 * introduction into text and an attachment id into a thumbnail URL.
 */
package ystr.main;

import com.artery.Configuration;

import veltadex.util.CacheUtil;
import veltadex.util.RequestUtil;
import veltadex.util.WXUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import ystr.bean.Chufang;
import ystr.bean.MemberInfo;
import ystr.bean.Yiguan;
import ystr.service.MainService;
import ystr.util.DMLUtil;
import ystr.util.Myutil;
import welneria.util.ToolUtil;

/**
 * The class declares no fields, so every method works only from its own request, response and the
 * static helpers. Redirect and forward URLs in it call back through formservice with service=ystr.
 * followed by a method name.
 */
@SuppressWarnings({"unchecked","rawtypes","static-access","unused"})
public class Main {

	
	//点击图片查看图片
	public void downLoadFile(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		// The fileName parameter is passed as is, null included, to MainService.downLoad, which
		// gets the response and request as well.
		String fileName = request.getParameter("fileName");

		MainService ms = new MainService();
		ms.downLoad(fileName, response,request);		
	}
	
	// Stores a fixed openid value in the session and forwards to index1.jsp. order, submitOrder,
	// viewOrder and cancelOrder read this attribute later, so in the same session this must run
	// before them.
	public void getOpenId(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String url = "zy/jsp/index1.jsp";
		String openid = "1234";
		
		request.getSession().setAttribute("openid", openid );
		request.getRequestDispatcher(url).forward(request, response);
	}
	
	public void getOpenidToQr(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException, IOException{
		String code = request.getParameter("code");
		Configuration.getProperty("wx.ip", "");
		String appid = Configuration.getProperty("wx.appid", "");//公众号APPID
		// A missing or empty code marks the first pass, which goes to the else branch and
		// redirects to the authorize page. A present code is the return pass, and it is exchanged
		// for the user's openid.
		if (code != null &&!"".equals(code)) {		
			String ghcode = Configuration.getProperty("wx.ghcode", "");
			JSONObject userInfo = WXUtil.getOpenid(code, appid, ghcode);
			
			// Nothing is written if the exchange returns no openid or if the QR call below returns
			// no ticket, so in those cases the response stays empty.
			if(userInfo.has("openid")){
				String openid = userInfo.getString("openid");
				
				// The access token comes from CacheUtil, keyed by appid, and is appended to the
				// qrcode/create URL taken from wx.apiUrl.
				String token = CacheUtil.getToken(appid);
				String url = Configuration.getProperty("wx.apiUrl", "https://api.weixin.qq.com")+"/cgi-bin/qrcode/create?access_token="+token;
				
				// The body built here is
				// {"action_name":"QR_STR_SCENE","expire_seconds":600,"action_info":{"scene":{"scene_str":openid}}}.
				// The QR code therefore carries the openid as a string scene and expires after 600
				// seconds, which is ten minutes.
				JSONObject param = new JSONObject();
				JSONObject actionInfo = new JSONObject();
				JSONObject sence = new JSONObject();
				sence.put("scene_str", openid);
				actionInfo.put("scene", sence );
				param.put("action_info", actionInfo );
				param.put("action_name", "QR_STR_SCENE");
				param.put("expire_seconds", 600);
				
				JSONObject result = new JSONObject(RequestUtil.sendPost(url, param.toString()));
				
				if (result.has("ticket")) {
					String ticket = result.getString("ticket");
					// The ticket is URL-encoded because it becomes a query value of the showqrcode
					// URL that the browser is redirected to.
					ticket = URLEncoder.encode(ticket, "utf-8");
					String qrUrl =Configuration.getProperty("wx.mpUrl", "https://mp.weixin.qq.com")+"/cgi-bin/showqrcode?ticket="+ticket;
					response.sendRedirect(qrUrl); 
				}
			}
		}else {
			// redirect_uri points back at this same service. Its host comes from wx.ip, or from
			// the request's server name when wx.ip is unset, and it is URL-encoded because it is
			// nested as a query value. scope=snsapi_base asks only for the openid, and state
			// carries the appid.
			String redirect_uri = request.getScheme()+"://"+Configuration.getProperty("wx.ip", request.getServerName())+"/formservice?service=ystr.getOpenidToQr";
			
			response.sendRedirect(Configuration.getProperty("wx.openUrl", "https://open.weixin.qq.com")+"/connect/oauth2/authorize?appid="+appid+"&redirect_uri="
					+URLEncoder.encode(redirect_uri, "utf-8")+"&response_type=code&scope=snsapi_base&state="+appid+"#wechat_redirect"); 
		}
	}
	
	/**
	 * 个人注册或者绑定APP
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	public void bindOrReg(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Uses the same two-pass OAuth shape as getOpenidToQr, but type picks the page after
		// login. Type 1 goes to reginfo.jsp with birth preset to 1970-01-01, and type 2 goes to
		// bindapp.jsp. Type is carried in both the redirect_uri and state so that it survives the
		// round trip.
		String code = request.getParameter("code");
		
		
		// There is no fallback to the request's server name here, so every URL built below uses
		// whatever wx.ip holds, the empty default included.
		String local = Configuration.getProperty("wx.ip", "");//本机IP
		String appid = Configuration.getProperty("wx.appid", "");//公众号APPID
		String type = request.getParameter("type");
		
		if(code != null && !"".equals(code)){
			String ghcode = Configuration.getProperty("wx.ghcode", "");
			JSONObject userInfo = WXUtil.getOpenid(code, appid, ghcode);
			if(userInfo.has("openid")){
				String openid = userInfo.getString("openid");
				// A type other than 1 or 2, null included, leads to no redirect, and the response
				// is left empty.
				if("1".equals(type)){
					String url = request.getScheme()+"://"+local+"/zy/jsp/reginfo.jsp?openid="+openid+"&birth=1970-01-01";
					response.sendRedirect(url);
				}else if("2".equals(type)){
					String url = request.getScheme()+"://"+local+"/zy/jsp/bindapp.jsp?openid="+openid;
					response.sendRedirect(url);
				}
			}
			
		}else{
			String redirect_uri = request.getScheme()+"://"+local+"/formservice?service=ystr.bindOrReg&type="+type;
			response.sendRedirect(Configuration.getProperty("wx.openUrl", "https://open.weixin.qq.com")+"/connect/oauth2/authorize?appid="+appid+"&redirect_uri="
					+URLEncoder.encode(redirect_uri, "utf-8")+"&response_type=code&scope=snsapi_base&state="+type+"#wechat_redirect"); 
		}
	}
	
	
	/**
	 * 注册详细信息
	 * @param request
	 * @param response
	 */
	public void regInfo(HttpServletRequest request,HttpServletResponse response){
		try {	
			// The encoding must be set before the first getParameter so that a non-ASCII name is
			// decoded as UTF-8.
			request.setCharacterEncoding("utf-8");
			String openid = request.getParameter("openid");
			String name = request.getParameter("name");
			// zjm holds the header letters that ToolUtil derives from the name, and it is saved
			// next to the name.
			String zjm = ToolUtil.getHeaderLetter(name);
			String sex = request.getParameter("sex");
			String mobile = request.getParameter("phone");
			String birth = request.getParameter("birth");
			String idCard = request.getParameter("idcard");		
			String entid = request.getParameter("entid");
			String orgid = request.getParameter("orgid");
			Date date = new Date();
			SimpleDateFormat id = new SimpleDateFormat("mmssSSS");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// contactid is WXID followed by the minutes, seconds and milliseconds of now. For
			// example, minute 34, second 56 and millisecond 789 give WXID3456789.
			String contactid = "WXID"+id.format(date);
			
			// The int that DMLUtil returns goes to the JSP as the flag query parameter. The
			// entered values are put back as request attributes so the form can be shown again.
			int flag = DMLUtil.saveNewContact(contactid, name, zjm, idCard, mobile, birth, sex, openid, entid, orgid, sdf.format(date));
		    
			request.setAttribute("name", name);
			request.setAttribute("mobile", mobile);
			request.setAttribute("birth", birth);
			request.setAttribute("idCard", idCard);
			
			String url = "zy/jsp/reginfo.jsp?openid="+openid+"&flag="+flag+"&entid="+entid+"&orgid="+orgid;
			request.getRequestDispatcher(url).forward(request, response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServletException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 绑定app
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void bindApp(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String openid = request.getParameter("openid");
		String name = request.getParameter("name");
		String mobile = request.getParameter("phone");
		String entid = request.getParameter("entid");
		String orgid = request.getParameter("orgid");
		// The contact is looked up by both name and mobile. A null or empty id means no match.
		String contactid = DMLUtil.findContact(name, mobile);
		
		int flag = 0;
		if(contactid != null &&!"".equals(contactid)){
			// When a contact matches, the openid is written onto it and flag carries the int that
			// DMLUtil returns.
			flag = DMLUtil.updateWxinfoDoc(openid, contactid);
			
			request.setAttribute("name", name);
			request.setAttribute("mobile", mobile);
			String url = "zy/jsp/bindapp.jsp?openid="+openid+"&flag="+flag+"&entid="+entid+"&orgid="+orgid;
			request.getRequestDispatcher(url).forward(request, response);
		}else{
			// When no contact matches, flag=2 is sent instead. Both branches put name and mobile
			// back for redisplay.
			String url = "zy/jsp/bindapp.jsp?openid="+openid+"&flag=2&entid="+entid+"&orgid="+orgid;
			request.setAttribute("name", name);
			request.setAttribute("mobile", mobile);
			request.getRequestDispatcher(url).forward(request, response);
		}			
	}
	
	/**
	 * 生成分享的二维码
	 * @param request
	 * @param response
	 */
	public void qrCode(HttpServletRequest request,HttpServletResponse response){		
		// Hands the raw request and response to Myutil.qrCode and does nothing else.
		Myutil.qrCode(request, response);		
	}
	
	/**
	 * 查询公告列表
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void noticePage(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		
		// The headers are set before forwarding. The JSP reads the rows under the notice
		// attribute.
		response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/text;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
		
		List<Map<String, Object>> result = MainService.noticePageService();
		
		request.setAttribute("notice", result);
		
		String url = "zy/jsp/noticelist.jsp";
		request.getRequestDispatcher(url).forward(request, response);
	}
	
	public void noticeContent(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		
        response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
		String noticeId = request.getParameter("noticeid");
		JSONObject result = MainService.noticeContentService(noticeId);
		
		// Turns newlines into HTML breaks. A double newline becomes two br tags first, and each
		// remaining single newline then also becomes two, so "a\n\nb\nc" ends as
		// "a<br/><br/>b<br/><br/>c". The double case must run first, or each double newline would
		// turn into four tags.
		String content = result.getString("noticecont").replace("\n\n", "<br/><br/>");
		content = content.replace("\n", "<br/><br/>");
		result.put("noticecont", content);
		// Every key of the notice object, including the rewritten noticecont, is copied to a
		// request attribute of the same name as a string.
		Iterator<String> it =  result.keys();
		while(it.hasNext()){
			String key = it.next();
			String value = result.getString(key);
			request.setAttribute(key, value);
		}
		String url = "zy/jsp/noticecontent.jsp";
		request.getRequestDispatcher(url).forward(request, response);//转发
	}
	
	/**
	 * 计算距离
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void countDistance(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		
        // Unlike the forwarding methods, this one writes the JSON array from MainService directly
        // to the response and closes the writer. The request is passed to the service as well.
        response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
		
		String curLat = request.getParameter("curLat");
		String curLng = request.getParameter("curLng");
		String orgid = request.getParameter("orgid");
		String type = request.getParameter("type");
		JSONArray orgs = MainService.countDistanceService(curLat, curLng, orgid, type, request);
		
		PrintWriter pw = response.getWriter();
		pw.print(orgs);
		pw.flush();
		pw.close();
	}
	
	/**
	 * 根据名字查询医生
	 * @param request
	 * @param response
	 * @throws SQLException
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void findDocByName(HttpServletRequest request,HttpServletResponse response) throws SQLException, ServletException, IOException{
		// The request encoding is set before the first getParameter so that the search text is
		// decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
        
        String content = request.getParameter("content");
        // A missing content parameter becomes an empty string, so the service never receives null
        // search text.
        if (content == null) {
			content = "";
		}
        String newContent = content;
        System.out.println(newContent);
    	String orgid = request.getParameter("orgid");
		String type = request.getParameter("type");
		List<Map<String, Object>> list = MainService.findDocByNameService(orgid,newContent);
		for(int i=0;i<list.size();i++){
			Map<String, Object> docInfo = list.get(i);
			if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
				String ip = Configuration.getProperty("wx.ip", ""); 
				String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
				docInfo.put("attachid", imgPath);
			}else{
				docInfo.put("attachid", "没有头像");
			}
		}
		// The JSP reads the rows as lis and also gets the type and the search text back.
		request.setAttribute("lis", list);
		request.setAttribute("type", type);
		request.setAttribute("content", newContent);
		String url = "zy/jsp/Reservation.jsp?orgid="+orgid+"&type="+type;
        request.getRequestDispatcher(url).forward(request, response);
	}
	
	/**
	 * 查询所有的科室、医生
	 * @param request
	 * @param response
	 * @throws SQLException
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void findAllDeptOrDoc(HttpServletRequest request,HttpServletResponse response) throws SQLException, ServletException, IOException{
		System.out.println("默认显示所有医生或者部门");
		response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
		String orgid = request.getParameter("orgid");
		String type = request.getParameter("type");
		// info starts as an empty list, so a missing or unknown type still forwards, with no rows.
		List<Map<String, Object>> info = new ArrayList<Map<String,Object>>();
		// Type 1 lists departments, type 2 lists doctors with the avatar rewrite, and type 3 lists
		// the same doctors without it.
		if("1".equals(type)){
			info = MainService.findAllDeptService(orgid);
		}else if("2".equals(type)){
			info = MainService.findAllDocService(orgid);
			
			for(int i=0;i<info.size();i++){
				Map<String, Object> docInfo = info.get(i);
				if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
					String ip = Configuration.getProperty("wx.ip", ""); 
					String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
					docInfo.put("attachid", imgPath);
				}else{
					docInfo.put("attachid", "没有头像");
				}
			}
		}else if("3".equals(type)){
			info = MainService.findAllDocService(orgid);
		}
		request.setAttribute("lis", info);
		request.setAttribute("type", type);
		request.setAttribute("orgid", orgid);
		String url = "zy/jsp/Reservation.jsp?orgid="+orgid+"&type="+type;
        request.getRequestDispatcher(url).forward(request, response);
		
	}
	
	/**
	 * 显示部门下的所有医生
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void findAllDocUnderDept(HttpServletRequest request,HttpServletResponse response) throws Exception{
		System.out.println("显示部门下的医生");
		response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
        request.getParameter("orgid");
        String deptid = request.getParameter("deptid");
        String type = request.getParameter("type");
        // Lists the staff under deptid. The orgid parameter read above is not passed on.
        List<Map<String, Object>> list = MainService.findAllStaff(deptid);
		for(int i=0;i<list.size();i++){
			Map<String, Object> docInfo = list.get(i);
			// doctorintr arrives as a Clob. getSubString is 1-based, so (1, length) copies the
			// whole text, and a null Clob becomes a fixed fallback text. The map then holds a
			// String instead of the Clob.
			Clob clob=(Clob) docInfo.get("doctorintr");
			String content = "暂无";
			if (clob!=null) {
				content = clob.getSubString(1, (int)clob.length());
			}
			docInfo.put("doctorintr", content);
			if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
				String ip = Configuration.getProperty("wx.ip", ""); 
				String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
				docInfo.put("attachid", imgPath);				
			}else{
				docInfo.put("attachid", "没有头像");
			}
		}
		// The department name is fetched in a separate call and passed to the JSP as deptname.
		String deptName = MainService.findDeptname(deptid);
		request.setAttribute("type", type);
		request.setAttribute("listaff", list);
		request.setAttribute("deptname", deptName);
		
		
		String url = "zy/jsp/Staffdoc.jsp?deptid="+deptid+"&type="+type;
        request.getRequestDispatcher(url).forward(request, response);
        
	}
	
	/**
	 * 显示日期下的医生
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void findAllDocUnderDate(HttpServletRequest request,HttpServletResponse response) throws Exception{
		System.out.println("显示日期下的医生");
		
		response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
        request.getParameter("orgid");
        String deptid = request.getParameter("deptid");
        String type = request.getParameter("type");
        // getPastDate returns a map keyed by String arrays. Myutil.getFirstKey picks the date used
        // for this first listing, and the whole map goes to the JSP as pastDate.
        Map<String[], String> map = MainService.getPastDate();
        String date = Myutil.getFirstKey(map);
        // The third argument "1" is the same value that switchDate passes when it lists doctors
        // for another date.
        List<Map<String, Object>> list = MainService.StaffSearch(deptid,date,"1");
        for(int i=0;i<list.size();i++){
			Map<String, Object> docInfo = list.get(i);
			Clob clob=(Clob) docInfo.get("doctorintr");
			String content = "暂无";
			if (clob!=null) {
				content = clob.getSubString(1, (int)clob.length());
			}
			docInfo.put("doctorintr", content);
			if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
				String ip = Configuration.getProperty("wx.ip", ""); 
				String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
				docInfo.put("attachid", imgPath);				
			}else{
				docInfo.put("attachid", "没有头像");
			}
				
		
			
		}
        String deptName = MainService.findDeptname(deptid);
		request.setAttribute("pastDate", map);
		request.setAttribute("lis", list);
		request.setAttribute("type", type);
		request.setAttribute("deptname", deptName);
		
		String url = "zy/jsp/Staffdoc.jsp?deptid="+deptid+"&type="+type;
        request.getRequestDispatcher(url).forward(request, response);
	}
	

	
	/**
	 * 点击日期切换医生
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void switchDate(HttpServletRequest request,HttpServletResponse response) throws IOException, SQLException{
		String date = request.getParameter("date");
		// The date text carries a weekday suffix. Line breaks are removed, and the text is then
		// cut to end one character before the position of 星, where that position is taken from the
		// original string before the removal. For example, with 星 at index 11, substring(0,10)
		// keeps ten characters and drops the space before it. A null date, or one without 星,
		// throws.
		date = date.replaceAll("\r|\n", "").substring(0,date.indexOf("星") - 1);
		String type1 = request.getParameter("type");
		String deptid = request.getParameter("deptid");
			
		// Type 2 lists the doctors in deptid on the chosen date. Any other type, null included,
		// falls through to MainService.ListSea, which takes neither date nor department.
		if(type1 !=null && type1.equals("2")){
			List<Map<String, Object>> lis = MainService.StaffSearch(deptid, date,"1");
			
			for(int i=0;i<lis.size();i++){
				Map<String, Object> docInfo = lis.get(i);
				Clob clob=(Clob) docInfo.get("doctorintr");
				String content = "暂无";
				if (clob!=null) {
					content = clob.getSubString(1, (int)clob.length());
				}
				docInfo.put("doctorintr", content);
				if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
					String ip = Configuration.getProperty("wx.ip", ""); 
					String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
					docInfo.put("attachid", imgPath);				
				}else{
					docInfo.put("attachid", "没有头像");
				}
			}
			
			request.setCharacterEncoding("UTF-8");
	        response.setContentType("text/html;charset=UTF-8");
	        // The rows are serialized as a JSON array of objects and written as text/html. The
	        // return stops the fallback branch below from writing a second array.
	        JSONArray jsonStu=new JSONArray(lis);  
	        String json=jsonStu.toString();
	        System.err.println(json);
			response.getWriter().write(json); 
			
			return;
		}
		
		List<Map<String, Object>> lis = MainService.ListSea();
		
		for(int i=0;i<lis.size();i++){
			Map<String, Object> docInfo = lis.get(i);
			Clob clob=(Clob) docInfo.get("doctorintr");
			String content = "暂无";
			if (clob!=null) {
				content = clob.getSubString(1, (int)clob.length());
			}
			docInfo.put("doctorintr", content);
			if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
				String ip = Configuration.getProperty("wx.ip", ""); 
				String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
				docInfo.put("attachid", imgPath);				
			}else{
				docInfo.put("attachid", "没有头像");
			}
		}
		
		request.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");
        JSONArray jsonStu=new JSONArray(lis);  
        String json=jsonStu.toString();
        System.err.println(json);
		response.getWriter().write(json); 
	}
	
	public void doctorGh(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException, SQLException{
		String staffid = request.getParameter("staffid");
		
		// Each row is one of this doctor's schedule entries and must have WorkType and leftnum
		// values that parse as integers.
		List<Map<String, Object>> deptList = MainService.findDeptByDate(staffid);
		Calendar calendar=Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);//24小时制
		
		for(int i=0;i<deptList.size();i++){
			Map<String, Object> map = deptList.get(i);
			// A row whose leftnum is -1 is marked isout by comparing the current hour with a
			// cut-off for its WorkType: 12 for type 1, 17 for type 2 and 21 for type 3. For
			// example, at 13:00 a type 1 row gets Y and a type 2 row gets N. Rows with any other
			// leftnum or WorkType get no isout key.
			if(Integer.valueOf(map.get("WorkType").toString()) == 1){
				if(Integer.valueOf(map.get("leftnum").toString()) == -1 ){
					if(hour >= 12){
						map.put("isout", "Y");
					}else{
						map.put("isout", "N");
					}
				}
			}else if(Integer.valueOf(map.get("WorkType").toString()) == 2){
				if(Integer.valueOf(map.get("leftnum").toString()) == -1 ){
					if(hour >= 17){
						map.put("isout", "Y");
					}else{
						map.put("isout", "N");
					}
				}
			}else if(Integer.valueOf(map.get("WorkType").toString()) == 3){
				if(Integer.valueOf(map.get("leftnum").toString()) == -1 ){
					if(hour >= 21){
						map.put("isout", "Y");
					}else{
						map.put("isout", "N");
					}
				}
			}
				
		}
		
		// The adjusted rows reach the JSP as a JSON array under the json attribute.
		JSONArray deptArray = new JSONArray(deptList);
		// getPastDateGh is called with null. Its keys are also passed as an array under section.
		Map<String, Object> date = MainService.getPastDateGh(null);
		Map<String, Object> docInfo = MainService.findDocById(staffid);
		// The introduction is read under the upper-case key DOCTORINTR. The text goes to the JSP
		// as content and is not put back into docInfo.
		Clob clob=(Clob) docInfo.get("DOCTORINTR");
		String content = "暂无";
		if (clob!=null) {
			content = clob.getSubString(1, (int)clob.length());
		}
		if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
			String ip = Configuration.getProperty("wx.ip", ""); 
			String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
			docInfo.put("attachid", imgPath);
		}else{
			docInfo.put("attachid", "没有头像");
		}
		
		request.setAttribute("staffdoc", docInfo);
		request.setAttribute("data", date);
		request.setAttribute("section", date.keySet().toArray());
		request.setAttribute("orgid", docInfo.get("orgid"));
		request.setAttribute("deptid", docInfo.get("deptid"));
		request.setAttribute("content", content);
		request.setAttribute("json", deptArray);
		
		String url = "zy/jsp/DeptListPage.jsp";
		request.getRequestDispatcher(url).forward(request, response);
	}
	public void order(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String staffid = request.getParameter("staffid");
		String docSchId = request.getParameter("docSchId");
		String xulh = request.getParameter("xulh");
		// The booking person is the openid stored in the session. Without one, null is passed to
		// findInfoByOpenid.
		String openid = (String) request.getSession().getAttribute("openid");
		
		System.out.println("预约人:"+openid);
		JSONObject info = DMLUtil.findInfoByOpenid(openid);
		
		List<Map<String, Object>> doc = MainService.findGhDoc(staffid, docSchId, xulh);
		for(int i=0;i<doc.size();i++){
			Map<String, Object> docInfo = doc.get(i);
			if(docInfo.get("attachid") != null && !"".equals(docInfo.get("attachid")) && !"null".equals(docInfo.get("attachid").toString().toLowerCase())){
				String ip = Configuration.getProperty("wx.ip", ""); 
				String imgPath  = "http://"+ip+"/thumbl/"+docInfo.get("attachid");
				docInfo.put("attachid", imgPath);
			}else{
				docInfo.put("attachid", "没有头像");
			}
		}
		// The working-time choices come from the first doctor row's worktype, so an empty result
		// throws here.
		List<String> date = Myutil.docWorkTime(doc.get(0).get("worktype").toString());
		request.setAttribute("lis", doc);
		// When no contact is found for the openid, the page gets the fixed contact values set
		// below. Otherwise the values come from the contact record.
		if (info==null||info.length()==0) {
			request.setAttribute("date", date);
			request.setAttribute("staffid", staffid);
			
			//测试
			request.setAttribute("contactid", "test123");
			request.setAttribute("name", "小白");
			request.setAttribute("gender", "M".equals("M")?"男":"女");
			request.setAttribute("birthday", "1992-07-14");
			request.setAttribute("mobile", "13800000000");
			request.setAttribute("idcard", "110000190001010000");
			request.setAttribute("worktype", doc.get(0).get("worktype").toString());
			String url = "zy/jsp/yx.jsp";
			request.getRequestDispatcher(url).forward(request, response);
			return;
			
		}
		request.setAttribute("date", date);
		request.setAttribute("staffid", staffid);
		request.setAttribute("contactid", info.getString("contactid"));
		request.setAttribute("name", info.getString("contact"));
		System.out.println(info.getString("gender"));
		// A gender of M maps to 男, and any other value maps to 女.
		request.setAttribute("gender", "M".equals(info.getString("gender"))?"男":"女");
		request.setAttribute("birthday", info.getString("birthday"));
		request.setAttribute("mobile", info.getString("mobile"));
		// An idcard that is empty or is the text null in any case is replaced by a single space.
		request.setAttribute("idcard", info.getString("idcard")!=null&&!"".equals(info.getString("idcard"))&&!"null".equals(info.getString("idcard").toLowerCase())?info.getString("idcard"):" ");
		request.setAttribute("worktype", doc.get(0).get("worktype").toString());
		
		String url = "zy/jsp/yx.jsp";
		request.getRequestDispatcher(url).forward(request, response);
	}
	
	public void submitOrder(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		request.setCharacterEncoding("utf-8");
		String billno = request.getParameter("billno");
		String openid = (String)request.getSession().getAttribute("openid");
		// When billno is present, this only reloads that existing order for cancel.jsp. Without
		// it, a new registration is written first.
		if(billno !=null && !"".equals(billno)){
		// billno must parse as an int, or Integer.valueOf throws.
		Map<String, Object> data = DMLUtil.findDocByBillNo(Integer.valueOf(billno));
		
		request.setAttribute("data", data);
		
		String url= "zy/jsp/cancel.jsp";
		request.getRequestDispatcher(url).forward(request, response);
		}else{
			String entid = request.getParameter("entid");
			String staffid = request.getParameter("staffid");
			String orgid = request.getParameter("orgid");
			String deptid = request.getParameter("deptid");
			String regfee = request.getParameter("regfee");
			String dates = request.getParameter("dates");
			String time = request.getParameter("time");
			
			// staffname, department and orgname must be present, because getBytes is called on
			// each of them and throws on null.
			new String(request.getParameter("staffname").getBytes("ISO-8859-1"),"UTF-8");
			String docSchId = request.getParameter("DocSchId");
			String xulh = request.getParameter("xulh");
			new String(request.getParameter("department").getBytes("ISO-8859-1"),"UTF-8");
			new String(request.getParameter("orgname").getBytes("ISO-8859-1"),"UTF-8");
			String worktype = request.getParameter("worktype");
			String username = request.getParameter("username");
			String sex = request.getParameter("sex");
			String age = request.getParameter("age");
			String pho = request.getParameter("pho");
			String card = request.getParameter("card");
			request.getParameter("timeSectionId");
			
			/*staffid 医生ID
			 * entid 公司ID 
			  * timeSectionId 星期ID*/
			String type = request.getParameter("type");
			// The bill number from findMaxBillno is used both for the insert and for the reload
			// below. regfee must parse as a double.
			int billNo = DMLUtil.findMaxBillno();
			DMLUtil.updateTreatReg(billNo,entid, orgid, deptid, staffid, type, Double.valueOf(regfee), dates, time, docSchId, username, pho, worktype, age, card, sex, openid);
			// updateSch receives docSchId and xulh and runs only after updateTreatReg has saved
			// the registration.
			DMLUtil.updateSch(docSchId, xulh);
			
			// The saved order is read back by the same bill number, and the number also goes to
			// the JSP as billno.
			Map<String, Object> data = DMLUtil.findDocByBillNo(billNo);
			request.setAttribute("dates", dates);
			request.setAttribute("time", time);
			request.setAttribute("data", data);
			request.setAttribute("username", username);
			request.setAttribute("card", card);
			request.setAttribute("billno", billNo);
			String url = "zy/jsp/cancel.jsp";
			request.getRequestDispatcher(url).forward(request, response);
		}
	}
	
	public void viewOrder(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String openid = (String) request.getSession().getAttribute("openid");
		
		// Orders are listed for the session openid, not for any request parameter.
		List<Map<String, Object>> result = MainService.findOrder(openid);
		
		request.setAttribute("lis", result);
		
		String url = "zy/jsp/order_list.jsp";
		request.getRequestDispatcher(url).forward(request, response);
	}
	
	public void cancelOrder(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String openid = (String)request.getSession().getAttribute("openid");
		String billNo = request.getParameter("billno");
		String docschid = request.getParameter("docschid");
		String xulh = request.getParameter("xulh");
		
		// The session openid is passed along with the bill number, schedule id and xulh.
		DMLUtil.updateOrderStatus(billNo, docschid, xulh, openid);
		// Forwards back through formservice to viewOrder so that the list is rebuilt after the
		// update. viewOrder reads the openid from the session, not from this query parameter.
		String url = "formservice?service=ystr.viewOrder&openid="+openid;
		request.getRequestDispatcher(url).forward(request, response);
		
	}
	
	/**
	 * 检查是否有这个用户
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void checkUser(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
	
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("utf-8");  
		response.setContentType("text/html;charset=UTF-8");
	
		String userid = request.getParameter("userid");
		String staffid = request.getParameter("staffid");
		String entid = request.getParameter("entid");
		// The lookup takes userid, entid and staffid together.
		String contactid = DMLUtil.findContactidByStaffid(userid,entid,staffid);
		
		// The body is 1 only when no contact is found. When one exists nothing is written, so
		// callers must read an empty body as found.
		if (contactid ==null || "".equals(contactid)) {
			PrintWriter out = response.getWriter();
			
			out.println(1);
			out.flush();
			out.close();
		}
	}
	
	public void checkMobile(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String mobile = request.getParameter("mobile");
		String userid = request.getParameter("userid");
		
		System.out.println(mobile);
		System.out.println(userid);
		String dataMobile = DMLUtil.findMobileByUserId(userid);
		System.out.println(dataMobile);
		String flag = "";
		// mobile must be present, because equals is called on it. The result is 1 when it matches
		// the mobile stored for userid, and 2 otherwise, including when none is stored.
		if(mobile.equals(dataMobile)){
			flag = "1";
		}else{
			flag = "2";
		}
		PrintWriter out = response.getWriter();
		out.println(flag);
		out.flush();
		out.close();		
	}
	
	public void checkYzm(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
		String userid = request.getParameter("userid");
		String yzm = request.getParameter("yzm");
		// The string from the service is written as is, followed by the line break that println
		// adds.
		String result = MainService.checkYzmService(userid,yzm);
		
		System.out.println(result);
		PrintWriter out = response.getWriter();
		out.println(result);
		out.flush();
		out.close();
		
	}
	
	public void submitYz(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
		String userid = request.getParameter("userid");
		request.getParameter("entid");
		request.getParameter("staffid");
		// Only calls DMLUtil.updateIsYz for userid. Nothing is written to the response.
		DMLUtil.updateIsYz(userid);
	}
	
	/**
	 * 判断当前用户是否已认证
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	public void checkIsYz(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
		String userid = request.getParameter("userid");
		request.getParameter("entid");
		request.getParameter("staffid");
		String isYz = DMLUtil.findIsYz(userid);
		System.out.println(isYz);
		PrintWriter out = response.getWriter();
		// A stored Y becomes 1, and any other value, null included, becomes 2.
		if("Y".equals(isYz)){
			isYz = "1";//是本人
		}else{
			isYz = "2";//不是本人
		}
		out.println(isYz);
		out.flush();
		out.close();
		
	}
	
	public void saveInfo(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("utf-8");  
        response.setContentType("text/html;charset=UTF-8");
		/*扫码录入参数*/
        String yqropenid = request.getParameter("yqropenid");
        String byqropenid = request.getParameter("byqropenid");
        // When both openids are present, the scan-entry branch saves a new contact tied to the two
        // openids. Otherwise the follow-up branch below runs.
        if(yqropenid != null && !"".equals(yqropenid) && byqropenid != null && !"".equals(byqropenid)){
        		String name = request.getParameter("name");
        		String zjm = ToolUtil.getHeaderLetter(name);
        		String sex = request.getParameter("sex");
        		String birth = request.getParameter("birth");
        		String mobile = request.getParameter("mobile");
        		String orgid = request.getParameter("orgid");
        		String entid = request.getParameter("entid");
        		Date date = new Date();
        		SimpleDateFormat id = new SimpleDateFormat("mmssSSS");
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		// The contact id uses the same WXID plus mmssSSS scheme as regInfo.
        		String flag = DMLUtil.saveTkContact(byqropenid, yqropenid, "WXID"+id.format(date), name, zjm, mobile, birth, sex, sdf.format(date), entid,orgid);
        		// On any flag other than success, the entered values are put back so the form can
        		// be shown again.
        		if(!"success".equals(flag)){
        			request.setAttribute("name", name);
        			request.setAttribute("sex", sex);
        			request.setAttribute("birth", birth);
        			request.setAttribute("mobile", mobile);
        		}
        		
        		request.setAttribute("flag", flag);
        		request.setAttribute("yqropenid", yqropenid);
        		request.setAttribute("byqropenid", byqropenid);
        		request.setAttribute("orgid", orgid);
        		request.setAttribute("entid", entid);
        		String url = "zy/jsp/info.jsp?yqropenid="+yqropenid+"&byqropenid="+byqropenid;
        		request.getRequestDispatcher(url).forward(request, response);
        }else{
			String userid = request.getParameter("userid");
			String staffid = request.getParameter("staffid");
			String entid = request.getParameter("entid");
			String isPartman = request.getParameter("isPartman");
			/*扫码回访参数*/
			String newMonth = "";
			String name = request.getParameter("name");
			String zjm = ToolUtil.getHeaderLetter(name);
			String sex = request.getParameter("sex");
			String age = request.getParameter("age");
			Calendar calendar=Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// age must parse as an integer. birth is the current year minus age, then the current
			// month padded to two digits, then day 01. Calendar.MONTH is zero-based, hence the +1.
			// For example, age 30 in the third month of year Y gives (Y-30)-03-01.
			int birthYear = year - Integer.valueOf(age);
			int month = calendar.get(Calendar.MONTH)+1;
			if(month<10){
				newMonth = "0"+month;
			}else{
				newMonth = month+"";
			}
			String birth = birthYear+"-"+newMonth+"-01";
			String mobile = request.getParameter("phone");
			String hj = request.getParameter("hj");
			String remark = request.getParameter("remark");
			String wx = request.getParameter("wx");
			String bzSelect = request.getParameter("bzSelect");
			// contactid is found with the same three-key lookup as checkUser and may be null when
			// no contact exists.
			String contactid = DMLUtil.findContactidByStaffid(userid,entid,staffid);
			JSONObject deptAndOrg = DMLUtil.findDeptAndOrg(staffid);
			response.getWriter();
			Date date = new Date();
			SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat id = new SimpleDateFormat("mmssSSS");
			String newDate = dates.format(date);//年月日
			String newTime = time.format(date);//时分秒
			String code = DMLUtil.findMaxAppBillCode();
			// billcode is CJGK, then the mmssSSS stamp of now, then the code from
			// findMaxAppBillCode. For example, minute 5, second 7, millisecond 9 and code 12 give
			// CJGK050700912.
			String billcode = "CJGK"+ id.format(date) + code;
			int billno = DMLUtil.findMaxBillno();
			// Without a department and organization record for staffid, nothing is saved and the
			// form is shown again with flag fail. In both branches, userid on the page is set to
			// staffid.
			if(deptAndOrg == null || deptAndOrg.length() == 0){
				request.setAttribute("name", name);
				request.setAttribute("sex", sex);
				request.setAttribute("birth", birth);
				request.setAttribute("mobile", mobile);
				request.setAttribute("hj", hj);
				request.setAttribute("remark", remark);
				request.setAttribute("userid", staffid);
				request.setAttribute("flag", "fail");
				request.setAttribute("age", age);
				request.setAttribute("wx", wx);		
				String url = "zy/jsp/getInfo.jsp";
				request.getRequestDispatcher(url).forward(request, response);
				return;
			}else{
				// The customer id passed is CUST plus the same mmssSSS stamp, and staffid appears
				// twice in the argument list.
				String result = DMLUtil.saveInfo1(billno,billcode,newDate,newTime,newDate,staffid,remark,hj,"CUST"+ id.format(date),entid,name,sex,birth,mobile,contactid,deptAndOrg.getString("orgid"),deptAndOrg.getString("deptid"),zjm,wx,bzSelect,isPartman,staffid);
				request.setAttribute("name", name);
				request.setAttribute("sex", sex);
				request.setAttribute("birth", birth);
				request.setAttribute("mobile", mobile);
				request.setAttribute("hj", hj);
				request.setAttribute("remark", remark);
				request.setAttribute("userid", staffid);
				request.setAttribute("flag", result);
				request.setAttribute("age", age);
				request.setAttribute("wx", wx);
				request.setAttribute("staffid", staffid);
				request.setAttribute("entid", entid);
				String url = "zy/jsp/getInfo.jsp";
				request.getRequestDispatcher(url).forward(request, response);
			}
        }
	}
	
	
	/**
	 * 查看我的会员
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void viewMyMembers(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String type = request.getParameter("type");
		String userid = request.getParameter("userid");
		List<MemberInfo> info = new ArrayList<MemberInfo>();
		int yhf = 0;
		int whf = 0;
		int yxf = 0;
		int ygh = 0;
		double xfje = 0;
		// Only type 1 builds and forwards the page. Any other type leaves the response empty.
		if ("1".equals(type)) {
			info = DMLUtil.findMyMembers(userid);
			
			for(int i=0;i<info.size();i++){
				MemberInfo memberInfo = info.get(i);
				// A null spend counts as 0. Each member's yxf value must parse as an int and is
				// summed.
				xfje += Double.valueOf(memberInfo.getXfje()!=null?memberInfo.getXfje():"0");
				yxf += Integer.valueOf(memberInfo.getYxf());
				
				// Each member counts as either 未回访 or visited, so whf plus yhf always equals the
				// number of members. ygh counts only rows marked 已挂号.
				if("未回访".equals(memberInfo.getYhf())){
					whf ++;
				}else{
					yhf ++;
				}
					
				if("已挂号".equals(memberInfo.getYgh())){
					ygh ++;
				}
			}
			
			request.setAttribute("info", info);
			request.setAttribute("userid", userid);
			request.setAttribute("whf", whf);
			request.setAttribute("yhf", yhf);
			request.setAttribute("yxf", yxf);
			// xfje is rounded to two decimals through a long. For example, 7.126 times 100 rounds
			// to 713, giving 7.13.
			request.setAttribute("xfje", Math.round(xfje*100)/100d);
			request.setAttribute("ygh", ygh);
			String url = "zy/jsp/mymembers.jsp";
			request.getRequestDispatcher(url).forward(request, response);
		} 
	}
	
	/**
	 * 我的会员查询
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void search(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		int yhf = 0;
		int whf = 0;
		int yxf = 0;
		int ygh = 0;
		double xfje = 0;
		String keyWords = request.getParameter("keyWords");
		// A missing keyWords becomes an empty string before the lookup.
		if(keyWords != null){
			keyWords = request.getParameter("keyWords");
		}else{
			keyWords = "";
		}
		String userid = request.getParameter("userid");
		System.out.println(keyWords);
		List<MemberInfo> info = DMLUtil.findMyMembersByKey(keyWords, userid);
		
		for(int i=0;i<info.size();i++){
			MemberInfo memberInfo = info.get(i);
			xfje += Double.valueOf(memberInfo.getXfje()!=null?memberInfo.getXfje():"0");
			yxf += Integer.valueOf(memberInfo.getYxf());
			
			if("未回访".equals(memberInfo.getYhf())){
				whf ++;
			}else{
				yhf ++;
			}
				
			if("已挂号".equals(memberInfo.getYgh())){
				ygh ++;
			}
		}
		
		request.setAttribute("info", info);
		request.setAttribute("userid", userid);
		request.setAttribute("whf", whf);
		request.setAttribute("yhf", yhf);
		request.setAttribute("yxf", yxf);
		// Unlike viewMyMembers, the spend total here is passed without rounding.
		request.setAttribute("xfje", xfje);
		request.setAttribute("ygh", ygh);
		String url = "zy/jsp/mymembers.jsp";
		request.getRequestDispatcher(url).forward(request, response);
		
	}
	
	/**
	 * 查看会员信息
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void viewMyMemberInfo(HttpServletRequest request,HttpServletResponse response) throws IOException{
		response.setCharacterEncoding("UTF-8");//转码  
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
		String contactid = request.getParameter("contactid");
		String homeconid = request.getParameter("homeconid");
		
		JSONArray info = DMLUtil.findMyMemberInfo(contactid, homeconid);
		List<String> keys = new ArrayList<String>();
		JSONObject record = new JSONObject();
		// Only the first record is cleaned. An empty array leaves record as a new, empty object.
		if(info.length() > 0){
			record = info.getJSONObject(0);
		}
		
		// Keys whose value is empty, is the text null in any case, or is 0 are collected first and
		// removed after the loop, because removing keys while the key iterator is still running
		// would fail.
		Iterator it = record.keys();
		while(it.hasNext()){
			String key = (String) it.next();
			String value = record.getString(key);
			if(value==null || "".equals(value) || "null".equals(value.toLowerCase()) || "0".equals(value)){
				keys.add(key);
			}
		}
		for(int i=0;i<keys.size();i++){
			record.remove(keys.get(i));
		}
		PrintWriter out = response.getWriter();
		out.println(info);
		out.flush();
		out.close();
	}
	
	
	public void queryCf(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = "";
		String nowDay = "";
		Calendar first = Calendar.getInstance();
		// first is today moved to day 1 of the same month, so the default range runs from the
		// first of the month to today, both as yyyy-MM-dd.
		first.set(Calendar.DAY_OF_MONTH, 1);
		firstDay = sdf.format(first.getTime());
		
		Calendar now = Calendar.getInstance();
		nowDay = sdf.format(now.getTime());
		List<Yiguan> yiguan = DMLUtil.findYiguan();
		List<Chufang> list = DMLUtil.findChufanglx();
		request.setAttribute("list", list);
		request.setAttribute("yiguan", yiguan);
		request.setAttribute("first", firstDay);
		request.setAttribute("now", nowDay);
		String url = "zy/jsp/queryyf.jsp";
		request.getRequestDispatcher(url).forward(request, response);
	}
	/**
	 * 处方汇总
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void queryCfHz(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
        
        String start = request.getParameter("start");
        String end = request.getParameter("end");
        String yflb = request.getParameter("yfSelect");
        String ghyg = request.getParameter("ghyg");
        String entid = request.getParameter("entid");
        String orgid = request.getParameter("ygSelect");
        // The summary rows are filtered by start, end, yfSelect, ghyg, entid and ygSelect, with
        // ygSelect passed as orgid, and go to yfhz.jsp as hz.
        JSONArray hz = DMLUtil.findCalsalorHz(start, end, yflb, ghyg, entid, orgid);
        
        request.setAttribute("hz", hz);
        String url = "zy/jsp/yfhz.jsp";
        request.getRequestDispatcher(url).forward(request, response);
	}
	
	/**
	 * 处方明细
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void queryYfmx(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");  
        response.addHeader("Access-Control-Allow-Origin", "*");
        String billNo = request.getParameter("billNo");
        // The detail rows for the single billNo go to yfmx.jsp as mx.
        JSONArray mx = DMLUtil.findCalsalorMx(billNo);
        
        request.setAttribute("mx", mx);
        String url = "zy/jsp/yfmx.jsp";
        request.getRequestDispatcher(url).forward(request, response);
	}
	
	
	public static void main(String[] args) {
		String newMonth = "";
		Calendar calendar=Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is used here without adding one. In the fourth month of the year, for
		// example, the printed month part is 03.
		int month = calendar.get(Calendar.MONTH);
		if(month<10){
			newMonth = "0"+month;
		}else{
			newMonth = month+"";
		}
		// Prints the current year minus 26, the padded month and day 01, joined with hyphens.
		int birthYear = year - Integer.valueOf(26);
		System.out.println(birthYear+"-"+newMonth+"-01");
	}
}
