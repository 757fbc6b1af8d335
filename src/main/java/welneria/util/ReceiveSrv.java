/*
 * Servlet-style handlers read a UTF-8 POST body and parse it as JSON. Most pass it to receiveDoc
 * or receiveOrder, a few to SendInfo.myQuery for lookups, and each writes back a JSON reply
 * carrying rstFlag and errMsg. receiveDoc and receiveOrder tag a request with a fresh UUID (gzid),
 * build one insert per JSON record into a staging table named by the caller, and commit them. They
 * then call sp_ystrExec with the gzid and table name, ask sp_ystrQuery for rejected rows, and
 * delete that gzid's staged rows. rstFlag "0" means success, 10 to 12 mark the stage that failed,
 * and 13 means the check returned rows.
 */
package welneria.util;

import com.artery.db.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * Declares no fields, so every method works only on its arguments and locals, and the handlers
 * share nothing between calls.
 */
public class ReceiveSrv {

	/**
	 * Runs sp_ystrExec once for tmp_CommissionRequest with amount 0 inside a transaction; the call
	 * text's :biaoshi, :memberId and :dates placeholders match the keys of para.
	 */
	public static void main(String[] args) {

		Map<String, Object> para = new HashMap<String, Object>();
		para.put("memberId", "68f0540b-788e-418b-b93b-5738419f369d");
		para.put("dates", "2018-08-22 10:50:57");
		para.put("biaoshi", "tmp_CommissionRequest");

		Database dbc = null;
		try {
			dbc = new Database();
			dbc.beginTrans();
			dbc.executeUpdate(
					"call sp_ystrExec(p_biaoshi => :biaoshi, p_memberId => :memberId, p_amount => 0, p_dates => :dates)",
					para);
			dbc.commit();
		} catch (Exception e) {
			// Any failure is rolled back silently; only a failure of the rollback itself is
			// printed.
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			dbc.close();
		}
	}

	// 去掉控制字符（保留换行、回车），单引号转义
	public static String replaceCtrlStr(String val) {
		// The class intersection removes 0x00 to 0x1F except LF (0x0A) and CR (0x0D), so tab is
		// removed too; "a\tb'c" becomes "ab''c", and the doubled quote keeps the value inside a
		// single-quoted SQL literal.
		Pattern p = Pattern.compile("[\\x00-\\x1F&&[^\\x0A\\x0D]]");
		Matcher m = p.matcher(val);
		String r = m.replaceAll("");
		r = r.replaceAll("'", "''");
		return r;
	}

	// 校验字段名只含字母、数字、下划线及$#
	private static String checkFieldName(String fdname) {
		// The first character must be a letter or underscore and the rest letters, digits, _, $ or
		// #; "ORDER_NO" passes, while "1abc" or "a-b" throw before any SQL is built, which the
		// calling handler turns into an error reply.
		if (!fdname.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			throw new IllegalArgumentException("字段名不合法：" + fdname);
		}
		return fdname;
	}

	// 店主资质接口
	public void adjustOwnerSrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		// readStreamParameter decodes the stream as UTF-8 itself; the body written back is always
		// JSON text despite the declared text/html type.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		// An empty string arrives both for a request without a body and for a failed read, since
		// readStreamParameter swallows read errors.
		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// receiveDoc takes the records under the "docInfo" node and stages them in
			// tmp_ownerDoc.
			r = receiveDoc(parameter, "tmp_ownerDoc", "docInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 订单状态接口
	public void setOrderStatus(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());
		// Prints the raw request body to standard output before any checks.
		System.out.println(parameter);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// Status records are read from the "orderInfo" node, not "docInfo".
			r = receiveDoc(parameter, "tmp_OrderStatus", "orderInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 商品资质接口
	public void adjustItemSrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// Same flow as adjustOwnerSrv, staged in tmp_goodsDoc.
			r = receiveDoc(parameter, "tmp_goodsDoc", "docInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 异常订单接口
	public void errOrderSrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// Same flow, staged in tmp_errOrder.
			r = receiveDoc(parameter, "tmp_errOrder", "docInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 物流接口
	public void adjustDeliverySrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// Same flow, staged in tmp_DeliveryDoc.
			r = receiveDoc(parameter, "tmp_DeliveryDoc", "docInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 商品在架情况上传
	public void setItemShelfSrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// Same flow, staged in tmp_ShelfDoc.
			r = receiveDoc(parameter, "tmp_ShelfDoc", "docInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 佣金获取
	public void getCommission(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");

		String parameter = readStreamParameter(request.getInputStream());
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		// Parsing and the lookups below are not wrapped in try, so malformed JSON, a missing
		// memInfo or a missing memberId leaves the method as an exception instead of a JSON error
		// reply.
		JSONObject jsonPara = JSONObject.fromObject(parameter);
		Map<String, Object> para = new HashMap<String, Object>();
		JSONObject par = jsonPara.getJSONObject("memInfo");
		// optString gives "" when WHOrgId is absent, while getString on memberId throws when it is
		// absent.
		para.put("whorgid", par.optString("WHOrgId"));
		para.put("memberid", par.getString("memberId"));
		// The action is fixed in the call text, and the rows come back under "itemInfo"; the
		// result is written unchanged.
		JSONObject r = SendInfo.myQuery(
				"call sp_ystrQuery(p_action=>'getCommission', p_whorgid=>:whorgid, p_memberid=>:memberid,c_cursor=>:__oracle_cursor)",
				para, "itemInfo");

		response.getWriter().write(r.toString());
	}

	// 提交提现申请
	public void commissionRequest(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// The "memInfo" node may be a single object or an array; receiveDoc treats both alike.
			r = receiveDoc(parameter, "tmp_CommissionRequest", "memInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 查询商品库存
	public void qryItemStock(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");

		String parameter = readStreamParameter(request.getInputStream());
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject jsonPara = JSONObject.fromObject(parameter);
		Map<String, Object> para = new HashMap<String, Object>();
		// Unlike getCommission, both keys are read from the top level of the body and both are
		// required.
		para.put("whorgid", jsonPara.getString("WHOrgId"));
		para.put("goodscode", jsonPara.getString("GoodsCode"));
		JSONObject r = SendInfo.myQuery(
				"call sp_ystrQuery(p_action => 'ItemStock', p_whorgid => :whorgid, p_goodscode => :goodscode,"
						+ "c_cursor=>:__oracle_cursor)",
				para, "itemInfo");

		response.getWriter().write(r.toString());
	}

	// 接收订单接口
	public void adjustOrderSrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");

		String parameter = readStreamParameter(request.getInputStream());

		Map<String, Object> map1 = new HashMap<String, Object>();
		// This handler puts integer flags in its own map, while receiveOrder returns string flags,
		// so the JSON type of rstFlag depends on which path produced the reply.
		map1.put("rstFlag", 0);
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", 10);
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// The three names are the header, item-detail and recipient staging tables, in that
			// order.
			r = receiveOrder(parameter, "tmp_orderMt", "tmp_orderDt", "tmp_orderUser");
		} catch (Exception e) {
			// Uses 11 here, where the other handlers report a thrown exception as 10.
			map1.put("rstFlag", 11);
			map1.put("errMsg", "接收订单时出错，原因：" + e.getMessage());
			e.printStackTrace();
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 退货单
	public void RetNoteSrv(HttpServletRequest request, HttpServletResponse response)
			throws SQLException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");

		String parameter = readStreamParameter(request.getInputStream());
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		if ("".equals(parameter)) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "请使用POST方法提交数据！");
			response.getWriter().write(JSONObject.fromObject(map1).toString());
			return;
		}

		JSONObject r = null;
		try {
			// Return notes are read from "orderInfo" and staged in tmp_retNote.
			r = receiveDoc(parameter, "tmp_retNote", "orderInfo");
		} catch (Exception e) {
			map1.put("rstFlag", "10");
			map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
		}

		// 将结果返回
		if (r != null) {
			response.getWriter().write(r.toString());
		} else {
			response.getWriter().write(JSONObject.fromObject(map1).toString());
		}
	}

	// 接收订单
	public static JSONObject receiveOrder(String data, String hztbname, String mxtbname, String usertbname)
			throws SQLException {
		// 中间表插入数据
		JSONObject jsonParam = JSONObject.fromObject(data);
		// getJSONArray throws unless "orderInfo" is a JSON array; a single object is not wrapped
		// as receiveDoc does.
		JSONArray bills = jsonParam.getJSONArray("orderInfo");
		ArrayList<String> sqls = new ArrayList<String>();
		JSONObject map1 = new JSONObject();
		map1.put("rstFlag", "0");
		map1.put("errMsg", "");

		// One gzid covers every bill in the request; rows of one bill are tied together by gzid
		// plus billcode.
		UUID uuid = UUID.randomUUID();
		String gzid = uuid.toString();
		// Formats only Double values, with two decimals and no grouping: 12.5 becomes "12.50" and
		// 1234.567 becomes "1234.57"; integers pass through getString, so 3 stays "3".
		DecimalFormat decimalFormat = new DecimalFormat("###0.00");
		// Declared outside the loop, so it keeps the last non-empty USERINFO of any bill; the
		// cleanup below uses it to decide whether the recipient table needs deleting.
		String userInfo = "";
		for (int i = 0; i < bills.size(); i++) {
			JSONObject bill = bills.getJSONObject(i);
			String billcode = "";
			String ItemInfo = "";
			String billUserInfo = "";

			StringBuilder hzflds = new StringBuilder();
			StringBuilder hzvals = new StringBuilder();
			// 处理订单抬头
			for (Iterator It = bill.keys(); It.hasNext();) {
				String fdname = It.next().toString();
				String val = "";

				// 获取字段值
				Object objval = bill.get(fdname);
				// The value is computed for every key but used only for ordinary columns; the
				// three special keys below reread their value with getString.
				if (Double.class.isInstance(objval)) {
					val = decimalFormat.format(bill.getDouble(fdname));
				} else {
					val = bill.getString(fdname);
				}

				// Key matching ignores case; CRMBILLCODE fills crmbillcode in the header and
				// billcode in the detail and recipient rows, and a bill without it gets "" there.
				if ("CRMBILLCODE".equals(fdname.toUpperCase())) {
					billcode = replaceCtrlStr(bill.getString(fdname));
					continue;
				} else if ("ITEMINFO".equals(fdname.toUpperCase())) {
					ItemInfo = bill.getString(fdname);
					continue;
				} else if ("USERINFO".equals(fdname.toUpperCase())) {
					userInfo = bill.getString(fdname);
					billUserInfo = userInfo;
					continue;
				}

				hzflds.append("," + checkFieldName(fdname));
				hzvals.append(",'" + replaceCtrlStr(val) + "'");
			}

			// For a bill {"CRMBILLCODE":"X","A":"a"} this yields insert into tmp_orderMt(gzid,
			// crmbillcode,A) values('<gzid>','X','a').
			sqls.add("insert into " + hztbname + "(gzid, crmbillcode" + hzflds.toString() + ") values('" + gzid + "','"
					+ billcode + "'" + hzvals.toString() + ")");

			// 订单明细插入
			JSONArray items = JSONArray.fromObject(ItemInfo);
			for (int j = 0; j < items.size(); j++) {
				JSONObject item = items.getJSONObject(j);
				StringBuilder mxflds = new StringBuilder();
				StringBuilder mxvals = new StringBuilder();
				for (Iterator It1 = item.keys(); It1.hasNext();) {
					String fdname = It1.next().toString();
					String val = "";
					// 获取字段值
					Object objval = item.get(fdname);
					if (Double.class.isInstance(objval)) {
						val = decimalFormat.format(item.getDouble(fdname));
					} else {
						val = item.getString(fdname);
					}
					mxflds.append("," + checkFieldName(fdname));
					mxvals.append(",'" + replaceCtrlStr(val) + "'");
				}
				sqls.add("insert into " + mxtbname + "(gzid,billcode" + mxflds.toString() + ") " + " values('" + gzid
						+ "','" + billcode + "'" + mxvals.toString() + ")");
			}
			// 接收者信息插入
			JSONArray users = "".equals(billUserInfo) ? new JSONArray() : JSONArray.fromObject(billUserInfo);
			for (int j = 0; j < users.size(); j++) {
				JSONObject user = users.getJSONObject(j);
				StringBuilder userflds = new StringBuilder();
				StringBuilder uservals = new StringBuilder();
				for (Iterator It1 = user.keys(); It1.hasNext();) {
					String fdname = It1.next().toString();
					String val = "";
					// 获取字段值
					Object objval = user.get(fdname);
					if (Double.class.isInstance(objval)) {
						val = decimalFormat.format(user.getDouble(fdname));
					} else {
						val = user.getString(fdname);
					}
					userflds.append("," + checkFieldName(fdname));
					uservals.append(",'" + replaceCtrlStr(val) + "'");
				}
				sqls.add("insert into " + usertbname + "(gzid,billcode" + userflds.toString() + ") " + " values('"
						+ gzid + "','" + billcode + "'" + uservals.toString() + ")");
			}
		}

		// 插入临时表
		JSONObject para = null;
		// All staging inserts share one transaction and are committed before sp_ystrExec runs
		// through a second Database object, so the procedure works on rows already committed.
		Database dbcExec = new Database();
		try {
			dbcExec.beginTrans();
			for (int i = 0; i < sqls.size(); i++) {
				dbcExec.prepareStatement(sqls.get(i));
				dbcExec.executeUpdate();
			}
			dbcExec.commit();
			Database dbcExecSp = new Database();
			// 写入业务表
			try {
				try {
					dbcExecSp.beginTrans();
					dbcExecSp.prepareStatement(
							"call sp_ystrExec(p_gzid => '" + gzid + "', p_biaoshi => '" + hztbname + "')");
					dbcExecSp.executeUpdate();
					dbcExecSp.commit();
				} catch (Exception e) {
					dbcExecSp.rollback();
					map1.put("rstFlag", "11");
					map1.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
					return JSONObject.fromObject(map1);
				}

				// 检查后返回结果
				try {
					Map<String, Object> par = new HashMap<String, Object>();
					// The check uses the fixed action billCheck; its "docInfo" array lists bills
					// the procedure did not accept.
					par.put("action", "billCheck");
					par.put("gzid", gzid);
					para = JSONObject.fromObject(SendInfo.myQuery(
							"call sp_ystrQuery(p_gzid => :gzid, p_action => :action, c_cursor => :__oracle_cursor)",
							par, "docInfo"));
				} catch (Exception e) {
					map1.put("rstFlag", "12");
					map1.put("errMsg", "检查接收结果时出现错误，原因：" + e.getMessage());
					map1.put("docInfo", new JSONArray());
					return JSONObject.fromObject(map1);
				}
			} finally {
				dbcExecSp.close();
			}
		} catch (Exception e) {
			dbcExec.rollback();
			map1.put("rstFlag", "10");
			map1.put("errMsg", "插入临时表出错，原因：" + e.getMessage());
			return JSONObject.fromObject(map1);
		} finally {
			// 删除临时表
			dbcExec.beginTrans();
			dbcExec.prepareStatement("delete " + hztbname + " where gzid = '" + gzid + "'");
			dbcExec.executeUpdate();
			dbcExec.prepareStatement("delete " + mxtbname + " where gzid = '" + gzid + "'");
			dbcExec.executeUpdate();
			if (!"".equals(userInfo)) {
				dbcExec.prepareStatement("delete " + usertbname + " where gzid = '" + gzid + "'");
				dbcExec.executeUpdate();
			}
			dbcExec.commit();
			dbcExec.close();
		}

		// An empty docInfo leaves rstFlag "0"; any returned row turns it into 13, and the rows are
		// passed back either way.
		if (para != null) {
			if (para.getJSONArray("docInfo").size() > 0) {
				map1.put("rstFlag", "13");
				map1.put("errMsg", "部分订单不满足下单条件，详情见docinfo");
			}
			map1.put("docInfo", para.getJSONArray("docInfo"));
		}

		// 将结果返回
		return JSONObject.fromObject(map1);
	}

	// 接收单据，写入临时表后调用存储过程处理
	public static JSONObject receiveDoc(String data, String tbname, String nodeName) throws SQLException {

		JSONObject jsonParam = JSONObject.fromObject(data);
		JSONArray docs = null;
		// Tokenizing the node's text tells an array from a single object; a lone object is wrapped
		// in a one-element array, so {"docInfo":{...}} and {"docInfo":[{...}]} stage alike, while
		// a missing node makes getString throw.
		Object listArray = new JSONTokener(jsonParam.getString(nodeName)).nextValue();
		if (listArray instanceof JSONArray) {
			docs = jsonParam.getJSONArray(nodeName);
		} else {
			docs = new JSONArray();
			docs.add(jsonParam.getJSONObject(nodeName));
		}
		JSONObject r = new JSONObject();
		r.put("rstFlag", "0");
		r.put("errMsg", "");

		// 中间表插入数据
		ArrayList<String> sqls = new ArrayList<String>();
		UUID uuid = UUID.randomUUID();
		String gzid = uuid.toString();

		for (int i = 0; i < docs.size(); i++) {
			StringBuilder flds = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			JSONObject line = docs.getJSONObject(i);
			flds.append("gzid");
			// gzid is always the first column, so every staged row can be found and deleted by it.
			vals.append("'" + gzid + "'");

			Iterator It = line.keys();
			while (It.hasNext()) {
				String fdname = It.next().toString();
				// Every value is read as a string, so numbers keep their JSON text form rather
				// than receiveOrder's two-decimal format; JSON null and the text "null" in any
				// case both become "".
				String val = line.getString(fdname);
				if ("null".equals(val.toLowerCase())) {
					val = "";
				}
				val = replaceCtrlStr(val);
				flds.append("," + checkFieldName(fdname));
				vals.append(",'" + val + "'");
			}

			// For {"a":"1","b":null} this builds insert into T(gzid,a,b) values('<gzid>','1',''),
			// with columns in the key order of the JSON object.
			sqls.add("insert into " + tbname + "(" + flds.toString() + ") values(" + vals.toString() + ")");
		}

		Database dbcExec = new Database();
		try {
			dbcExec.beginTrans();
			for (int i = 0; i < sqls.size(); i++) {
				// Prints each statement before it runs.
				System.out.println(sqls.get(i));
				dbcExec.prepareStatement(sqls.get(i));
				dbcExec.executeUpdate();
			}

			// Committed before the procedure call so that sp_ystrExec, run through a separate
			// Database object, works on rows already committed.
			dbcExec.commit();
		} catch (Exception e) {
			dbcExec.rollback();
			r.put("rstFlag", "10");
			r.put("errMsg", "登记临时表时出现错误，原因：" + e.getMessage());
			return r;
		} finally {
			dbcExec.close();
		}

		// 写入业务表
		JSONObject para = null;
		Database dbcExecSp = new Database();
		try {
			try {
				dbcExecSp.beginTrans();
				// The staging table name doubles as the biaoshi argument that tells the procedure
				// which staged rows to process.
				dbcExecSp.prepareStatement("call sp_ystrExec(p_gzid => '" + gzid + "', p_biaoshi => '" + tbname + "')");
				dbcExecSp.executeUpdate();
				dbcExecSp.commit();
			} catch (Exception e) {
				dbcExecSp.rollback();
				r.put("rstFlag", "11");
				r.put("errMsg", "接收数据时出现错误，原因：" + e.getMessage());
				return r;
			}

			// 检查后返回结果
			Map<String, Object> par = new HashMap<String, Object>();
			par.put("gzid", gzid);
			// The action passed to the check is the table name itself, unlike receiveOrder's fixed
			// billCheck.
			par.put("action", tbname);
			// An exception from this query is not caught here; it leaves receiveDoc before the
			// delete step, and the calling handler reports it as rstFlag 10.
			para = JSONObject.fromObject(SendInfo.myQuery(
					"call sp_ystrQuery(p_gzid => :gzid, p_action => :action," + "c_cursor=>:__oracle_cursor)",
					par, "docInfo"));
			// 删除临时表
			try {
				dbcExecSp.beginTrans();
				dbcExecSp.prepareStatement("delete " + tbname + " where gzid = '" + gzid + "'");
				dbcExecSp.executeUpdate();
				dbcExecSp.commit();
			} catch (Exception e) {
				dbcExecSp.rollback();
				r.put("rstFlag", "12");
				r.put("errMsg", "检查结果时出现错误，原因：" + e.getMessage());
				return r;
			}
		} finally {
			dbcExecSp.close();
		}

		// A non-empty docInfo sets rstFlag to 13; otherwise the flag stays "0" and an empty
		// docInfo is returned.
		if (para != null) {
			if (para.getJSONArray("docInfo").size() > 0) {
				r.put("rstFlag", "13");
				r.put("errMsg", "部分订单更改状态失败，详情见docinfo");
			}
			r.put("docInfo", para.getJSONArray("docInfo"));
		}
		// 将结果返回
		return r;
	}

	// 读取输入流
	public static String readStreamParameter(ServletInputStream in) {
		StringBuilder buffer = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			// readLine drops line terminators and lines are joined without a separator, so a body
			// of "{\n\"a\":1}" becomes "{\"a\":1}".
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					// Closing the reader also closes the underlying servlet input stream.
					reader.close();
				} catch (IOException e) {
					System.out.print(e.getMessage());
				}
			}
		}
		return buffer.toString();
	}

}
