/*
 * Static helpers that each open their own Database, run one statement through DBUtil and close the
 * connection in finally. wechatthirddoc holds per-component data: ticket, component token,
 * pre-auth code and auth code. wechatdoc holds per-account data: token, refresh token, callback
 * url and ghcode, and cardlevdoc holds card levels. A SQLException is printed and not rethrown, so
 * a lookup keeps its initial value and a save returns normally. Only saveCardId reports success,
 * based on the affected row count. Every write is an UPDATE, so a value is stored only when its
 * row already exists.
 */
package newer.wechat.util;

import com.artery.Configuration;
import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;
import java.util.List;

import newer.wechat.bean.Atoken;
import newer.wechat.bean.Ctoken;

public class DMLUtil {
    /**
     * 保存component_verify_ticket
     * @param ticket
     */
    public static void saveTicket(String ticket) {
        Database dbc = null;
        // The row is chosen by the configured appid, not by a parameter.
        String appid = Configuration.getProperty("appid", "");
        String sql = "";
        try {
            dbc = new Database();
            // If no row has this appid, the update matches nothing and the ticket is silently not
            // stored.
            sql = "update wechatthirddoc set ticket=? where appid=?";
            DBUtil.update(dbc, sql, new Object[]{ticket,appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
    }

    /**
     * 查询出ctoken
     * @return
     */
    public static Ctoken findCtoken(String appid) {
        Database dbc = null;
        String sql = "";
        Ctoken ctoken = null;
        try {
            dbc = new Database();
            // The aliases token and lastModifyTime map columns onto Ctoken properties; appid is
            // not selected, so CacheUtil sets it only when it renews the token.
            sql = "select component_access_token token,expires_in,lastmodify_token lastModifyTime from wechatthirddoc where appid = ?";
            ctoken =DBUtil.queryOne(dbc, sql, Ctoken.class, new Object[]{appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
        return ctoken;
    }

    /**
     * 查找atoken
     * @param authAppid
     * @return
     */
    public static Atoken findAtoken(String authAppid) {
        Database dbc=null;
        String sql=null;
        Atoken atoken = null;
        try{
            dbc=new Database();
            sql="select appid,appkey,token,lastmodifytime,expires_in,refresh_token refreshToken from wechatdoc where appid=?";
            // The argument is trimmed, so authAppid must not be null, and surrounding whitespace
            // in the configured value does not affect the match.
            atoken = DBUtil.queryOne(dbc, sql, Atoken.class, new Object[]{authAppid.trim()});
        }catch(SQLException E){
            E.printStackTrace();
        }finally{
            if(dbc!=null){
                dbc.close();
                dbc=null;
            }
        }
        return atoken;
    }
    
    /**
     * 获取ticket，更新token，刷新token时使用
     * @return
     */
    public static String findTicket(String appid) {
        Database dbc = null;
        String sql = "";
        String ticket="";
        try {
            dbc = new Database();
            sql = "select ticket from wechatthirddoc where appid = ?";
            // CacheUtil puts this value into every component token request body.
            ticket = DBUtil.queryOne(dbc, sql,String.class, new Object[]{appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
        return ticket;
    }

    /**
     * 保存ctoken
     * @param appid 
     * @param ctoken
     */
    public static void saveCtoken(String appid, Ctoken ctoken) {
        Database dbc = null;
        String sql = "";
        try {
            dbc = new Database();
            // Writes exactly the three fields that CacheUtil's expiry check reads back through
            // findCtoken.
            sql = "update wechatthirddoc set component_access_token=?,expires_in=?,lastmodify_token=? where appid = ?";
            DBUtil.update(dbc, sql, new Object[]{ctoken.getToken(),ctoken.getExpires_in(),ctoken.getLastModifyTime(),appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
    }

    /**
     * 保存preAuthCode
     * @param preAuthCode
     * @param appid 
     */
    public static void savePreAuthCode(String preAuthCode, String appid) {
        Database dbc = null;
        String sql = "";
        try {
            dbc = new Database();
            sql = "update wechatthirddoc set preauthcode=? where appid = ?";
            // Like the other updates here, this only changes an existing row for the appid.
            DBUtil.update(dbc, sql, new Object[]{preAuthCode,appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
    }

    /**
     * 查询所有回调地址
     * @return
     */
    public static List<String> findAllUrl() {
        String sql = null;
        List<String> urls = null;
        Database dbc=null;
        try{
            dbc=new Database();
            // Skips rows whose url is null or equals a single-space string.
            sql="select url from wechatdoc where url is not null and url !=' '";
            // The parameter array is empty because the statement has no placeholders.
            urls = DBUtil.queryList(dbc, sql,String.class, new Object[]{});
        }catch(SQLException E){
            E.printStackTrace();
        }finally{
            if(dbc!=null){
                dbc.close();
            }
        }
        return urls;
    }

    /**
     * 查找预授权码
     * @return
     */
    public static String findPreAuthCode() {
        Database dbc = null;
        String sql = null;
        String preAuthCode = null;
        // The appid comes from configuration, so the code is looked up for the same component row
        // that savePreAuthCode writes.
        String appid = Configuration.getProperty("appid", "");//第三方平台，需要与第三方平台关联
        try {
            dbc = new Database();
            sql = "select preauthcode from wechatthirddoc where appid = ?";
            preAuthCode = DBUtil.queryOne(dbc, sql,String.class, new Object[]{appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
        return preAuthCode;
    }

    /**
     * 保存authCode
     * @param appid 
     * @param authCode 
     * @param expiresIn 
     */
    public static void saveAuthCode(String appid, String authCode, String expiresIn) {
        Database dbc = null;
        String sql = null;
        
        try {
            dbc = new Database();
            sql = "update wechatthirddoc set authcode=?,expires_in_authcode=? where appid = ?";
            // The lifetime is stored as the string the caller passed.
            DBUtil.update(dbc, sql, new Object[]{authCode,expiresIn,appid});
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(dbc!=null ){
                dbc.close();
            }
        }
    }

    /**
     * 通过appid查询回调地址
     * @param appid
     * @return
     */
    public static String findUrlByAppid(String appid) {
        Database dbc=null;
        String sql=null;
        String url = null;
        try{
            dbc=new Database();
            sql="select url from wechatdoc where appid=?";
            // Expects at most one wechatdoc row per appid, since queryOne returns a single value.
            url = DBUtil.queryOne(dbc, sql, String.class, new Object[]{appid});
        }catch(SQLException E){
            E.printStackTrace();
        }finally{
            if(dbc!=null){
                dbc.close();
            }
        }
        return url;
    }

    /**
     * Called by CacheUtil.getAtoken after a refresh; lastModify is epoch milliseconds as a string,
     * and refreshToken is the one already stored.
     */
    public static void savePermitToken(String appid, String thirdToken,String expiresIn, String lastModify, String refreshToken) {
        Database dbc=null;
        String sql=null;
        try{
            dbc=new Database();
            sql ="update wechatdoc set token=?,expires_in=?,lastmodifytime=?,refresh_token=? where appid=?";
            DBUtil.update(dbc, sql, new Object[]{thirdToken,expiresIn,lastModify,refreshToken ,appid});
        }catch(SQLException E){
            E.printStackTrace();
        }finally{
            if(dbc!=null){
                dbc.close();
            }
            
        }
    }

    /**
     * 通过entid查找ghcode公众号原始Id
     * @param entid
     * @return
     */
    public static String findGhcodeByEntid(String entid) {
        String ghcode = null;
        Database dbc=null;
        String sql=null;
        try{
            // Unlike the other wechatdoc lookups, this one matches on entid rather than appid.
            sql="select ghcode from wechatdoc where entid=?";
            dbc=new Database();
            ghcode = DBUtil.queryOne(dbc, sql, String.class, new Object[]{entid});
        }catch(SQLException E){
            E.printStackTrace();
        }finally{
            if(dbc!=null){
                dbc.close();
                dbc=null;
            }
        }
        return ghcode;
    }
    /**
     * 保存会员卡级别对应的卡券id
     * @param cardId
     * @param cardLevel
     * @param entid 
     * @return
     */
    public static boolean saveCardId(String cardId,String cardLevel,String entid){
        // Stays false unless the update reports at least one changed row.
        boolean flag = false;
        Database dbc=null;
        String sql=null;
        try{
            dbc=new Database();
            sql ="update cardlevdoc set miccardtype=? where cardlevid=? and entid=?";
            // Zero rows means no card level matched both cardLevel and entid, and the method
            // returns false without an exception.
            int row = DBUtil.update(dbc, sql, new Object[]{cardId,cardLevel,entid});
            System.out.println("更新了"+row+"行");
            if(row>0){
                flag = true;
            }
        }catch(SQLException E){
            try {
                // The rollback runs inside the catch, before the finally block closes the
                // connection.
                dbc.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            E.printStackTrace();
        }finally{
            if(dbc!=null){
                dbc.close();
                dbc=null;
            }
            
        }
        return flag;
    }
}
