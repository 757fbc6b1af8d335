/*
 * Static JDBC helpers wrap the kk_dzfp_hz header table, the kk_dzfp_mx detail table, the kk_kpmdoc
 * kpm table and the invoice_pro stored procedure. Each method opens its own Database, runs one or
 * two statements through DBUtil or a CallableStatement, and closes the Database in finally. Every
 * SQLException is printed and swallowed. Callers therefore get an empty or null result, or no
 * update, instead of a thrown SQLException. Header rows are keyed by the list column, which
 * callers pass as billCode or tid. The status columns kk_iskfp, kk_msg, kk_fphm, kk_fpdm, kk_pdf
 * and kk_qrcode record each bill's progress.
 */
package invoice.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import invoice.bean.Info;
import invoice.bean.Kpm;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DMLUtil {
	public static void clearMsg(){
		Database dbc = null;
		try{
			dbc = new Database();
			// Clears kk_msg only on rows whose kk_fphm, kk_fpdm and kk_pdf are all non-empty and
			// non-null.
			String sql1 = "update kk_dzfp_hz set kk_msg = '' from kk_dzfp_hz with(nolock) where kk_fphm != '' and kk_fphm is not null and kk_fpdm != '' and kk_fpdm is not null and kk_pdf != '' and kk_pdf is not null";
			String sql2 = "update kk_dzfp_hz set kk_IsKfp = 'Y' from kk_dzfp_hz with(nolock) where kk_msg = '发票请求流水号已开具'";
			// sql2 must run before sql1. Otherwise, a row carrying that fixed message with all
			// three columns filled would have kk_msg cleared first and would never be matched and
			// marked kk_IsKfp = 'Y'.
			DBUtil.update(dbc, sql2);
			DBUtil.update(dbc, sql1);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}
	
	/**
	 * 根据单号获取开票时间和价格合计
	 * @return
	 */
	public static JSONObject findJeAndDate(String billCode){
		Database dbc = null;
		String sql = "";
		JSONObject result = null;
		try{
			dbc = new Database();
			// Sums taxamount over the detail rows joined on billcode, grouped by dates and ontime,
			// for the header whose list equals billCode; result stays null if the query throws.
			sql = "select dates,ontime,sum(taxamount) price from kk_dzfp_hz a join kk_dzfp_mx b on a.billcode = b.billcode where a.list = ? group by dates,ontime";
			result = DBUtil.queryJSONObject(dbc, sql, billCode);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
		return result;
	}
	
	
	/**
	 * 获取所有未开票的发票的单号的集合
	 */
	public static List<String> findBillCode(){
		Database dbc = null;
		String sql = "";
		// Starts as an empty list, so a failed query returns an empty list rather than null.
		List<String> list = new ArrayList<String>();
		try{
			dbc = new Database();
			// Returns at most 100 bills with kk_iskfp = 'N' and non-zero list, newest Dates/OnTime
			// first; when more are pending, the older ones wait for a later call.
			sql =  "select top 100 list from kk_dzfp_hz with(nolock) where kk_iskfp = 'N' and list != 0 order by Dates desc,OnTime desc";
			list = DBUtil.queryList(dbc, sql, String.class);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
		return list;
	}
	
	/**
	 * 获取所有已开票但是没有查询的发票的单号的集合
	 */
	public static List<String> findBillCodeInfo(){
		Database dbc = null;
		String sql = "";
		List<String> list = new ArrayList<String>();
		try{
			dbc = new Database();
			// Picks up to 1000 issued bills in two states: kk_pdf still empty, or kk_pdf present
			// but kk_fphm empty; only the first state also requires list != 0.
			sql = "select top 1000 list from kk_dzfp_hz with(nolock) where (kk_iskfp = 'Y' and kk_pdf = '' and  list != 0) or (kk_iskfp = 'Y' and kk_pdf != '' and kk_fphm = '')  order by dates desc";
			list = DBUtil.queryList(dbc, sql, String.class);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
		return list;
	}
	/**
	 * 将返回的开票码存入数据库,下次从数据库获取开票码
	 * @param kpm
	 * @param lastModify
	 * @param format
	 * @param expires
	 */
	public static void saveKpm(String kpm,String lastModify,String format,String expires){
		Database dbc = null;
		String sql1 = "";
		String sql2 = "";
		try{
			dbc = new Database();
			sql1 = "delete from kk_kpmdoc";
			// The table is emptied before the insert, so findKpm's query reads the newest kpm; if
			// the insert then fails, the table is left empty.
			DBUtil.update(dbc, sql1);
			sql2 = "insert into kk_kpmdoc values(?,?,?,?)";
			// The insert is positional, so kpm, lastModify, format and expires must follow the
			// table's column order.
			DBUtil.update(dbc, sql2,kpm,lastModify,format,expires);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}
	
	/**
	 * 获取当前有效的开票码
	 * @return
	 */
	public static Kpm findKpm(){
		Database dbc = null;
		String sql = "";
		Kpm kpm = null;
		try{
			dbc = new Database();
			sql = "select kpm,lastModify,format,expires from kk_kpmdoc with(nolock)";
			// DBUtil.queryOne builds the Kpm from the selected columns; kpm stays null when the
			// query throws.
			kpm = (Kpm) DBUtil.queryOne(dbc, sql, Kpm.class);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
		return kpm;
	}
	
	/**
	 * 将开票状态置为已开具并存储链接
	 * @param tid
	 * @param url
	 */
	public static void saveFpState(String tid,String url){
		Database dbc = null;
		String sql = "";
		try{
			dbc = new Database();
			sql = "update kk_dzfp_hz set kk_iskfp = 'Y',remark = ? from kk_dzfp_hz with(nolock) where list = ?";
			// Marks the bill issued and stores url in the remark column; tid is matched against
			// list.
			DBUtil.update(dbc, sql,url,tid);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
		
	}
	
	/**
	 * 调用存储过程
	 * @param tid
	 * @param type
	 * @return
	 */
	public static List<Info> useProc(String tid, String type){
		Database dbc = null;
		String sql = null;
		Connection conn = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		List<Info> result = null;
		Info info = null;
		List<String> columeName = null;
		ResultSetMetaData rsmd = null;
		try {
			dbc = new Database();
			result = new ArrayList<Info>();
			// type "MX" maps detail rows and "HZ" header rows; any other type returns the empty
			// list without mapping anything.
			sql = "{call invoice_pro(?,?)}";
			conn = dbc.getConnection();
			cs = conn.prepareCall(sql);
			// Parameters are bound by name, so the procedure's parameters must be named tid and
			// type.
			cs.setString("tid", tid);
			cs.setString("type", type);
			rs = cs.executeQuery();
			rsmd = rs.getMetaData();
			// Column names are collected first so that each optional field is read only when its
			// column is present; an absent column or a null value becomes an empty string.
			columeName = new ArrayList<String>();
			int count = rsmd.getColumnCount();
			for(int i = 1;i <= count;i++){
				columeName.add(rsmd.getColumnName(i));
			}
			// The MX branch returns from inside the try, and finally still closes dbc.
			if("MX".equals(type)){
				while (rs.next()) {
					info = new Info();
					info.setFphxz(rs.getString("fphxz").trim());
					
					info.setSpmc(rs.getString("spmc").trim());
					info.setSpgg(rs.getString("spgg"));
					info.setUnit(rs.getString("unit"));
					
					//判断该字段是否存在
					if(columeName.contains("spsl")){
						info.setSpsl(rs.getString("spsl"));
					}else{
						info.setSpsl("");
					}
					
					if(columeName.contains("ggxh") && rs.getString("ggxh") != null){
						info.setGgxh(rs.getString("ggxh").trim());
					}else{
						info.setGgxh("");
					}
					if(columeName.contains("dw") && rs.getString("dw") != null){
						info.setDw(rs.getString("dw").trim());
					}else{
						info.setDw("");
					}
					if(columeName.contains("spsl") && rs.getString("spsl") != null){
						info.setSpsl(rs.getString("spsl").trim());
					}else{
						info.setSpsl("");
					}
					if(columeName.contains("dj")){
						// getDouble returns 0 for SQL NULL, so a null dj becomes "0.0".
						double dj = rs.getDouble("dj");
						info.setDj(String.valueOf(dj));
					}else{
						info.setDj("");
					}
					// Unlike the other optional fields, Je is left unset when the je column is
					// absent.
					if(columeName.contains("je")){
						double je = rs.getDouble("je");
						info.setJe(String.valueOf(je));
					}
					if(columeName.contains("spbm") && rs.getString("spbm") != null){
						info.setSpbm(rs.getString("spbm").trim());
					}else{
						info.setSpbm("");
					}
					if(columeName.contains("zxbm") && rs.getString("zxbm") != null){
						info.setZxbm(rs.getString("zxbm").trim());
					}else{
						info.setZxbm("");
					}
					if(columeName.contains("yhzcbs") && rs.getString("yhzcbs") != null){
						info.setYhzcbs(rs.getString("yhzcbs").trim());
					}else{
						info.setYhzcbs("");
					}
					if(columeName.contains("lslbs") && rs.getString("lslbs") != null){
						info.setLslbs(rs.getString("lslbs").trim());
					}else{
						info.setLslbs("");
					}
					if(columeName.contains("zzstsgl") && rs.getString("zzstsgl") != null){
						info.setZzstsgl(rs.getString("zzstsgl").trim());
					}else{
						info.setZzstsgl("");
					}
					
					// sl is treated as a percentage. "0.0" or "0.00" becomes "0"; otherwise the
					// value is divided by 100, so 13 gives "0.13" and 6 gives "0.06". A zero
					// returned as "0" skips that check and yields "0.0".
					if("0.0".equals(rs.getString("sl")) || "0.00".equals(rs.getString("sl"))){
						info.setSl("0");
					}else{
						double sl = rs.getDouble("sl");
						sl = sl / 100;
						info.setSl(String.valueOf(sl));
					}
					// se is not scaled; only the two textual zero forms are normalised to "0".
					if("0.0".equals(rs.getString("se")) || "0.00".equals(rs.getString("se"))){
						info.setSe("0");
					}else{
						double se = rs.getDouble("se");
						info.setSe(String.valueOf(se));
					}					
					result.add(info);
				}
				return result;
			}else if("HZ".equals(type)){
				while (rs.next()) {
					info = new Info();
					if(columeName.contains("gmfnsrsbh") && rs.getString("gmfnsrsbh") != null){
						info.setGmfnsrsbh(rs.getString("gmfnsrsbh").trim());
					}else{
						info.setGmfnsrsbh("");
					}
					if(columeName.contains("gmfdzdh") && rs.getString("gmfdzdh") != null){
						info.setGmfdzdh(rs.getString("gmfdzdh").trim());
					}else{
						info.setGmfdzdh("");
					}
					if(columeName.contains("gmfyhzh") && rs.getString("gmfyhzh") != null){
						info.setGmfyhzh(rs.getString("gmfyhzh").trim());
					}else{
						info.setGmfyhzh("");
					}
					if(columeName.contains("kpjzsj") && rs.getString("kpjzsj") != null){
						info.setKpjzsj(rs.getString("kpjzsj").trim());
					}else{
						// A missing or null kpjzsj falls back to a fixed literal rather than an
						// empty string.
						info.setKpjzsj("20180411");
					}
					if(columeName.contains("ghdwsbh") && rs.getString("ghdwsbh") != null){
						info.setGhdwsbh(rs.getString("ghdwsbh").trim().trim());
					}else{
						info.setGhdwsbh("");
					}
					if(columeName.contains("ghdwdzdh") && rs.getString("ghdwdzdh") != null){
						info.setGhdwdzdh(rs.getString("ghdwdzdh").trim());
					}else{
						info.setGhdwdzdh("");
					}
					if(columeName.contains("ghdwyhzh") && rs.getString("ghdwyhzh") != null){
						info.setGhdwyhzh(rs.getString("ghdwyhzh").trim());
					}else{
						info.setGhdwyhzh("");
					}
					if(columeName.contains("bz") && rs.getString("bz") != null){
						info.setBz(rs.getString("bz").trim());
					}else{
						info.setBz("");
					}
					if(columeName.contains("skr") && rs.getString("skr") != null){
						info.setSkr(rs.getString("skr").trim());
					}else{
						info.setSkr("");
					}
					if(columeName.contains("fhr") && rs.getString("fhr") != null){
						info.setFhr(rs.getString("fhr").trim());
					}else{
						info.setFhr("");
					}
					//原发票代码和号码
					if(columeName.contains("yfpdm") && rs.getString("yfpdm") != null){
						info.setYfpdm(rs.getString("yfpdm").trim());
					}else{
						info.setYfpdm("");
					}
					if(columeName.contains("yfphm") && rs.getString("yfphm") != null){
						info.setYfphm(rs.getString("yfphm").trim());
					}else{
						info.setYfphm("");
					}
					
					// These eight header columns are read without a presence or null check and are
					// trimmed.
					info.setFpqqlsh(rs.getString("fpqqlsh").trim());
					info.setJsbh(rs.getString("jsbh").trim());
					info.setKplx(rs.getString("kplx").trim());
					info.setYhlx(rs.getString("yhlx").trim());
					info.setGhdwmc(rs.getString("ghdwmc").trim());
					info.setKpr(rs.getString("kpr").trim());
					info.setSprsjh(rs.getString("sprsjh").trim());
					info.setFplxdm(rs.getString("fplxdm").trim());
					result.add(info);
				}		
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			// On SQLException the method returns null rather than an empty list, so a failed call
			// is distinguishable from a bill with no rows.
			result = null;
		}finally{
			if(dbc != null)
				dbc.close();
		}
		return result;
	}
	
	/**
	 * 开票后根据返回数据更新开票状态
	 * @param billCode
	 * @param fphm
	 * @param fpdm
	 */
	public static void saveFpStatus(String billCode,String fphm,String fpdm){
		Database dbc = null;
		try{
			dbc = new Database();
			// Stores kk_fphm and kk_fpdm and clears kk_msg without changing kk_iskfp; the
			// one-argument overload sets kk_iskfp instead.
			String sql = "update kk_dzfp_hz set kk_msg='',kk_fphm=?,kk_fpdm=? from kk_dzfp_hz with(nolock) where list = ?";
			DBUtil.update(dbc, sql,fphm,fpdm,billCode);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}
	/**
	 * 将是否已开具置为Y并清空错误信息
	 * @param billCode
	 */
	public static void saveFpStatus(String billCode){
		Database dbc = null;
		try{
			dbc = new Database();
			String sql = "update kk_dzfp_hz set kk_msg='',kk_iskfp = 'Y' from kk_dzfp_hz with(nolock) where list = ?";
			DBUtil.update(dbc, sql,billCode);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}
	
	/**
	 * 根据type存储pdf链接或者qrcode链接
	 * @param type 0 qrcode, 1 pdf
	 */
	public static void savePdfOrCode(String data,String billCode,int type){
		Database dbc = null;
		String sql = "";
		try{
			dbc = new Database();
			if(type == 0){
				sql = "update kk_dzfp_hz set kk_qrcode = ? from kk_dzfp_hz with(nolock) where list = ?";
			}else if(type == 1){
				sql = "update kk_dzfp_hz set kk_pdf = ? from kk_dzfp_hz with(nolock) where list = ?";
			}
			// The row count only drives a console message; zero rows means no header has list
			// equal to billCode.
			int rows = DBUtil.update(dbc, sql,data,billCode);
			if(rows > 0)
				System.out.println("更新成功");
			else
				System.out.println("更新失败");
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}
	
	/**
	 * 开票结果错误,记录错误信息
	 * @param billCode
	 * @param msg
	 */
	public static void saveMsg(String billCode,String msg){
		Database dbc = null;
		String sql = "";
		try{
			dbc = new Database();
			sql = "update kk_dzfp_hz set kk_msg = ? from kk_dzfp_hz with(nolock) where list = ?";
			// Overwrites any earlier kk_msg, so only the latest error text per bill is kept.
			int rows = DBUtil.update(dbc, sql,msg,billCode);
			if(rows > 0){
				System.out.println("更新成功");
			}else{
				System.out.println("更新失败");
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
	}
	
	/**
	 * 获取发票号码和代码
	 * @param billCode
	 * @return
	 */
	public static JSONObject findHmDm(String billCode){
		Database dbc = null;
		// Starts as an empty object and is returned unchanged if the query throws; org.json's
		// getString then throws JSONException when callers read kk_fphm.
		JSONObject result = new JSONObject();
		try{
			dbc = new Database();
			String sql = "select kk_fphm,kk_fpdm from kk_dzfp_hz with(nolock) where list = ?";
			result = DBUtil.queryJSONObject(dbc, sql,billCode);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(dbc != null)
				dbc.close();
		}
		return result;
	}
	
}
