/*
 * Moves data both ways between the ERP database and the mall web service. Static push methods read
 * rows through the stored procedure sm_ystrQuery, selected by an action name, and post them as
 * JSON to a path under the welneRiaAddress setting. Each request and reply is logged through
 * LogUtil, and when the reply carries retValue true and rstFlag 0 an sm_ystrExec or sp_ystrExec
 * step named after the action runs in its own transaction. Handler methods read a posted body,
 * strip single quotes, pass it to ToolUtil.receiveDoc or receiveOrder with a target table, and
 * write back the JSON they return or an rstFlag "10" error object. No fields are shared; every
 * Database opened here is also closed in the same method.
 */
package welneria.action;

import com.artery.Configuration;
import com.artery.db.Database;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import welneria.util.HttpUtil;
import welneria.util.LogUtil;
import welneria.util.ToolUtil;
import welneria.util.myHttpPost;

/**
 * 与商城对接的主接口
 */
public class MainAction {

	//--------------------------------------------------------------------------------------订单-------------------------------------------------------
	/*
	 * 推送订单发货状态，并根据商城返回结果更新订单状态
	 */
	public static void SetOrderStatus() throws SQLException {
		// Page counter for the paged query. It is used and then incremented, so the first query
		// asks for page 1.
		int i = 1;
		String r = "";
		JSONObject para = null;
		JSONObject rr = null;
		JSONObject retJSON = null;
		Database dbc = null;
		// Named bind values for sm_ystrQuery. The same map is reused on every loop pass, and only
		// page is overwritten.
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "OrderStatus");// 设置对应的SQL
		// With the empty default, a missing welneRiaAddress setting leaves the URL as just the
		// path string.
		String url = Configuration.getProperty("welneRiaAddress", "")
				+ "/sync/shipmentStatus/save";// 接口地址
		// Posts one page of up to 100 rows per pass. The loop stops after a page comes back empty
		// or the mall answers with an rstFlag other than 0, and the empty page that ends the run
		// is still posted. With 250 pending rows, pages 1, 2 and 3 carry 100, 100 and 50 rows.
		// Page 4 carries none and stops the loop, so four posts are made and r holds the reply to
		// the empty page.
		do {
			par.put("page", i++);// 第几页
			par.put("pagesize", 100);// 一页的大小
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "orderInfo");
			// 将要发送的数据记录到txt
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "订单发货状态接口");
			// 接口的调用，要传入地址和任意格式的数据（后台会记录收到的数据）
			r = myHttpPost.httpPost(url, para.toString());// 将收到的数据返回
			// 将返回的数据记录到txt
			LogUtil.write2Io(r.toString(), "商城返回值:", "订单发货状态接口");
			// Parsed inside the loop because the loop condition reads rstFlag from the reply to
			// the page just sent.
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("orderInfo").size() > 0 && rr.getInt("rstFlag") == 0);

		// Parses the final reply again. After the loop, r and rr hold the same text: the reply to
		// the last page posted.
		retJSON = JSONObject.fromObject(r);

		// Only the last reply is checked. Earlier pages that were accepted are not recorded
		// separately, so a false here skips the database step for every page of this run.
		if (!retJSON.getBoolean("retValue")) {
			return;
		}

		// This check lets a reply without rstFlag end the run quietly instead of failing in getInt
		// below.
		if (!retJSON.containsKey("rstFlag")) {
			return;
		}

		// rstFlag 0 means every page was accepted. resetOrderStatus then runs once, with no bill
		// parameters, for the whole run rather than per bill.
		if (retJSON.getInt("rstFlag") == 0) {
			try {
				dbc = new Database();
				// The step runs inside a transaction so that a failed update can be rolled back
				// before the connection is closed.
				dbc.beginTrans();
				dbc.prepareStatement(
						// 更新数据的分步语句开始
						"call sp_ystrExec(p_gzid => 'resetOrderStatus', " + "p_biaoshi => 'resetOrderStatus')");

				dbc.executeUpdate();
				dbc.commit();
			} catch (SQLException e) {
				e.printStackTrace();
				// This rollback is not wrapped in its own try. If it throws, the SQLException
				// leaves the method, which declares it, after finally has closed the connection.
				dbc.rollback();
			} finally {
				if (dbc != null) {
					dbc.close();
				}
			}
		} else if (retJSON.getInt("rstFlag") == 11) {
			try {
				// Read before the connection is opened, so a reply lacking docInfo throws while
				// dbc is still null and no database work has started.
				JSONArray docInfo = retJSON.getJSONArray("docInfo");
				dbc = new Database();
				dbc.beginTrans();
				// One prepared statement is reused for every row. The setString indexes 0, 1 and 2
				// follow the order of the three ? markers: bill code, message, opflag.
				dbc.prepareStatement(
						// 更新数据的分步语句开始
						"call sp_ystrExec(p_gzid => 'resetOrderStatusPart', " + "p_biaoshi => 'resetOrderStatusPart', p_billcode => ?, p_uploadMsg => ?, p_opflag => ?)");
				JSONArray orderInfo = para.getJSONArray("orderInfo");
				// Every order row of that page is written, including rows the mall did not list.
				// For each row, findorder is given docInfo, the key CrmBillCode, the row's
				// crmbillcode and the field ErrorMsg, and its result is stored as the upload
				// message.
				for (int j = 0; j < orderInfo.size(); j++) {
					JSONObject line = orderInfo.getJSONObject(j);
					//返回的错误信息
					String msg =  ToolUtil.findorder(docInfo, "CrmBillCode", line.getString("crmbillcode"), "ErrorMsg");				
					dbc.setString(0, line.getString("crmbillcode"));
					dbc.setString(1, msg);
					dbc.setString(2, line.getString("opflag"));
					dbc.executeUpdate();
				}

				// A single commit after the loop means the rows of the page are written together
				// or rolled back together.
				dbc.commit();
			} catch (SQLException e) {
				e.printStackTrace();
				dbc.rollback();
			} finally {
				if (dbc != null) {
					dbc.close();
				}
			}
		} else {
			// Any other rstFlag only prints the last page and its reply to standard output.
			// Nothing is written to the database in that case.
			System.out.println(para.toString());
			System.out.println(rr.toString());
		}

	}

	/**
	 * 推送退货回执
	 */
	public static void sendRetOrder() {
		String sql;
		String subsql;
		String r = "";
		JSONObject jsonbill;
		Map<String, Object> par = new HashMap<String, Object>();

		par.put("action", "RetOrder");// 设置对应的SQL
		sql = "call sm_ystrQuery(p_action => :action," + "c_cursor => :__oracle_cursor)";// 设置主表SQL
		// The detail action name is fixed in the SQL text, while :billno is the only value
		// mySubQuery has to supply for each detail query.
		subsql = "call sm_ystrQuery(p_action => 'RetOrderDt', p_billno => :billno, c_cursor=>:__oracle_cursor)";// 设置子表SQL

		jsonbill = ToolUtil.mySubQuery(sql, par, "orderInfo", subsql, "billno", "itemInfo");// billno是子表需要的参数，orderInfo：主表返回数据的下标，itemInfo：子表返回的数据的下标

		// mySubQuery may put rstFlag into its result. Any value other than "0", compared as text,
		// is logged as no data and ends the run. A result without rstFlag falls through to the
		// send.
		if (jsonbill.containsKey("rstFlag")) {
			if (!"0".equals(jsonbill.getString("rstFlag"))) {
				LogUtil.write2Io("没有退货数据", "ERP发送的数据", "退货回执接口");
				return;
			}
		}

		LogUtil.write2Io(jsonbill.toString(), "ERP发送的数据", "退货回执接口");

		// The same array is posted inside jsonbill and then reused after the post to mark each
		// bill. A result without orderInfo throws here, before anything is sent.
		JSONArray bills = jsonbill.getJSONArray("orderInfo");

		// 有主表数据才推送,否则不推送
		if (jsonbill.size() != 0) {
			// 传退货数据到商城
			String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/retgoods/save";
			// The guard above uses jsonbill.size(), which counts the object's top-level keys, not
			// the rows in orderInfo. So the post is made whenever jsonbill has any key, including
			// when orderInfo is empty.
			r = myHttpPost.httpPost(url, jsonbill.toString());
			LogUtil.write2Io(r.toString(), "商城返回的数据", "退货回执接口");
		} else {
			return;
		}

		// The reply must be JSON text. A false retValue, or an rstFlag that is missing or
		// non-zero, ends the run without calling update_RetOrder.
		JSONObject retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			return;
		}

		if (!retJSON.containsKey("rstFlag") || retJSON.getInt("rstFlag") != 0) {
			return;
		}
		// 修改更新标志
		Database dbc = null;
		try {
			// All bills are marked in one transaction. Each billno is bound into the reused
			// statement and executed, and the single commit after the loop makes the marks
			// all-or-nothing.
			dbc = new Database();
			dbc.beginTrans();
			dbc.prepareStatement(
					"call sp_ystrExec(p_gzid => 'update_RetOrder', " + "p_biaoshi => 'update_RetOrder', p_billno => ?)");
			for (int j = 0; j < bills.size(); j++) {
				JSONObject line = bills.getJSONObject(j);
				// billno is read and bound as an int here, while sendPrescription and sendRecipe
				// bind it as a string.
				dbc.setInt(0, line.getInt("billno"));
				dbc.executeUpdate();
			}
			dbc.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			// rollback has its own try because this method declares no checked exceptions.
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}

	/**
	 * 商城发送来的退货接口
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void RetNoteSrv(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {

		// The request encoding is set before the body is read, because a servlet request's
		// character encoding only applies to reads made after it is set.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		// map1 is the fallback reply. It is written only when r stays null, which happens only
		// when receiveDoc throws, and by then the catch block has set rstFlag to "10" and filled
		// errMsg.
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		// An empty string from readRequest is treated as no POST body. The caller gets rstFlag
		// "10", and the method returns before any database call.
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			LogUtil.write2Io(parameter, "商城", "退货接口");
			// Every single quote is removed from the whole body, values included, before parsing.
			// Type 3 is the parse type listed in recWorkResult's comments, and orderInfo names the
			// array whose rows go to tmp_retNote.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_retNote", "orderInfo", 3);
			// 将返回值记录到文本中
			LogUtil.write2Io(r.toString(), "ERP返回值", "退货接口");
		} catch (Exception e) {
			// If receiveDoc succeeded but the log call after it throws, r is already set. The
			// caller then still gets r, not this error object.
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回值", "退货接口");
			e.printStackTrace();
		}

		// A non-null r is written as it is, so its rstFlag and errMsg come from receiveDoc. The
		// same reply is logged a second time here.
		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "ERP返回值", "退货接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回值", "退货接口");
		}

	}

	/**
	 * 提成完成接口
	 */
	public static void completeCms() {
		int i = 1;
		JSONObject para = null;
		String url = "";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp = null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "sendComplete");
		// pagesize is put once before the loop, and only page changes on each pass.
		par.put("pagesize", 100);
		url = Configuration.getProperty("welneRiaAddress", "") + "/sync/forwadSuccess/save";
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "orderInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "提成完成接口");
			// Every space and every single quote is removed from the JSON text before posting,
			// including those inside field values. The log line above records the text before this
			// change.
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城的返回值:", "提成完成接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("orderInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		// Reads retValue from the reply to the last page posted. That is usually the empty page
		// that ended the loop; if a middle page failed, the loop stopped there and that reply is
		// what gets checked.
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			// resetCompleteChanged runs once for the whole run, not per page or per bill, and only
			// when the last reply shows rstFlag 0.
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetCompleteChanged', " + "p_biaoshi => 'resetCompleteChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}

	/**
	 * 门店从商城发送来调整订单接口参数
	 * 
	 * @param request
	 * @param response
	 */
	public void adjustOrderSrv(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		// Same request handling as RetNoteSrv, except that the body goes to receiveOrder, which
		// fills a master table and a detail table instead of one table.
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			// 第一个参数为收到的订单json串
			// 第二个为要存放入的订单主表
			// 第三个为订单子表
			// 第四个日志表
			// 第五个参数是要传的参数个数（根据自己的订单需要的参数个数调整）
			LogUtil.write2Io(parameter, "商城", "订单接口");
			r = ToolUtil.receiveOrder(parameter.replace("'", ""), "tmp_orderMt", "tmp_orderDt", "tmp_orderUser", 1);
			// 将返回值记录到文本中
			LogUtil.write2Io(r.toString(), "ERP返回值", "订单接口");
		} catch (Exception e) {
			// The error text carries the exception message, so the mall sees the ERP-side cause in
			// errMsg.
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收订单时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回值", "订单接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "ERP返回值", "订单接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回值", "订单接口");
		}

	}

	/**
	 * 接收商城发送的审批结果
	 */
	public void recWorkResult(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			// 第一个：需要解析的json或xml
			// 第二个：需要传入的表
			// 第三个：主表数据
			// 第四个：数字（解析的类型：1、json，2、xml，3、json不带子表）
			LogUtil.write2Io(parameter.toString(), "商城发送的数据:", "审批结果接口");
			
			// tmp_apprresult receives the rows of the docInfo array, using parse type 3.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_apprresult", "docInfo", 3);
			
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "审批结果接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "流程时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "审批结果接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			// After the reply is written, the same request thread pushes node approvers and then
			// approval opinions to the mall, so both posts finish before this method returns.
			// Their outcome does not change the reply, which has already been written.
			sendNodePerson();
			sendWorkOpinion();
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "审批结果接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "审批结果接口");
		}

	}

	/**
	 * 节点审批人列表(不带子表明细 类型3)
	 */
	public static void sendNodePerson() {

		JSONObject para = null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/processApprove/save";
		String r = "";
		JSONObject rr = null;
		par.put("action", "sendNodePerson");
		// Unpaged: one query returns every sendNodePerson row under docInfo. A single post carries
		// them all and is made even when the array is empty.
		para = ToolUtil
				.myQuery("call sm_ystrQuery(p_action => :action,c_cursor=>:__oracle_cursor)", par, "docInfo");
		LogUtil.write2Io(para.toString(), "ERP发送的数据:", "节点审批人接口");
		r = myHttpPost.httpPost(url, para.toString().replace("'", ""));
		LogUtil.write2Io(r.toString(), "商城返回的数据:", "节点审批人接口");
		rr = JSONObject.fromObject(r);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		// rstFlag is read without a containsKey check, so the reply must carry it.
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		Database dbcExecSp = null;
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			// The reset step takes no parameters and runs once for the whole post.
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetNodePersonChanged', " + "p_biaoshi => 'resetNodePersonChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}

	/**
	 * 审批意见接口(不带子表明细 类型3)
	 */
	public static void sendWorkOpinion() {

		JSONObject para = null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/processOpinion/save";
		String r = "";
		JSONObject rr = null;
		par.put("action", "sendWorkOpinion");
		// Same steps as sendNodePerson, with its own action, path and reset step. recWorkResult
		// calls it right after sendNodePerson.
		para = ToolUtil
				.myQuery("call sm_ystrQuery(p_action => :action,c_cursor=>:__oracle_cursor)", par, "docInfo");
		LogUtil.write2Io(para.toString(), "ERP发送的数据:", "审批意见接口");
		r = myHttpPost.httpPost(url, para.toString().replace("'", ""));
		LogUtil.write2Io(r.toString(), "商城返回的数据:", "审批意见接口");
		rr = JSONObject.fromObject(r);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		Database dbcExecSp  = null;
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetWorkOpinionChanged', " + "p_biaoshi => 'resetWorkOpinionChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	
	/**
	 * 接收处方结算状态接口
	 * 
	 * @param request
	 * @param response
	 */
	public void recStatus(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			LogUtil.write2Io(parameter.toString(), "商城发送的数据:", "处方结算状态回传接口");

			// Settlement states are written to tmp_PresState from the orderInfo array with parse
			// type 3. Nothing is pushed back after success.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_PresState", "orderInfo", 3);
			
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "处方结算状态回传接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "流程时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "处方结算状态回传接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "处方结算状态回传接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "处方结算状态回传接口");
		}

	}
	
	/**
	 * 临方制剂同步接口
	 */
	public static void sendPrescription() {
		String sql;
		String subsql;
		String r = "";

		Map<String, Object> par = new HashMap<String, Object>();

		par.put("action", "sendPrescription");// 设置对应的SQL
		sql = "call sm_ystrQuery(p_action => :action,c_cursor => :__oracle_cursor)";// 设置主表SQL
		subsql = "call sm_ystrQuery(p_action => 'sendPrescriptionDt', p_billno => :billno, c_cursor=>:__oracle_cursor)";// 设置子表SQL

		// Master rows come from sendPrescription and detail rows from sendPrescriptionDt, linked
		// through billno and nested under itemInfo.
		JSONObject jsonbill = ToolUtil.mySubQuery(sql, par, "orderInfo", subsql, "billno", "itemInfo");
		if (jsonbill.containsKey("rstFlag")) {
			if (!"0".equals(jsonbill.getString("rstFlag"))) {
				LogUtil.write2Io("没有临方制剂同步", "ERP发送的数据:", "临方制剂同步接口");
				return;
			}
		}

		JSONArray bills = jsonbill.getJSONArray("orderInfo");

		// Only the bill array is logged here, while the whole jsonbill object is what gets posted.
		LogUtil.write2Io(bills.toString(), "ERP发送的数据:", "临方制剂同步接口");

		if (jsonbill.size() != 0) {
			// 传临方制剂到商城
			String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/square/save";
			r = myHttpPost.httpPost(url, jsonbill.toString());
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "临方制剂同步接口");
		} else {
			return;
		}

		JSONObject retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			return;
		}

		// A reply lacking rstFlag returns here instead of failing in getInt.
		if (!retJSON.containsKey("rstFlag") || retJSON.getInt("rstFlag") != 0) {
			return;
		}

		// 修改更新标志
		Database dbc = null;
		try {
			dbc = new Database();
			dbc.beginTrans();
			dbc.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetPrescripChanged', " + "p_biaoshi => 'resetPrescripChanged', p_billno => ?)");
			// Each bill is committed right after its update, so bills handled before a failing one
			// stay committed. The rollback only undoes the uncommitted work of the bill that
			// failed.
			for (int j = 0; j < bills.size(); j++) {
				JSONObject line = bills.getJSONObject(j);
				dbc.setString(0, line.getString("billno"));
				dbc.executeUpdate();
				dbc.commit();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * 发送处方金额接口
	 */
	public static void sendRecipe() {
		String sql;
		String subsql;
		String r = "";

		Map<String, Object> par = new HashMap<String, Object>();

		par.put("action", "sendRecipe");// 设置对应的SQL
		sql = "call sm_ystrQuery(p_action => :action,c_cursor => :__oracle_cursor)";// 设置主表SQL
		subsql = "call sm_ystrQuery(p_action => 'sendRecipeDt', p_billno => :billno, c_cursor=>:__oracle_cursor)";// 设置子表SQL

		// Same master/detail shape as sendPrescription, using the sendRecipe and sendRecipeDt
		// actions.
		JSONObject jsonbill = ToolUtil.mySubQuery(sql, par, "orderInfo", subsql, "billno", "itemInfo");// billno是子表需要的参数，orderInfo：主表返回数据的下标，itemInfo：子表返回的数据的下标

		if (jsonbill.containsKey("rstFlag")) {
			if (!"0".equals(jsonbill.getString("rstFlag"))) {
				LogUtil.write2Io("没有处方金额", "ERP发送的数据:", "处方金额回传接口");
				return;
			}
		}
		JSONArray bills = jsonbill.getJSONArray("orderInfo");

		LogUtil.write2Io(jsonbill.toString(), "ERP发送的数据:", "处方金额回传接口");

		if (jsonbill.size() != 0) {
			// 传处方金额到商城
			String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/syncPrescription/save";
			r = myHttpPost.httpPost(url, jsonbill.toString());
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "处方金额回传接口");
		} else {
			return;
		}

		JSONObject retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			return;
		}

		// There is no containsKey check here, so a reply without rstFlag makes getInt throw out of
		// the method.
		if (retJSON.getInt("rstFlag") != 0) {
			return;
		}
		// 修改更新标志
		Database dbc = null;
		try {
			dbc = new Database();
			dbc.beginTrans();
			dbc.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetRecipeChanged', " + "p_biaoshi => 'resetRecipeChanged',p_billno => ?)");
			// As in sendPrescription, the commit sits inside the loop, so each bill's mark is kept
			// on its own.
			for (int j = 0; j < bills.size(); j++) {
				JSONObject line = bills.getJSONObject(j);
				dbc.setString(0, line.getString("billno"));
				dbc.executeUpdate();
				dbc.commit();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * 处方录入接口(带子表明细 类型2)
	 * 
	 * @param request
	 * @param response
	 */
	public void recipePicture(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			// 第一个参数为收到的订单json串
			// 第二个为要存放入的订单主表
			// 第三个为订单子表(建议不带明细，明细改成json串上传到表字段)
			// 第四个日志表
			// 第五个参数是要传的参数个数（根据自己的订单需要的参数个数调整）
			LogUtil.write2Io(parameter, "商城", "处方录入接口");

			// Parse mode 2 is passed to receiveOrder. tmp_orderUser is the same log table that
			// adjustOrderSrv uses.
			r = ToolUtil.receiveOrder(parameter.replace("'", ""), "tmp_presmt", "tmp_presdt", "tmp_orderUser", 2);
			// 将返回值记录到文本中
			LogUtil.write2Io(r.toString(), "ERP返回值", "处方录入接口");

		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收订单时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回值", "处方录入接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "ERP返回值", "处方录入接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回值", "处方录入接口");
		}

	}
	/**
	 * 医生资质认证接口
	 * @param request
	 * @param response
	 */
	public void doctorInfo(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			LogUtil.write2Io(parameter.toString(), "商城发送的数据:", "医师资质认证接口");

			// Doctor certification rows from docInfo go to tmp_doctselfauth. Unlike recWorkResult,
			// no push follows a success here.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_doctselfauth", "docInfo", 3);
			
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "医师资质认证接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "流程时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "医师资质认证接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "医师资质认证接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "医师资质认证接口");
		}

	}
	/**
	 * 发送医生状态
	 */
	public static void sendDoctorStatus() {
		int i = 1;
		JSONObject para = null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/physicianReturn/save";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp = null;
		par.put("action", "sendDoctorStatus");
		par.put("pagesize", 100);
		// Paged like completeCms: 100 rows per page, ending after an empty page or a non-zero
		// rstFlag.
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "医生资质认证状态回传接口");
			// Only single quotes are stripped here; spaces are kept, unlike completeCms and the
			// item and org pushes.
			r = myHttpPost.httpPost(url, para.toString().replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "医生资质认证状态回传接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetDoctorStatusChanged', " + "p_biaoshi => 'resetDoctorStatusChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	
	/**
	 * 拓客数据回传接口(不带子表明细 类型3)
	 */
	public static void tokerInfo() {
		int i = 1;
		JSONObject para = null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/tracertracking/save";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp = null;
		par.put("action", "tokerInfo");
		par.put("pagesize", 100);
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "拓客流程跟踪接口");
			// Spaces and single quotes are both stripped from the whole text, including inside
			// values, before the post.
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "拓客流程跟踪接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetTokerInfoChanged', " + "p_biaoshi => 'resetTokerInfoChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	
	/**
	 * 发送医生信息(不带子表明细 类型3)
	 */
	public static void sendDoctorInfo() {
		int i = 1;
		JSONObject para = null;
		String url = "";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp = null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "sendDoctorInfo");
		par.put("pagesize", 100);
		// The URL is the same /sync/inventoryPrice/save path that sendItemStock posts to.
		url = Configuration.getProperty("welneRiaAddress", "") + "/sync/inventoryPrice/save";
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "医生信息接口");
			// Each page is posted with spaces and single quotes removed. The loop ends after an
			// empty page or a non-zero rstFlag.
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "医生信息接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetDoctorInfoChanged', " + "p_biaoshi => 'resetDoctorInfoChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	/**
	 * 发送医生排班信息
	 */
	public static void sendDocSchedule() {
		String sql;
		String subsql;
		String r = "";
		Database dbc = null;
		Map<String, Object> par = new HashMap<String, Object>();

		par.put("action", "sendDocSchedule");// 设置对应的SQL
		sql = "call sm_ystrQuery(p_action => :action,c_cursor => :__oracle_cursor)";// 设置主表SQL
		// Detail rows are linked by docschid rather than billno, so mySubQuery binds :docschid for
		// each master row.
		subsql = "call sm_ystrQuery(p_action => 'sendDocScheduleDt', p_docschid => :docschid, c_cursor=>:__oracle_cursor)";// 设置子表SQL

		JSONObject jsonbill = ToolUtil.mySubQuery(sql, par, "orderInfo", subsql, "docschid", "itemInfo");// docschid是子表需要的参数，orderInfo：主表返回数据的下标，itemInfo：子表返回的数据的下标

		if (jsonbill.containsKey("rstFlag")) {
			if (!"0".equals(jsonbill.getString("rstFlag"))) {
				LogUtil.write2Io("没有医生排班", "ERP发送的数据:", "医生排班接口");
				return;
			}
		}

		JSONArray bills = jsonbill.getJSONArray("orderInfo");

		LogUtil.write2Io(bills.toString(), "ERP发送的数据:", "医生排班接口");

		// 有主表数据才推送,否则不推送
		if (jsonbill.size() != 0) {
			// 传医生排班到商城
			String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/retgoods/save";
			// The post goes to /sync/retgoods/save, the same path that sendRetOrder uses.
			r = myHttpPost.httpPost(url, jsonbill.toString());
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "医生排班接口");
		} else {
			return;
		}
		JSONObject retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			return;
		}
		// A reply lacking rstFlag returns here instead of failing in getInt.
		if (!retJSON.containsKey("rstFlag") || retJSON.getInt("rstFlag") != 0) {
			return;
		}
		// 修改更新标志
		try {
			dbc = new Database();
			dbc.beginTrans();
			dbc.prepareStatement(
					"call sm_ystrExec(p_gzid => 'updateDocSchedule', " + "p_biaoshi => 'updateDocSchedule', p_billno => ?)");
			// All schedules are committed once after the loop. Each docschid is bound into the
			// statement's p_billno marker.
			for (int j = 0; j < bills.size(); j++) {
				JSONObject line = bills.getJSONObject(j);
				dbc.setString(0, line.getString("docschid"));
				dbc.executeUpdate();
			}
			dbc.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * 接收商城发起的流程
	 * 
	 * @param request
	 * @param response
	 */
	public void recStartFlow(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			// 第一个：需要解析的json或xml
			// 第二个：需要传入的表
			// 第三个：主表数据
			// 第四个：数字（解析的类型：1、json，2、xml，3、json不带子表）
			LogUtil.write2Io(parameter.toString(), "商城发送的数据:", "发起流程(商城)接口");
			
			// Started flows are written to tmp_gencheck from the docInfo array with parse type 3.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_gencheck", "docInfo", 3);
			
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "发起流程(商城)接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "流程时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "发起流程(商城)接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			// Only the node-approver push follows a started flow. sendWorkOpinion is not called
			// here, unlike in recWorkResult.
			sendNodePerson();
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "发起流程(商城)接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回的数据:", "发起流程(商城)接口");
		}

	}
	
	/**
	 * ERP发起流程
	 */
	public static void sendStartFlow() {
		
		JSONObject para = null;
		String url = "";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp = null;
		Map<String, Object> par = new HashMap<String, Object>();
		// 需要发送的关键字
			par.put("action", "sendStartFlow");
		// 接口地址
		url = Configuration.getProperty("welneRiaAddress", "") + "/sync/processStart/save";
		// 执行sqlQuery个查询语句
		para = ToolUtil
				.myQuery("call sm_ystrQuery(p_action => :action,c_cursor=>:__oracle_cursor)", par,
						"docInfo");
		// A single unpaged query and a single post, as in sendNodePerson. An empty docInfo array
		// is still sent.
		LogUtil.write2Io(para.toString(), "ERP发送的数据:", "发起流程(ERP)接口");
		r = myHttpPost.httpPost(url, para.toString().replace("'", ""));
		LogUtil.write2Io(r.toString(), "商城返回的数据:", "发起流程(ERP)接口");
		rr = JSONObject.fromObject(r);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		// The reset step only runs when the mall reports rstFlag 0 for this post.
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetStartWorkFlowChanged', " + "p_biaoshi => 'resetStartWorkFlowChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}

	/**
	 * 发送流程信息
	 */
	public static void sendWorkFlow() {
		String sql;
		String subsql;
		String r = "";
		String rr = "";
		Database dbc = null;
		Map<String, Object> par = new HashMap<String, Object>();

		par.put("action", "sendWorkFlow");// 设置对应的SQL
		sql = "call sm_ystrQuery(p_action => :action,c_cursor => :__oracle_cursor)";// 设置主表SQL
		subsql = "call sm_ystrQuery(p_action => 'sendWorkFlowDt', p_wfid => :wfid, c_cursor=>:__oracle_cursor)";// 设置子表SQL

		// Master rows come from sendWorkFlow, and each row's wfid selects its sendWorkFlowDt
		// detail rows under itemInfo.
		JSONObject jsonbill = ToolUtil.mySubQuery(sql, par, "orderInfo", subsql, "wfid", "itemInfo");// wfid是子表需要的参数，orderInfo：主表返回数据的下标，itemInfo：子表返回的数据的下标

		if (jsonbill.containsKey("rstFlag")) {
			if (!"0".equals(jsonbill.getString("rstFlag"))) {
				LogUtil.write2Io("没有流程信息", "ERP发送的数据:", "流程信息接口");
				return;
			}
		}

		// The returned array is not kept. A result without orderInfo throws here, before anything
		// is posted.
		jsonbill.getJSONArray("orderInfo");

		LogUtil.write2Io(jsonbill.toString(), "ERP发送的数据:", "流程信息接口");

		// 有主表数据才推送,否则不推送
		if (jsonbill.size() != 0) {
			// 传流程信息到商城
			String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/process/save";
			r = myHttpPost.httpPost(url, jsonbill.toString());
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "流程信息接口");
		} else {
			return;
		}
		JSONObject retJSON = JSONObject.fromObject(r);

		if (!retJSON.getBoolean("retValue")) {
			return;
		}
		// Both a missing and a non-zero rstFlag end the run without calling the reset step.
		if (!retJSON.containsKey("rstFlag") || retJSON.getInt("rstFlag") != 0) {
			return;
		}
		// 修改更新标志
		try {
			dbc = new Database();
			dbc.beginTrans();
			// The reset step takes no bill parameter and runs once for all flows posted in this
			// call.
			dbc.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetWorkFlowChanged', p_biaoshi => 'resetWorkFlowChanged')");
			dbc.executeUpdate();
			dbc.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * 提成申请接口
	 * 
	 * @param request
	 * @param response
	 */
	public void commissionRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			LogUtil.write2Io(parameter, "商城发送的数据:", "提成申请接口");
		
			// Commission requests are written to tmp_CommissionRequest from the memInfo array with
			// parse type 3.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_CommissionRequest", "memInfo", 3);
			// 将返回值记录到文本中
			LogUtil.write2Io(r.toString(), "商城发送的数据:", "提成申请接口");
		} catch (Exception e) {
			// The error path fills errMsg and logs it, but prints no stack trace.
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "商城发送的数据:", "提成申请接口");
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "商城发送的数据:", "提成申请接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "商城发送的数据:", "提成申请接口");
		}

	}
	
	/**
	 * 订单从ERP上传至商城后, 但单据取消时的节点接口
	 * 
	 * @param request
	 * @param response
	 */
	public void setOrderStatusCancel(HttpServletRequest request, HttpServletResponse response) throws IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			LogUtil.write2Io(parameter, "商城发送的数据:", "取消订单接口");
			
			// Cancellation rows from orderInfo are written to tmp_orderStatus with parse type 3.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_orderStatus", "orderInfo", 3);
			// 将返回值记录到文本中
			LogUtil.write2Io(r.toString(), "ERP返回值:", "取消订单接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出错，原因：" + e.getMessage());
			LogUtil.write2Io(map1.toString(), "ERP返回值:", "取消订单接口");
			e.printStackTrace();
		}

		if (r != null) {
			response.getWriter().write(r.toString());
			LogUtil.write2Io(r.toString(), "ERP返回值:", "取消订单接口");
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			LogUtil.write2Io(map1.toString(), "ERP返回值:", "取消订单接口");
		}

	}

	/**
	 * 发送库存接口
	 */
	public static void sendItemStock() {
		String r = "";
		int i = 1;
		JSONObject para = null;
		JSONObject rr = null;

		Database dbcExecSp =null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "sendItemStock");
		par.put("pagesize", 100);
		// Paged by 100 rows like the other pushes. Spaces and single quotes are removed from each
		// page before it is posted.
		String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/inventoryPrice/save";
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据", "库存价格接口");
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回的数据", "库存价格接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			// On failure the reply, and for a non-zero rstFlag also the last page, are printed to
			// standard output as well as being logged.
			System.out.println(rr.toString());
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			System.out.println(para.toString());
			System.out.println(rr.toString());
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetItemStockChanged', " + "p_biaoshi => 'resetItemStockChanged')");
			// resetItemStockChanged runs once, and only after the last reply shows rstFlag 0.
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}

	

	/**
	 * 商品资料接口（不带子表明细 类型3）
	 */
	public static void sendItemDoc() {
		String r = "";
		JSONObject rr = null;
		int i = 1;
		JSONObject para = null;
		Database dbcExecSp =null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url = "";		
		// 拼接查询的URL
		url = Configuration.getProperty("welneRiaAddress", "") + "/sync/product/save";
		// The target URL is printed to standard output on every call.
		System.out.println(url);	
		// The query action is adjustItemSrv, while the reset step after success is
		// resetItemStatusChanged.
		par.put("action", "adjustItemSrv");
		par.put("pagesize", 100);
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "商品资料接口");
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "商品资料接口");
			rr = JSONObject.fromObject(r);

		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetItemStatusChanged', " + "p_biaoshi => 'resetItemStatusChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}

	/**
	 * 同步商城线上拓客资料
	 */
	public void syncOnlineToker() {
		// An instance method, unlike the other push methods, so callers need a MainAction object.
		// It posts to the same /sync/user/save path as SendMemberInfo, but with the action
		// syncToker.
		int i = 1;
		JSONObject para =null;
		Database dbcExecSp =null;
		Map<String, Object> par = new HashMap<String, Object>();
		String url =  Configuration.getProperty("welneRiaAddress", "")+"/sync/user/save";
		String r = "";
		JSONObject rr = null;
		// 发送拓客资料的时候需要的参数
		par.put("action","syncToker");
		par.put("pagesize", 100);
		do {
			par.put("page", i++);
			para = ToolUtil.myQuery(// 对应的SQL值
							"call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "memInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "顾客（线上拓客）资料同步接口");
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'",""));
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "顾客（线上拓客）资料同步接口");
			rr = JSONObject.fromObject(r);
		} while(para.getJSONArray("memInfo").size()>0&&rr.getInt("rstFlag")==0);
	
		if(!rr.getBoolean("retValue")){
			return;
		}
		// 对应的返回值
		if(rr.getInt("rstFlag")!=0){
			return;
		}
		
		// 修改更新标志
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetSyncTokerChanged', " + "p_biaoshi => 'resetSyncTokerChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}		
	}
	
	/**
	 * 接收商城发送的会员资料
	 * 
	 * @param request
	 * @param response
	 */
	public void smMemberdoc(HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			// 参数说明：
			// 第一个：原始数据
			// 第二个：存放数据的临时表
			// 第三个：压入到临时表的时候需要存放到主表的的字段（jsonarray的字段）
			// 第四个：解析的数据类型
			LogUtil.write2Io(parameter.toString(), "商城发送的数据:", "迷之接口");
			// Parse type 0 is used here, while adjustMemInfo uses 1 with the same tmp_contactdoc
			// table and memInfo array.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_contactdoc", "memInfo", 0);
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "迷之接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			// The error is neither logged nor printed; only the reply carries it.
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// Unlike most other handlers, the reply written here is not logged.
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	/**
	 * 接收商城发送的会员资料(商城)
	 * 
	 * @param request
	 * @param response
	 * @throws SQLException
	 */
	public void adjustMemInfo(HttpServletRequest request, HttpServletResponse response) throws SQLException,
			IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = HttpUtil.readRequest(request);
		JSONObject r = null;
		String status = "0";
		String errMsg = "";
		Map<String, Object> map1 = new HashMap<>();
		map1.put("rstFlag", status);
		map1.put("errMsg", errMsg);
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}
		try {
			LogUtil.write2Io(parameter.toString(), "商城发送的数据:", "发送会员资料(商城)接口");
			// Member rows from memInfo go to tmp_contactdoc with parse type 1. No push follows a
			// success.
			r = ToolUtil.receiveDoc(parameter.replace("'", ""), "tmp_contactdoc", "memInfo", 1);
			LogUtil.write2Io(r.toString(), "ERP返回的数据:", "发送会员资料(商城)接口");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}
	
	/**
	 * 发送组织架构
	 */
	public static void sendOrgInfo() {
		int i = 1;
		JSONObject para = null;
		String url = "";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp =null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "sendOrgInfo");
		par.put("pagesize", 100);
		// Paged by 100 rows. The loop ends after an empty page or a non-zero rstFlag, and the last
		// reply decides whether resetOrgInfoChanged runs.
		url = Configuration.getProperty("welneRiaAddress", "") + "/sync/framework/save";
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送数据:", "组织架构");
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回值:", "组织架构");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetOrgInfoChanged', " + "p_biaoshi => 'resetOrgInfoChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	
	/**
	 * 药店
	 */
	public static void sendYdOrg() {
		int i = 1;
		JSONObject para = null;
		String url = "";
		String r = "";
		JSONObject rr = null;
		Database dbcExecSp =null;
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("action", "sendYdOrg");
		par.put("pagesize", 100);
		// Same paged send as sendOrgInfo, with the sendYdOrg action, the pharmacy path and
		// resetYdStatusChanged as its reset step.
		url = Configuration.getProperty("welneRiaAddress", "") + "/sync/pharmacy/save";
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "docInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "药店接口");
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回结果:", "药店接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("docInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetYdStatusChanged', " + "p_biaoshi => 'resetYdStatusChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	
	/**
	 * 顾客资料接口(不带子表明细 类型3)
	 */
	public static void SendMemberInfo() {
		int i = 1;
		JSONObject para = null;
		Database dbcExecSp =null;
		Map<String, Object> par = new HashMap<String, Object>();
		// Shares /sync/user/save with syncOnlineToker but selects rows through the adjustMemInfo
		// action.
		String url = Configuration.getProperty("welneRiaAddress", "") + "/sync/user/save";
		String r = "";
		JSONObject rr = null;
		// 发送会员资料的时候需要的参数
		par.put("action", "adjustMemInfo");
		par.put("pagesize", 100);
		do {
			par.put("page", i++);
			para = ToolUtil
					.myQuery("call sm_ystrQuery(p_action => :action, p_page => :page, p_pagesize => :pagesize, c_cursor=>:__oracle_cursor)",
							par, "memInfo");
			LogUtil.write2Io(para.toString(), "ERP发送的数据:", "发送会员资料(ERP)接口");
			r = myHttpPost.httpPost(url, para.toString().replace(" ", "").replace("'", ""));
			LogUtil.write2Io(r.toString(), "商城返回的数据:", "发送会员资料(ERP)接口");
			rr = JSONObject.fromObject(r);
		} while (para.getJSONArray("memInfo").size() > 0 && rr.getInt("rstFlag") == 0);
		if (!rr.getBoolean("retValue")) {
			return;
		}
		if (rr.getInt("rstFlag") != 0) {
			return;
		}
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetContactStatusChanged', " + "p_biaoshi => 'resetContactStatusChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
	
	/**
	 * Runs the sendWorkOpinion query and then the resetWorkOpinionChanged step directly. There is
	 * no post to the mall and no reply check between them.
	 */
	public static void main(String[] args) throws SQLException {
		JSONObject para = null;
		Map<String, Object> par = new HashMap<String, Object>();
		// 需要发送的关键字
			par.put("action", "sendWorkOpinion");
		// 执行sqlQuery个查询语句
		para = ToolUtil.myQuery("call sm_ystrQuery(p_action => :action,c_cursor=>:__oracle_cursor)", par,"docInfo");
		Database dbcExecSp = null;
		try {
			dbcExecSp = new Database();
			dbcExecSp.beginTrans();
			dbcExecSp.prepareStatement(
					"call sm_ystrExec(p_gzid => 'resetWorkOpinionChanged', " + "p_biaoshi => 'resetWorkOpinionChanged')");
			dbcExecSp.executeUpdate();
			dbcExecSp.commit();
		} catch (Exception e) {
			// As in the push methods, any exception triggers a rollback, and only a failure of the
			// rollback is printed.
			try {
				dbcExecSp.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (dbcExecSp != null) {
				dbcExecSp.close();
			}
		}
	}
}
