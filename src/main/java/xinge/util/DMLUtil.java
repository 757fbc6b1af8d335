/*
 * Database helpers for the staff push list. saveData writes one row per staff id into rf_oauthdoc.
 * findOauthidByStaffid reads back the device tokens and their types as Token objects. Each call
 * opens its own Database and closes it in finally.
 */
package xinge.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import xinge.bean.Token;

public class DMLUtil {
	
	public static void saveData(JSONArray staffids){
		Database dbc = null;
		try {
			dbc = new Database();
			// Each row gets a fresh random id as its first value and the staff id as its second.
			String sql = "insert into rf_oauthdoc values(?,?)";
			// Duplicate staff ids in the array insert separate rows, since each gets a new id.
			for(int i=0;i<staffids.length();i++){
				String staffid = staffids.getString(i);
				String rfid = getUUID();
				DBUtil.update(dbc, sql, rfid,staffid);
			}
		} catch (SQLException e) {
			// The exception is printed and not rethrown, so the caller carries on as if the save
			// succeeded.
			e.printStackTrace();
		}finally{
			if(dbc != null) dbc.close();
		}
		return;
	}
	
	public static List<Token> findOauthidByStaffid(String staffid){
		Database dbc = null;
		List<Token> result = new ArrayList<Token>();
		try {
			dbc = new Database();
			// Returns only rows with oauthtype 3 whose rfid equals the given parameter, mapped
			// into Token by column name.
			String sql = "select oauthid as oauthid,devicetype,a.rfid from oauthdoc a join rf_oauthdoc b on a.rfid = b.rfid where oauthtype = 3 and a.rfid = ?";
			result = DBUtil.queryList(dbc, sql, Token.class, staffid);
		} catch (SQLException e) {
			// On a SQLException the empty list set above is returned.
			e.printStackTrace();
		}finally{
			if(dbc != null) dbc.close();
		}
		return result;
	}

 	public static String getUUID() {
        // Removing the hyphens leaves a 32-character hex string.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
