/*
 * Reads and writes card, contact, OAuth and WeChat credential rows with parameterized SQL through
 * DBUtil. Every method opens its own Database, runs one statement, prints any SQLException and
 * closes the connection in finally. A failed query therefore returns the variable's initial value
 * (null, 0 or an empty string) instead of throwing. The token and ticket methods serve CacheUtil:
 * the find methods load a wechatdoc row by appid and the save methods update that row in place.
 */
package veltadex.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import veltadex.bean.AccessToken;
import veltadex.bean.ApiTicket;
import veltadex.bean.JsApiTicket;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class DMLUtil {
		/**
		 * Follows oauthdoc.rfid to the contact and returns the codes of all cards held by the
		 * contact linked to this openid, or null if the query fails.
		 */
		public static List<String> findCardByOpenid(String openid){
			Database dbc = null;
			List<String> cardList = null;
			try {
				dbc = new Database();
				String sql = "select a.cardcode from carddoc a join oauthdoc b on a.contactid = b.rfid where b.oauthid = ?";
				cardList = DBUtil.queryList(dbc, sql, String.class, openid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return cardList;
		}
		/**
		 * Because three tables are joined, a card is found only if its contact has an oauthdoc row
		 * and its cardlevid exists in cardlevdoc. The result holds cardcode and cardlevname.
		 */
		public static JSONObject findCardName(String cardCode){
			Database dbc = null;
			JSONObject card = null;
			try {
				dbc = new Database();
				String sql = "select a.cardcode,c.cardlevname from carddoc a join oauthdoc b on a.contactid = b.rfid join cardlevdoc c on a.cardlevid = c.cardlevid where a.cardcode = ?";
				card = DBUtil.queryJSONObject(dbc, sql, cardCode);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if (dbc != null) {
					dbc.close();
				}
			}
			return card;
		}
		/**
		 * Combines the contact's name, birthday and mobile with the point balance of the contact's
		 * card, reached through the openid's oauthdoc row.
		 */
		public static JSONObject findInfoByOpenid(String openid){
			Database dbc = null;
			JSONObject info = null;
			try {
				dbc = new Database();
				String sql = "select a.contact,a.birthday,a.mobile,b.point from contactdoc a join carddoc b on a.contactid = b.contactid join oauthdoc c on a.contactid = c.rfid where c.oauthid = ?";
				info = DBUtil.queryJSONObject(dbc, sql, openid);
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return info;
		}
		/**
		 * Returns 0 both for a null point value and for a failed query, so a zero result cannot
		 * tell these cases apart.
		 */
		public static double findPointByCode(String cardCode){
			Database dbc = null;
			double point = 0;
			try {
				dbc = new Database();
				String sql = "select point from carddoc where cardcode = ?";
				// Reading into Double lets a null result be checked before it is unboxed into the
				// primitive.
				Double value = DBUtil.queryOne(dbc, sql, Double.class, cardCode);
				if (value != null) {
					point = value;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return point;
		}
		
	    public static AccessToken findToken(String appid){
	    	Database dbc = null;
	    	AccessToken token = null;
			try {
				dbc = new Database();
				// The aliases rename the expirse and lastmodify columns to expires_in and
				// lastModifyTime, the names CacheUtil reads back from AccessToken.
				String sql = "select appid,appkey,token,expirse as expires_in,ghcode,lastmodify as lastModifyTime from wechatdoc where appid=?";
				token = DBUtil.queryOne(dbc, sql, AccessToken.class, appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return token;
	    }
	    public static JsApiTicket findJsApiTicket(String appid){
	    	Database dbc = null;
	    	JsApiTicket ticket = null;
			try {
				dbc = new Database();
				// Each credential keeps its own timestamp column (lastmodify, lastmodify_js,
				// lastmodify_api), but all three share one expirse column.
				String sql = "select appid,appkey,jsapiticket,expirse as expires_in,ghcode,lastmodify_js as lastModifyTime from wechatdoc where appid=?";
				ticket = DBUtil.queryOne(dbc, sql, JsApiTicket.class, appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return ticket;
	    }
	    public static ApiTicket findApiTicket(String appid){
	    	Database dbc = null;
	    	ApiTicket ticket = null;
			try {
				dbc = new Database();
				String sql = "select appid,appkey,apiticket,expirse as expires_in,ghcode,lastmodify_api as lastModifyTime from wechatdoc where appid=?";
				ticket = DBUtil.queryOne(dbc, sql, ApiTicket.class, appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return ticket;
	    }
	    
	    /**
	     * Returns only appkey and ghcode for the appid, or null if the query fails.
	     */
	    public static JSONObject findAppKeyAndGhcode(String appid){
	    	Database dbc = null;
	    	JSONObject result = null;
	    	try {
				dbc = new Database();
				String sql = "select appkey,ghcode from wechatdoc where appid = ?";
				result = DBUtil.queryJSONObject(dbc, sql, appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
	    	return result;
	    }
	    
	    /**
	     * This is an UPDATE, not an insert: it writes nothing unless a wechatdoc row for appid
	     * already exists. It also overwrites the expirse column that the ticket lookups read.
	     */
	    public static void saveToken(AccessToken token,long expirse,String appid,String lastmodifytime){
	    	Database dbc = null;
			try {
				dbc = new Database();
				String sql = "update wechatdoc set token = ?,expirse = ?,lastmodify=? where appid = ?";
				DBUtil.update(dbc, sql, token.getToken(),expirse,lastmodifytime,appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
	    }
	    
	    public static void saveJsApiTicket(JsApiTicket ticket,long expirse,String appid,String lastmodifytime){
	    	Database dbc = null;
			try {
				dbc = new Database();
				// Like saveToken, this needs an existing row. Only the jsapiticket value and its
				// lastmodify_js timestamp belong to the JS ticket alone.
				String sql = "update wechatdoc set jsapiticket = ?,expirse = ?,lastmodify_js=? where appid = ?";
				DBUtil.update(dbc, sql,ticket.getTicket(),expirse,lastmodifytime,appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
	    }
	    
	    public static void  saveApiTicket(ApiTicket ticket,long expirse,String appid,String lastmodifytime){
	    	Database dbc = null;
			try {
				dbc = new Database();
				// Same update pattern, using apiticket and lastmodify_api.
				String sql = "update wechatdoc set apiticket = ?,expirse = ?,lastmodify_api=? where appid = ?";
				DBUtil.update(dbc, sql,ticket.getApiticket(),expirse,lastmodifytime,appid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
	    }
	    
	    public static void saveOauthdoc(String openid,String contactid,String cardCode,String entid){
	    	Database dbc = null;
			try {
				dbc = new Database();
				// The insert is positional, so the values must match oauthdoc's column order:
				// openid, contactid, two constant 1 values, entid and "N".
				String sql = "insert into oauthdoc values(?,?,?,?,?,?)";
				int rows = DBUtil.update(dbc, sql, openid,contactid,1,1,entid,"N");
				System.out.println(rows);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
	    }
	    
	    public static void saveCardId(String cardId,String cardLevel,String entid){
	    	Database dbc = null;
			try {
				dbc = new Database();
				// Stores cardId in miccardtype for the row whose cardlevid equals cardLevel,
				// limited to rows with this entid.
				String sql = "update cardlevdoc set miccardtype=? where cardlevid=? and entid=?";
				DBUtil.update(dbc, sql,cardId,cardLevel,entid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
	    }
	    
	    public static String findOpenidByContactid(String contactid){
	    	// The empty string survives only when the query throws; otherwise the queryOne result
	    	// replaces it.
	    	String openid = "";
	    	Database dbc = null;
			try {
				dbc = new Database();
				String sql = "select openid from wxinfo where contactid = ?";
				openid = DBUtil.queryOne(dbc, sql, String.class,contactid);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(dbc != null){
					dbc.close();
				}
			}
			return openid;
	    }
}
