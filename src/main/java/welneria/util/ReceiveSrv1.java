/*
 * Receives JSON documents posted to servlet handlers and passes them to stored procedures through
 * staging tables. receiveDoc and receiveOrder give every row of one call the same random batch id
 * (gzid). They then run sp_lj360Exec over that batch, read a check result through
 * SendInfo.myQuery, delete the batch's rows and return rstFlag, errMsg and docInfo. Each handler
 * reads the body with readStreamParameter and answers flag 10 when it is empty or when the receive
 * call throws. replaceCtrlStr cleans every value put into the SQL text, and column names are
 * bracketed with any ] doubled. main runs a timed sample query and a replaceCtrlStr demo.
 */
package welneria.util;

import com.artery.db.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Has no fields: every handler builds its own result map, and every receive call builds its own
 * Database objects and batch id, so calls share only the database tables.
 */
public class ReceiveSrv1 {
		
	/**
	 * Standalone run: loads the jTDS driver, runs the outbound-order query through Database
	 * between two printed timestamps, so their difference is the query time, then shows
	 * replaceCtrlStr on a sample.
	 */
	public static void main(String[] args) {
		String driverName = "net.sourceforge.jtds.jdbc.Driver"; // 数据库驱动 
		String dbURL = "jdbc:jtds:sqlserver://203.0.113.10:1433;DatabaseName=LJHYBZK"; //数据库连接地址 
        try {
        	//动态加载驱动程序
			Class.forName(driverName);
			// 准备连接数据库的参数
			Properties info = new Properties();
			// 用户名、密码 
			info.put("user", "sa"); 
			info.put("password", "<password>"); 
			DriverManager.getConnection(dbURL, info); 
			Database dbc = new Database();
			// One row per outbound detail line, because wmsoutdt is joined, so a goods name can
			// print several times; top 500 caps the rows.
			String sql = "select top 500 k.k_delivercode as wmsrfcode, k.k_delivery as wmsrfname, d.DeliName, e.platcode, e.platname, f.orgname, h.department, i.staffname as caozyname, g.staffname, j.taxamount, k.k_deliverid, k.k_delivercode, k.k_delivery, k.kk_waybill,k.kk_cp_code,j.ConMobile, j.Telephone, j.Consignee, j.Canton, j.City, j.County, j.address, b.ecshopname, m.goodsid, m.goodscode, m.goodsname, m.goodsspec, m.place,l.basenum,l.num,o.areaid, o.areacode, o.areaname, a.k_routeCode,k.k_sendercanton,k.k_sendercity,k.k_sendercounty,k.k_senderaddress,k.k_sendertelephone,k.k_sendercontact,m.k_SpecShaped, j.isinvoice, a.* from WmsOutMt a join ecshopdoc b on a.ecshopid = b.ecshopid and a.entid = b.entid left join WmsDeliDoc d on a.deliid = d.deliid and a.entid = d.entid left join WmsPlatDoc e on a.platid = e.platid and a.entid = e.entid left join orgdoc f on a.orgid = f.orgid and a.entid = f.entid left join deptdoc h on  a.deptid = h.deptid and a.entid = h.entid left join staffdoc i on a.caozy = i.staffid  and a.entid = i.entid left join staffdoc g on a.salemanid = g.staffid and a.entid = g.entid join k_ecordermt j on a.billno = j.billno and a.entid = j.entid join k_kdgsdoc k on a.k_deliverid = k.k_deliverid and a.entid = k.entid join orgdoc p on k.orgid = p.orgid and k.entid = p.entid join wmsoutdt l on a.billno = l.billno and a.entid = l.entid join goodsdoc m on l.goodsid = m.goodsid and l.entid = m.entid join k_ecorderdt n on l.billno = n.billno and l.billsn = n.billsn and l.entid = n.entid left join wmsresearea o on l.ghareaid = o.areaid and l.entid = o.entid where a.entid = ? and a.isend = 'Y' and a.IsDone = 'N'"  +
                "and j.orderstate <> '取消订单' and a.Dates >= ? and a.Dates <= ? and isnull(j.orderstatuscode,'') <> '5'  and j.k_setBusiCode = 'Y' and j.k_kdcode<>''";
			// Adds the fourth placeholder (org id), drops special-shaped bills and sorts by bill
			// number.
			sql += " and a.orgid = ? and a.k_specshaped = 'N'  order by a.billno";
			
			String _entid = "E1WB67UEYPG";
			String _orgid = "O24LK4F259B";
			String startdate = "2018-05-28";
			String enddate = "2018-05-29";
			
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("_entid", _entid);
			params.put("_orgid", _orgid);
			params.put("startdate", startdate);
			params.put("enddate", enddate);
			
			Date date = new Date();
			DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String datetime = df1.format(date);
			System.out.println(datetime);
			
			dbc.prepareStatement(sql);
			// The four values bind in the order the ? marks appear (enterprise id, start date, end
			// date, org id); this wrapper is given indexes counted from 0.
			dbc.setString(0, "E1WB67UEYPG");
			dbc.setString(1, startdate);
			dbc.setString(2, enddate);
			dbc.setString(3, _orgid);
			ResultSet rs = dbc.executeQuery();
			while(rs.next()){
				System.out.println(rs.getString("goodsname"));
			}
			
			
			
            // Second timestamp; subtracting the first gives how long the query and the printing
            // took.
            date = new Date();
		    datetime = df1.format(date);
		    System.out.println(datetime);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The form feed is removed and the newline kept, so the second print shows "  sdfsd  kkk",
		// a line break, then "555ff".
		String text = "  sdfsd  kkk\f\n555ff";
		System.out.println(text);
		System.out.println(replaceCtrlStr(text));
	}
	
	// 去掉除换行、回车以外的控制字符，并转义单引号
	public static String replaceCtrlStr(String val){
		// Matches codes 0x00–0x1F except LF and CR, so tab is removed too: "a\tb'c" becomes
		// "ab''c".
		Pattern p = Pattern.compile("[\\x00-\\x1F&&[^\\x0A\\x0D]]");
		Matcher m = p.matcher(val);
		String r = m.replaceAll("");
		// Doubling each quote lets the value sit inside a '...' SQL literal as written text.
		r = r.replaceAll("'", "''");
		return r;
	}
	
	/**
	 * Stages the docInfo array into tmp_ownerDoc; the six other staging handlers follow the same
	 * steps with their own table and node.
	 */
	public void adjustOwnerSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		// Response encoding and type must be set before getWriter is first called, or the writer
		// keeps the default charset.
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		// readStreamParameter also returns "" after a read error, so a failed read is reported
		// with the same POST message.
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			// receiveDoc turns insert, procedure and cleanup failures into its own returned flag;
			// what lands in the catch is a malformed body, a missing node or a failing check
			// query.
			rcver = receiveDoc(parameter, "tmp_ownerDoc","docInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    // A non-null result carries receiveDoc's own flag and is sent unchanged; otherwise the map
	    // with flag 10 is sent.
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	/**
	 * Stages the orderInfo array into tmp_OrderStatus, and prints the raw body to the console
	 * first.
	 */
	public void setOrderStatus(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		System.out.println(parameter);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			rcver = receiveDoc(parameter, "tmp_OrderStatus","orderInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	/**
	 * Stages the docInfo array into tmp_goodsDoc.
	 */
	public void adjustItemSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException{
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			rcver = receiveDoc(parameter, "tmp_goodsDoc","docInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	/**
	 * Stages the docInfo array into tmp_errOrder.
	 */
	public void errOrderSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			rcver = receiveDoc(parameter, "tmp_errOrder", "docInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	/**
	 * Stages the docInfo array into tmp_DeliveryDoc.
	 */
	public void adjustDeliverySrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			rcver = receiveDoc(parameter, "tmp_DeliveryDoc", "docInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	/**
	 * Stages the docInfo array into tmp_ShelfDoc.
	 */
	public void setItemShelfSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			rcver = receiveDoc(parameter, "tmp_ShelfDoc", "docInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
		
	/**
	 * Stock lookup with no staging: both request values go straight into the procedure call and
	 * its rows come back under itemInfo.
	 */
	public void qryItemStock(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException{
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		// Not wrapped in try, so a malformed body or a missing WHOrgId or GoodsCode key throws out
		// of this method instead of giving flag 10.
		JSONObject jsonPara = JSONObject.fromObject(parameter);
		ArrayList<String> para = new ArrayList<String>();
		
		para.add(jsonPara.getString("WHOrgId"));
		para.add(jsonPara.getString("GoodsCode"));
		
		// The batch id is empty because nothing is staged; each value is cleaned and quote-doubled
		// to fit inside its quoted parameter.
		JSONObject r = SendInfo.myQuery("exec sp_lj360Query @gzid = '', @action = 'ItemStock', @whorgid = '"+ replaceCtrlStr(para.get(0)) +"', @goodscode = '"+ replaceCtrlStr(para.get(1)) +"'", null, "itemInfo");
		response.getWriter().write(r.toString());
	}
	
	public void adjustOrderSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			// Uses receiveOrder because an order spans three staging tables (master, items,
			// users).
			rcver = receiveOrder(parameter, "tmp_orderMt", "tmp_orderDt", "tmp_orderUser");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收订单时出错，原因："+e.getMessage());
			e.printStackTrace();
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	/**
	 * Stages the orderInfo array into tmp_retNote.
	 */
	public void RetNoteSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		
		request.setCharacterEncoding("UTF-8"); 
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		JSONObject rcver = null;
		
		if(parameter.equals("")){
			// 本次请求不是以post方式提交的，返回错误
			map.put("rstFlag", "10");
			map.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map).toString());
			return;
		}
		
		try{
			rcver = receiveDoc(parameter, "tmp_retNote","orderInfo");
		}catch(Exception e){
			map.put("rstFlag", "10");
			map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
		}
		
	    if(rcver!=null)
			response.getWriter().write(rcver.toString());
	    else
	    	response.getWriter().write(JSONObject.fromObject(map).toString());
	}
	
	
	
	// 订单主表、明细、用户信息写入临时表，再调用存储过程处理并检查结果，最后清理临时表
	public static JSONObject receiveOrder(String data, String hztbname, String mxtbname, String usertbname) throws SQLException{
		
		// Expects {"orderInfo":[...]}; in each bill CRMBILLCODE, ITEMINFO (an array of item
		// objects) and USERINFO are handled apart, and every other key becomes a master column.
		JSONObject jsonParam = JSONObject.fromObject(data);
		JSONArray bills =  jsonParam.getJSONArray("orderInfo");
		
		ArrayList<String> sqls = new ArrayList<String>();

		JSONObject map = new JSONObject();
		map.put("rstFlag", "0");
		map.put("errMsg", "");
		// One id per call tags all staged rows, so the procedure, the check and the deletes touch
		// only this batch even when other requests stage into the same tables.
		UUID uuid = UUID.randomUUID();
		String gzid = uuid.toString();
		// Doubles get two decimals and no grouping: 12.5 gives "12.50" and 1234.567 gives
		// "1234.57"; integer values are not Double and pass through getString as "3".
		DecimalFormat decimalFormat = new DecimalFormat("###0.00");// 格式化设置
		
		for(int i=0; i<bills.size();i++){
			
			JSONObject bill = bills.getJSONObject(i);
			String billcode = "";
			String ItemInfo = "";
			String userInfo = "";
			StringBuilder hzflds = new StringBuilder();
			StringBuilder hzvals = new StringBuilder();
			
			
			for(@SuppressWarnings("rawtypes") Iterator It = bill.keys();It.hasNext();){
				
				String fdname = It.next().toString(),val = "";
				
				Object objval = bill.get(fdname);
				if(Double.class.isInstance(objval)){
					val = decimalFormat.format(bill.getDouble(fdname));
				}else{
					val = bill.getString(fdname);
				}
				
				// Key matching ignores case, so "crmBillCode" is recognised too; the three special
				// keys never become master columns.
				if("CRMBILLCODE".equals(fdname.toUpperCase())){
					// When the key is absent the bill code stays "", and detail and user rows are
					// linked by that empty code.
					billcode = bill.getString(fdname).replace("'", "''");
					
				}else if("ITEMINFO".equals(fdname.toUpperCase())){
					ItemInfo = bill.getString(fdname);
					
				}else if("USERINFO".equals(fdname.toUpperCase())){
					userInfo = bill.getString(fdname);
				}else{
					// Brackets let any key be a column name; a key "a]b" becomes [a]]b].
					hzflds.append(",["+fdname.replace("]", "]]")+"]");
					hzvals.append(",'"+replaceCtrlStr(val)+"'");
				}
				
			}
			
			// Column and value lists stay aligned because both are appended in the same loop pass,
			// after the fixed gzid and crmbillcode pair.
			sqls.add("insert into "+hztbname+"(gzid, crmbillcode" +  hzflds.toString() + ") values('"+gzid+"','"+billcode+"'" + hzvals.toString() + ")");
			
			// Each item becomes one detail row keyed by batch id and bill code, with every item
			// key as a column.
			JSONArray items = JSONArray.fromObject(ItemInfo);
			for(int j=0; j<items.size(); j++){
				JSONObject item = items.getJSONObject(j);
				StringBuilder mxflds = new StringBuilder();
				StringBuilder mxvals = new StringBuilder();
				
				for(@SuppressWarnings("rawtypes") Iterator It=item.keys();It.hasNext();){
					
					String fdname = It.next().toString(),val = "";
					
					
					
					Object objval = item.get(fdname);
					if(Double.class.isInstance(objval)){
						val = decimalFormat.format(item.getDouble(fdname));
					}else{
						val = item.getString(fdname);
					}
					
					mxflds.append(",["+fdname.replace("]", "]]")+"]");
					mxvals.append(",'"+ replaceCtrlStr(val) +"'");
				}
				
				sqls.add("insert into "+mxtbname+"(gzid,billcode" + mxflds.toString() + ") " +
						 " values('"+gzid+"','"+billcode +"'"+ mxvals.toString() + ")");
				
			}
			
			// A missing or empty USERINFO gives no user rows, because an empty array is used in
			// its place.
			JSONArray users = "".equals(userInfo) ? new JSONArray() : JSONArray.fromObject(userInfo);
			for(int j=0; j<users.size();j++){
				JSONObject user = users.getJSONObject(j);
				StringBuilder userflds = new StringBuilder();
				StringBuilder uservals = new StringBuilder();
				for(@SuppressWarnings("rawtypes") Iterator It = user.keys();It.hasNext();){
					
					String fdname = It.next().toString(), val = "";
					Object objval = user.get(fdname);
					if(Double.class.isInstance(objval)){
						val = decimalFormat.format(user.getDouble(fdname));
					}else{
						val = user.getString(fdname);
					}
					
					userflds.append(",["+fdname.replace("]", "]]")+"]");
					uservals.append(",'"+ replaceCtrlStr(val) +"'");
				}
				
				sqls.add("insert into "+ usertbname +"(gzid,billcode"+ userflds.toString() +") "+
						 " values('"+ gzid +"','"+ billcode +"'"+ uservals.toString() + ")");
			}
		}
		
		JSONObject para = null;
		Database dbcExec = new Database();
		
		try{
			// All inserts of every bill run in one transaction; any failure rolls them all back
			// and the outer catch returns flag 10.
			dbcExec.beginTrans();
			for(int i=0; i<sqls.size(); i++){
				dbcExec.prepareStatement(sqls.get(i));
				dbcExec.executeUpdate();
			}
			// Committed before the procedure runs, because the procedure runs through a second
			// Database object.
			dbcExec.commit();
			Database dbcExecSp = new Database();
			
			try {
				try{
					   dbcExecSp.beginTrans();
					   // The master table name goes in as @biaoshi; on failure flag 11 is
					   // returned, and the finally blocks still close this object and delete the
					   // batch.
					   String execSp = "exec sp_lj360Exec @gzid = '"+ gzid +"', @biaoshi = '"+hztbname+"'";
					   dbcExecSp.prepareStatement(execSp);
					   dbcExecSp.executeUpdate();
					   dbcExecSp.commit();
				} catch (Exception e) {
					   dbcExecSp.rollback();
					   map.put("rstFlag", "11");
					   map.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
					   return JSONObject.fromObject(map);
				}
				
				try{
					// The billCheck action returns its rows under docInfo; if it throws, flag 12
					// is returned with an empty docInfo.
					String sql = "exec sp_lj360Query @gzid = '"+ gzid +"', @action = 'billCheck'";
					para = JSONObject.fromObject(SendInfo.myQuery(sql, null,"docInfo"));
				} catch (Exception e) {
					map.put("rstFlag", "12");
					map.put("errMsg", "检查接收结果时出现错误，原因："+e.getMessage());
					map.put("docInfo", new JSONArray());
					return JSONObject.fromObject(map);
				}
			} finally {
				 dbcExecSp.close();
			}
			
		 }catch(Exception e){
            // Reached only when an exception is not handled by the inner blocks, most often a
            // failed insert.
            dbcExec.rollback();
            map.put("rstFlag", "10");
 			map.put("errMsg", "插入临时表出错，原因："+e.getMessage()); 			
 			return JSONObject.fromObject(map);
            
		}finally{
				 // 无论成功与否都清理本批次的临时数据
				 dbcExec.beginTrans();
	             // Runs after the earlier commit or rollback, in a new transaction; an exception
	             // thrown here leaves as SQLException and takes the place of any result already
	             // returned above.
	             dbcExec.prepareStatement("delete "+hztbname+" where gzid = '"+gzid+"'");
	             dbcExec.executeUpdate();
	             dbcExec.prepareStatement("delete "+mxtbname+" where gzid = '"+gzid+"'");
	             dbcExec.executeUpdate();
	             dbcExec.prepareStatement("delete "+usertbname+" where gzid = '"+gzid+"'");
	             dbcExec.executeUpdate();
	             
	             dbcExec.commit();
	             dbcExec.close();
		}
		
		// para is set only when the procedure and the check both succeeded; any returned rows turn
		// the flag to 13, and an empty docInfo means every bill passed.
		if(para != null){
			if(para.getJSONArray("docInfo").size() > 0){
				map.put("rstFlag", "13");
				map.put("errMsg", "部分订单不满足下单条件，详情见docinfo"); 
			}
			map.put("docInfo", para.getJSONArray("docInfo"));
		}
		
		return JSONObject.fromObject(map);
	}
	

	// 将 nodeName 节点下的各行写入临时表 tbname，调用存储过程处理并返回检查结果
	public static JSONObject receiveDoc(String data, String tbname, String nodeName) throws SQLException{
		// The body must hold an array under nodeName; every key of each element becomes a column
		// of tbname.
		JSONObject jsonParam = JSONObject.fromObject(data);
		
		JSONArray docs =  jsonParam.getJSONArray(nodeName);
		JSONObject r = new JSONObject();
		r.put("rstFlag", "0");
		r.put("errMsg", "");
		ArrayList<String> sqls = new ArrayList<String>();
		UUID uuid = UUID.randomUUID();
		String gzid = uuid.toString();
		
		for(int i=0; i<docs.size(); i++){
			StringBuilder flds = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			
			JSONObject line = docs.getJSONObject(i);
			
			// gzid goes first without a comma, so each later column and value can be appended with
			// a leading comma.
			flds.append("gzid");
			vals.append("'"+ gzid +"'");
			
			for(@SuppressWarnings("rawtypes") Iterator It = line.keys();It.hasNext();){
				
				// A JSON null reads as the text "null", and any casing of it becomes ""; numbers
				// are not reformatted here, so 12.5 stays "12.5".
				String fdname = It.next().toString(), val = line.getString(fdname);
				if("null".equals(val.toLowerCase())){
					val = "";
				}
				val = replaceCtrlStr(val);
				flds.append(",["+fdname.replace("]", "]]")+"]");
				vals.append(",'"+ val +"'");
			}
			// An element with no keys still gives a row holding only the batch id.
			sqls.add("insert into " + tbname + "(" +  flds.toString() + ") values("+ vals.toString() +")");
		}
		
		Database dbcExec = new Database();
		try {
			 // All inserts share one transaction; on failure they roll back, flag 10 is returned
			 // and the finally block closes the object.
			 dbcExec.beginTrans();
			 for(int i=0; i<sqls.size();i++){
				System.out.println(sqls.get(i));
				dbcExec.prepareStatement(sqls.get(i));
				dbcExec.executeUpdate();
			 }
			 dbcExec.commit();
	    }catch (Exception e) {
			 dbcExec.rollback();
			 r.put("rstFlag", "10");
			 r.put("errMsg", "登记临时表时出现错误，原因："+e.getMessage()); 
			 return r;
		}finally{
			 dbcExec.close();
		}
		
		JSONObject para = null;
		Database dbcExecSp = new Database();
		try {		
			 try{
				   dbcExecSp.beginTrans();
				   // The staging table name is both the @biaoshi for the procedure and, below, the
				   // check action.
				   String execSp = "exec sp_lj360Exec @gzid = '"+ gzid +"', @biaoshi = '"+ tbname +"'";
				   dbcExecSp.prepareStatement(execSp);
				   dbcExecSp.executeUpdate();
				   dbcExecSp.commit();
			  }catch (Exception e) {
				   dbcExecSp.rollback();
				   r.put("rstFlag", "11");
				   r.put("errMsg", "接收数据时出现错误，原因："+e.getMessage());
				   return r;
			  }
			  
			  String sql = "exec sp_lj360Query @gzid = '"+ gzid +"', @action = '"+ tbname +"'";
			  // Not caught here: a failing check leaves receiveDoc after the finally closes the
			  // object, and the handler turns it into flag 10.
			  para = JSONObject.fromObject(SendInfo.myQuery(sql, null,"docInfo"));
			  
			  try{
				  dbcExecSp.beginTrans();
				  // Deletes only this batch's rows once the check has run; a failure gives flag
				  // 12.
				  dbcExecSp.prepareStatement("delete "+tbname+" where gzid = '"+gzid+"'");
				  dbcExecSp.executeUpdate();
				  dbcExecSp.commit();
			 } catch (Exception e) {
				  dbcExecSp.rollback();
				  r.put("rstFlag", "12"); 
				  r.put("errMsg", "检查结果时出现错误，原因："+e.getMessage()); 
				  return r;
			 }
           }finally{
				 dbcExecSp.close();
			}
		
			// Same outcome rules as receiveOrder: rows returned by the check mean flag 13, and
			// this message is used for every staging table.
			if(para != null){
				if(para.getJSONArray("docInfo").size() > 0){
					r.put("rstFlag", "13");
					r.put("errMsg", "部分订单更改状态失败，详情见docinfo"); 
				}
				r.put("docInfo", para.getJSONArray("docInfo"));
			}
			return r;
	}
	
	/**
	*<p>Title: readStreamParameter</p>
	*<p>Description:从request中读请求的内容  </p>
	 */
	public static String readStreamParameter(ServletInputStream in){
	       // Lines are joined without their breaks, so "{\"a\":" and "1}" on two lines become
	       // "{\"a\":1}"; a read error is printed and whatever was read so far is returned.
	       StringBuilder buffer = new StringBuilder();
	       BufferedReader reader=null;
	       try {
	           reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
	           String line = null;
	           while ((line = reader.readLine()) != null) {
	               buffer.append(line);
	           }
	       } catch (Exception e) {
	          System.out.print(e.getMessage());
	       }finally{
	           if(reader!=null){
	               try {
	                   // Closing the reader closes the servlet input stream as well, so the body
	                   // cannot be read again afterwards.
	                   reader.close();
	               } catch (IOException e) {
	            	   System.out.print(e.getMessage());
	               }
	           }
	       }
	       return buffer.toString();
	}
}
