/*
 * Static helpers for member cards: checking a member's details against a card number, reading a
 * card's password flag and data, and registering a new member and card. Each method opens its own
 * Database, runs its SQL, prints any SQLException and closes the connection in finally. On failure
 * it returns its starting value: false, null, 0 or an empty string. The arguments of saveContact
 * can be built from findContactid, getCardId, getCardCode and findCardLev.
 */
package calsavio.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;
import com.artery.form.identifier.STIDGenerator;
import com.artery.form.util.FormUtil;

import veltadex.util.MyUtil;

import java.sql.SQLException;

import org.json.JSONObject;

public class DMLUtil {

	/**
	 * <b>function:</b> 校验会员信息，姓名、身份证、手机号至少两项与卡号匹配
	 * @param name
	 * @param idCard
	 * @param phone
	 * @param cardCode
	 * @return
	 */
	public static boolean findInfo(String name, String idCard, String phone,String cardCode){
		
		Database dbc = null;
		String code ="";
		int count = 0;
		boolean result = false;
		try {
			dbc = new Database();
			String sql1 = "select a.cardcode from carddoc a join contactdoc b on a.contactid = b.contactid where b.contact = ?";
			String sql2 = "select a.cardcode from carddoc a join contactdoc b on a.contactid = b.contactid where b.idcard = ?";
			String sql3 = "select a.cardcode from carddoc a join contactdoc b on a.contactid = b.contactid where b.mobile = ?";
			// Each lookup runs only for a non-empty input, and counts once when the card number it
			// finds equals cardCode.
			if (name != null  && ! "".equals(name)) {
				code = (String) DBUtil.queryOne(dbc, sql1, String.class, new Object[] {name});
				if (code != null && ! "".equals(code) && code.equals(cardCode)) {
					count++;
				}
			}
			if (idCard != null  && ! "".equals(idCard)) {
				code = (String) DBUtil.queryOne(dbc, sql2, String.class, new Object[] {idCard});
				if (code != null && ! "".equals(code) && code.equals(cardCode)) {
					count++;
				}
			}
			if (phone != null  && ! "".equals(phone)) {
				code = (String) DBUtil.queryOne(dbc, sql3, String.class, new Object[] {phone});
				if (code != null && ! "".equals(code) && code.equals(cardCode)) {
					count++;
				}
			}
			// At least two lookups must match. For example, name and phone both resolving to
			// cardCode give count 2 and true, while a lone id card match gives 1 and false.
			if (count >= 2) {
				result = true;
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	/**
	 * <b>function:</b> 获取是否有修改密码权限
	 * @param cardCode
	 * @return
	 */
	public static boolean findIsPwd(String cardCode){
		
		Database dbc = null;
		String isPwd ="";
		boolean result = false;
		try {
			dbc = new Database();
			String sql = "select ispwd from carddoc where cardcode = ?";
			isPwd = (String) DBUtil.queryOne(dbc, sql, String.class, new Object[] {cardCode});
			// The literal is compared first, so a null result reads as no permission. A missing
			// card and a null ispwd column both give false.
			if ("Y".equals(isPwd)) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	
	/**
	 * <b>function:</b> 获取卡密码及卡所属信息
	 * @param cardCode 卡号
	 */
	public static JSONObject findPwd(String cardCode) {
		
		Database dbc = null;
		JSONObject pwd = null;
		try {
			dbc = new Database();
			String sql = "select a.pwd,a.entid,a.contactid,b.miccardtype from carddoc a "
					+ "join cardlevdoc b on a.cardlevid=b.cardlevid "
					+ "where cardcode = ?";
			// The row holds pwd, entid, contactid and miccardtype. Because of the inner join, a
			// card with no matching cardlevdoc row does not match this query.
			pwd = DBUtil.queryJSONObject(dbc, sql, new Object[] {cardCode});
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return pwd;
	}
	
	/**
	 * <b>function: </b>创建contactid
	 * @return
	 */
	public static String findContactid() {
		
		Database dbc = null;
		String contactid = "";
		try {
			dbc = new Database();
			// The id is produced by the framework's serialno identity rule with the VIP prefix. If
			// a SQLException is thrown, the empty string is returned.
			int identityRule = STIDGenerator.getIndentityRule("serialno");
			contactid = FormUtil.getIdentity(dbc, identityRule, "VIP", null);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return contactid;
	}
	
	/**
	 * <b>function: </b>获取会员卡id
	 * @return
	 */
	public static synchronized int getCardId() {
		
		Database dbc = null;
		int cardid = 0;
		try {
			dbc = new Database();
			// This reads, increments and writes back the VIP counter row. synchronized stops two
			// threads in this process from getting the same number. For example, recnum 41 is
			// stored as 42, and 42 is returned.
			String sql1 = "select recnum from specialcode where prefix = 'VIP'";
			cardid = (Integer) DBUtil.queryOne(dbc, sql1, Integer.class);
			cardid = cardid + 1;
			DBUtil.update(dbc, "update specialcode set recnum = ? where prefix = 'VIP'", new Object[] {cardid});

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return cardid;
	}
	
	/**
	 * <b>function: </b>获取会员卡号 
	 * @return
	 */
	public static String getCardCode(int cardid) {
		
		// The card id is turned into its decimal string and formatted by MyUtil.createCardCode.
		String cardCode = MyUtil.createCardCode(String.valueOf(cardid));
		
		return cardCode;
	}

	/**
	 * <b>function: </b>保存会员信息，卡信息
	 * @param name
	 * @param phone
	 * @param idCard
	 * @param entid
	 */
	public static synchronized void saveContact(String name, String phone, String idCard, String entid,
			String email, String birthday, String cardtypeid, String cardlevid, String contactid, int cardid, String cardCode) {
		Database dbc = null;
		try {
			dbc = new Database();
			String sql2 = "select MAX(ContactCode) from  ContactDoc";
			// The new contact code is the current maximum ContactCode passed through
			// MyUtil.maxPlus1. synchronized keeps two saves in this process from reading the same
			// maximum.
			String contactCode = MyUtil.maxPlus1((String) DBUtil.queryOne(dbc, sql2, String.class));
			String sql3 = "insert into contactdoc (contactid,entid,contactcode,contact,idcard,mobile,email,birthday) "
					+ "values(?,?,?,?,?,?,?,?)";
			DBUtil.update(dbc, sql3, new Object[] {contactid,entid,contactCode,name,idCard,phone,email,birthday});
			String sql4 = "insert into carddoc (entid,cardid,cardtypeid,cardlevid,cardcode,barcode,contactid,ispwd,pwd,fakrq,sxrq) values(?,?,?,?,?,?,?,?,?,?,?)";
			// The contact row is written before the card row that carries its contactid. The card
			// code fills both cardcode and barcode, ispwd is Y, the password is 1, and the issue
			// and expiry dates are fixed literals.
			DBUtil.update(dbc, sql4, new Object[] {entid,cardid,cardtypeid,cardlevid,cardCode,cardCode,contactid,"Y",1,"2018-06-20","2099-06-20"});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
	}
		
	/**
	 * <b>function: </b>获取卡等级
	 * @return
	 */
	public static JSONObject findCardLev() {
		Database dbc = null;
		JSONObject result = null;
		try {
			dbc = new Database();
			// The level row is chosen by a fixed level name with no parameters. It supplies entid,
			// cardlevid, cardtypeid and micCardType for a new card.
			String sql = "select entid,cardlevid,cardtypeid,micCardType from cardlevdoc where cardlevname='消费卡'";
			result = DBUtil.queryJSONObject(dbc, sql, new Object[] {});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return result;
	}

}
