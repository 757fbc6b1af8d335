/*
 * Static data-access helpers for contacts, clinics, notices, doctor registration, member
 * statistics, prescriptions and user verification fields. Each method that opens its own Database
 * runs its SQL through DBUtil or a QueryRunner on that connection and closes it in finally. No
 * connection or transaction crosses method boundaries, so a nested call such as updateWxinfoDoc
 * inside saveTkContact commits on its own connection. Write methods that group statements call
 * beginTrans, commit on success and roll back on SQLException. Failures reach callers only through
 * return values: a status code or string, null, an empty collection, or nothing for void methods,
 * usually after the stack trace is printed.
 */
package ystr.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import ystr.bean.Chufang;
import ystr.bean.MemberInfo;
import ystr.bean.Yiguan;

/**
 * Has no fields; all methods are static, and the only shared resource is the database reached
 * through Database.
 */
public class DMLUtil {
	
	/**
	 * Looks up the contactdoc contactid by mobile number alone; if the Database constructor or the
	 * query throws SQLException, the initial empty string is returned.
	 */
	public static String findContact(String contact,String mobile) {
		Database dbc = null;
		String contactid = "";
		try {
			dbc = new Database();
			String sql = "select contactid from contactdoc where mobile = ?";
			contactid = DBUtil.queryOne(dbc, sql, String.class, new Object[]{mobile});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
            if (dbc != null) {
                dbc.close();
            }
        }
		return contactid;
	}
	
	//根据指定的联系人id保存到db
	public static int saveNewContact(String contactid,String contact,String logogram,String idCard,String mobile,String birthday,String gender,String openid,String entid,String orgid,String createtime) {
		// Returns 0 after both contact rows (and, when needed, a wxinfodoc link) are committed, 2
		// when the mobile already belongs to a contact, and 1 when a SQLException rolls the
		// transaction back.
		Database dbc = null;
		int flag = 0;
		try {
			dbc = new Database();
			// Starting the transaction before the mobile lookup keeps the duplicate check and the
			// inserts in one transaction on one connection.
			dbc.beginTrans();
			String sql1 = "select contactid from contactdoc where mobile = ?";
			String mobilePhone = DBUtil.queryOne(dbc, sql1, String.class, new Object[]{mobile});
			// A non-empty contactid for this mobile ends the method with code 2; the commit only
			// ends the transaction because nothing was written yet, and finally still closes the
			// connection.
			if (mobilePhone!=null && !"".equals(mobilePhone)) {
				dbc.commit();
				return 2;//手机注册过了
			}
			// createrinfo is built as "o=" plus orgid, followed by fixed d= and u= parts, the same
			// layout saveTkContact uses.
			String createrInfo = new StringBuilder().append("o=").append(orgid).append(",d=").append("00000000000").append(",u=").append("00000000000").toString();
			String sql = "insert into contactdoc (islsgk,createrinfo,contactid,entid,contactcode,contact,logogram,idcard,mobile,birthday,gender,createtime,sources) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String sql2 = "insert into contactphone (contactid,entid,mobile,homeconid,xulh) values(?,?,?,?,?)";
			// contactid is written both as contactid and as contactcode, and islsgk is fixed to
			// "Y"; the 13 values follow the column list order exactly.
			DBUtil.update(dbc, sql, new Object[] {"Y",createrInfo,contactid,entid,contactid,contact,logogram,idCard,mobile,birthday,gender,createtime,"微信拓客"});
			// The first contactphone row for this contact gets xulh 1.
			DBUtil.update(dbc, sql2, new Object[] {contactid,entid,mobile,"00000000000",1});
			String sql3 = "select openid from wxinfodoc where contactid = ?";
			String wxid = DBUtil.queryOne(dbc, sql3, String.class, new Object[] {contactid});
			// A wxinfodoc link is added only if this contactid has none yet; the insert has no
			// column list, so openid, contactid and the current time formatted yyyy-MM-dd HH:mm:ss
			// must match the table's column order.
			if (wxid == null || "".equals(wxid)) {
				DBUtil.update(dbc, "insert into wxinfodoc values(?,?,?)", new Object[] {openid,contactid,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
			}
			dbc.commit();
		} catch (SQLException e) {
			// Code 1 is set before rollback, so it is returned even if rollback itself throws.
			flag = 1;//失败
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
            if (dbc != null) {
                dbc.close();
            }
        }
		return flag;
	}
	
	//保存推客数据
	public static String saveTkContact(String byqrOpenid,String yqrOpenid,String contactid,String name,String zym,String mobile,String birth,String sex,String createtime,String entid,String orgid) {
		// Returns "success", "yjyq" when the mobile already exists in contactphone, "noyqr" when
		// yqrOpenid has no contactid in wxinfodoc, or "fail" on SQLException.
		Database dbc = null;
		String flag = "success";
		// No beginTrans is called here, so the two inserts and the later wxinfodoc update are not
		// grouped into one transaction by this method.
		try {
			dbc = new Database();
			String sql1 = "select contactid from wxinfodoc where openid = ?";
			// The inviter's contactid found through yqrOpenid is later stored as the new contact's
			// introdid.
			String id = DBUtil.queryOne(dbc, sql1, String.class,new Object[] {yqrOpenid});
			if (id != null && !"".equals(id)) {
				// The duplicate check uses contactphone rather than contactdoc, so a mobile counts
				// as taken once any phone row holds it.
				String sql2 = "select contactid from contactphone where mobile = ?";
				String phone = DBUtil.queryOne(dbc, sql2, String.class,new Object[] {mobile});
				if (phone != null && !"".equals(phone)) {
					//已经拓客了
					flag = "yjyq";
				}else {
					String createrInfo = new StringBuilder().append("o=").append(orgid).append(",d=").append("00000000000").append(",u=").append("00000000000").toString();
					String sql3 = "insert into contactdoc (createrInfo,entid,islsgk,contactid,contactcode,contact,logogram,mobile,birthday,gender,introdid,sources,createtime) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
					String sql4 = "insert into contactphone (contactid,entid,mobile,homeconid,xulh) values(?,?,?,?,?)";
					// Values follow the column list: createrInfo, entid, "Y" for islsgk, contactid
					// twice (contactid and contactcode), name, zym as logogram, mobile, birth,
					// sex, the inviter id, a fixed source label and createtime.
					DBUtil.update(dbc, sql3, new Object[] {createrInfo,entid,"Y",contactid,contactid,name,zym,mobile,birth,sex,id,"微信拓客",createtime});
					DBUtil.update(dbc, sql4, new Object[] {contactid,entid,mobile,"00000000000",1});
					// updateWxinfoDoc opens and commits its own connection; it links byqrOpenid to
					// the new contactid unless that contactid already has a wxinfodoc row, and its
					// status code does not change flag.
					updateWxinfoDoc(byqrOpenid, contactid);
				}
			}else {
				//邀请人有误
				flag = "noyqr";
			}
		}catch (SQLException e) {
			//失败
			flag = "fail";
			e.printStackTrace();
		}finally {
            if (dbc != null) {
                dbc.close();
            }
        }
		return flag;
	}
	
	//查询机构
	public static JSONArray queryOrg(String orgid) {
		// Filters on isclinic='Y' as well as orgid; on SQLException the empty JSONArray created
		// here is returned.
		Database dbc = null;
		String sql = "";
	    JSONArray result = new JSONArray();
		try {
			dbc = new Database();
			sql = "select orgid,entid,orgname,address,orgcode,ing,lat,telephone,attachid from orgdoc "
	                 + "where isclinic='Y' and orgid = ?";
	        result = DBUtil.queryJSONArray(dbc, sql, new Object[] {orgid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
	        if (dbc != null) {
	            dbc.close();
	        }
	    }
	    return result;
	}
	
	//查询所有店铺
	public static JSONArray queryShop() {
		// Same columns and clinic filter as queryOrg, without the orgid condition; on SQLException
		// the empty JSONArray is returned.
		Database dbc = null;
		String sql = "";
	    JSONArray result = new JSONArray();
		try {
			dbc = new Database();
			sql = "select orgid,entid,orgname,address,orgcode,ing,lat,telephone,attachid from orgdoc "
	                 + "where isclinic='Y'";
	        result = DBUtil.queryJSONArray(dbc, sql, new Object[] {});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
	        if (dbc != null) {
	            dbc.close();
	        }
	    }
	    return result;
	}
	
	//查询所有公告
	public static List<Map<String, Object>> findNotice() {
		Database dbc = null;
		String sql = "";
		List<Map<String, Object>> query = null;
		try {
			QueryRunner queryRunner = new QueryRunner();
			dbc = new Database();
			// The current time in yyyy-MM-dd HH:mm:ss is placed into the SQL as a string literal
			// and compared with stoptime, so only active notices whose stoptime is later than now
			// are listed; text comparison orders correctly when stoptime uses the same zero-padded
			// layout.
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date());
			sql = new StringBuilder().append("select noticeid,noticetitle,")
					.append("issuetime,stoptime,b.username ")
					.append("from SysNotice a ")
					.append("join userdoc b on a.userid = b.userid ")
					.append("where a.beactive = 'Y' ")
					.append("and '").append(now).append("' < stoptime").toString();
			// MapListHandler turns each row into a Map keyed by column label; query stays null if
			// anything throws.
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
            if (dbc != null) {
                dbc.close();
            }
        }
		return query;
	}
	
	//查询公告内容
	public static JSONObject findNoticeContent(String noticeId) {
		// Returns one notice with its author name, body and attachment ids; the inner join on
		// userdoc means a notice whose userid has no user row is not found, and SQLException
		// leaves the result null.
		Database dbc = null;
		String sql = "";
		JSONObject result = null;
		try {
			dbc = new Database();
			sql = "select noticeid,noticetitle,issuetime,stoptime,"
					+ "b.username,a.attachid,a.noticecont,a.coverid from SysNotice a "
					+ "join userdoc b on a.userid = b.userid where a.noticeid=?";
			result = DBUtil.queryJSONObject(dbc, sql, new Object[] {noticeId});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {// 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	//根据医生接诊的id 排诊的id，以及选择的预约时间查询医生信息
	public static List<Map> findGhDoc(String staffid,String DocSchId,String xulh) {
		// Returns null on SQLException; otherwise the rows from DBUtil.queryList are mapped into
		// raw Maps.
		Database dbc = null;
		List<Map> result = null;
		try {
			dbc = new Database();
			// Joins staff, schedule detail and doctor fee on staffid plus entid; week is the
			// day-name abbreviation of dates via to_char with 'DY', worktype 1, 2 or 3 becomes a
			// label while any other value gives null, and the raw worktype is selected again after
			// it.
			String sql ="SELECT a.staffid,b.staffname,a.orgid,a.deptid,a.entid,c.DocSchId,c.xulh,c.dates," + 
					"to_char(to_date(dates,'yyyy-MM-dd'),'DY') as week," + 
					"d.regfee,case when worktype =1 then '上午' when worktype =2 then '中午' when worktype =3 then '晚上' end as worktype," + 
					"worktype FROM UserOrg a join StaffDoc b on a.staffid=b.staffid and a.entid=b.entid " + 
					" join DoctorSchDt c on a.staffid=c.staffid and a.entid=c.entid join DoctorInfo d on a.staffid=d.staffid and a.entid=d.entid " + 
					" where a.staffid=? and c.DocSchId=? and xulh=?";
			result = DBUtil.queryList(dbc, sql, Map.class, new Object[] {staffid,DocSchId,xulh});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
	            dbc.close();
	        }
		}
		return result;
	}
	
	//生成最新的挂号流水号
	public static int findMaxBillno() {
		// Hands out the next registration number from the SysCode row with PREFIX 'F': the value
		// read is returned and recnum+1 is stored, e.g. recnum 41 returns 41 and leaves 42.
		Database dbc = null;
		int billno = 0;
		try {
			dbc = new Database();
			dbc.beginTrans();
			// for update locks the counter row until commit, so concurrent callers wait instead of
			// reading the same value.
			String sql = "SELECT recnum FROM SysCode where PREFIX='F' for update";
			billno = DBUtil.queryOne(dbc, sql, Integer.class, new Object[] {});
			sql = "update SysCode set recnum =? where PREFIX='F'";
			DBUtil.update(dbc, sql, new Object[] {billno+1});
			dbc.commit();
		} catch (SQLException e) {
			// Rollback undoes the increment written in this transaction.
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return billno;
	}
	
	//生成最新的订号号
	public static int findMaxBillsn() {
		// Same read-then-increment counter as findMaxBillno, kept in BillCode under a fixed
		// ruleid; returns the value before the increment, e.g. 7 returns 7 and stores 8.
		Database dbc = null;
		int billsn = 0;
		try {
			dbc = new Database();
			dbc.beginTrans();
			String sql = "SELECT recnum FROM BillCode where ruleid='5x80rrxrb24q2ktt'";
			billsn = DBUtil.queryOne(dbc, sql, Integer.class, new Object[] {});
			sql = "update BillCode set recnum =? where ruleid='5x80rrxrb24q2ktt'";
			DBUtil.update(dbc, sql, new Object[] {billsn+1});
			dbc.commit();
		} catch (SQLException e) {
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return billsn;
	}
	
	//根据排班id和班次查询叫号的序号以及诊号
	public static JSONObject findXulhById(String docSchid,String worktype) {
		// Returns xulh and doorno for one schedule and work shift, or null on SQLException.
		Database dbc = null;
		JSONObject result = null;
		try {
			dbc = new Database();
			String sql = "select xulh,doorno from DoctorSchDt where docSchid = ? and worktype = ?";
			result = DBUtil.queryJSONObject(dbc, sql, new Object[] {docSchid,worktype});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
	            dbc.close();
	        }
		}
		return result;
	}
	
	//通过姓名  和 电话  查询contactid
	public static String findContactByName(String username,String phone) {
		// Both the contact name and the mobile must match; on SQLException the initial empty
		// string is returned.
		Database dbc = null;
		String contactid = "";
		try {
			dbc = new Database();
			String sql = "select contactid from contactdoc where contact = ? and mobile = ?";
			contactid = DBUtil.queryOne(dbc, sql, String.class, new Object[] {username,phone});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
	            dbc.close();
	        }
		}
		return contactid;
	}
	
	//根据openid查询信息
	public static JSONObject findInfoByOpenid(String openid) {
		// contactdoc is joined to wxinfodoc on contactid, so only contacts linked to this openid
		// are found; the empty JSONObject is replaced by DBUtil's result.
		Database dbc = null;
		JSONObject info = new JSONObject();
		try {
			dbc = new Database();
			String sql = "select a.contactid,contact,gender,birthday,mobile,idcard from contactdoc a,wxinfodoc b where a.contactid = b.contactid and b.openid = ?";
			info = DBUtil.queryJSONObject(dbc, sql, new Object[] {openid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
	            dbc.close();
	        }
		}
		return info;
	}
	
	//根据指定的会员信息进行挂号
	public static void updateTreatReg(int billNo,String entid,String orgid,String deptid,String staffid,
			String type,double regfee,String newDates,String newTime,String docSchid,String username,String phone,String worktype,String age,String card,String sex,String openid) {
		// Writes one TreatReg row in its own transaction; the contact lookup below runs on a
		// separate connection through findContactByName.
		Database dbc = null;
		try {
			JSONObject result = findXulhById(docSchid,worktype);
			// The visit-type labels become the codes P, R and A stored in RegTreCat; any other
			// value is stored unchanged.
			if ("初诊".equals(type)) {
					type = "P";
				}else if ("复诊".equals(type)) {
					type = "R";
				}else if ("待咨询".equals(type)) {
					type = "A";
				}
			dbc = new Database();
			dbc.beginTrans();
			//生成当天挂号流水号
			Date date = new Date();
			// dates and time format the same Date object, so dates, sysdates and ontime all
			// describe the moment of this call.
			SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat mss = new SimpleDateFormat("mmssSSS");
			SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
			// Myutil.findMaxBillCode receives staffid and the same Date used for the timestamps.
			String billCode = Myutil.findMaxBillCode(staffid,date);
			//根据姓名和电话查询联系人id
			String contactid = findContactByName(username, phone);
			String sql="insert into TreatReg (billno,entid,billcode,ruleid,dates,ontime,sysdates,contactid,"
					+ "homeconid,treatorgid,treatdeptid,treatdate,treattime,treatdoctid,treatmode,treatstaffid,"
					+ "caozy,deptid,orgid,summaries,docschid,RegTreCat,RegFee) values "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// 23 values in column order: ruleid is fixed, treatdate and treattime come from
			// newDates and newTime, staffid fills treatdoctid and treatstaffid, treatmode is "W",
			// deptid and orgid fill both the treat and owner columns, and summaries gets a fixed
			// label.
			DBUtil.update(dbc, sql, new Object[] {billNo,entid,billCode,"3ty7djco85ih1u18",dates.format(date),time.format(date),
					dates.format(date),contactid,"00000000000",orgid,deptid,newDates,newTime,staffid,"W",
					staffid,"00000000000",deptid,orgid,"医馆挂号单",docSchid,type,regfee});
			dbc.commit();
		} catch (SQLException e) {
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
			if (dbc != null) {
	            dbc.close();
	        }
		}
	}
	
	//保存成功后更新排班表
	public static void updateSch(String docSchId,String xulh) {
		// Decrements WebRegVNum by one for a schedule slot in its own transaction; rtrim is
		// applied to the bound docSchId, so trailing spaces in the argument do not stop the match.
		Database dbc = null;
		try {
			dbc = new Database();
			dbc.beginTrans();
			String sql="update DoctorSchDt set WebRegVNum=WebRegVNum-1 where DocSchId=rtrim(?) and xulh=?";
			DBUtil.update(dbc, sql, new Object[] {docSchId,xulh});
			dbc.commit();
		} catch (SQLException e) {
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
			if (dbc != null) {
	            dbc.close();
	        }
		}
        
	}
	
	//根据billno查询挂号信息
	public static Map<String, Object> findDocByBillNo(int billno){
		// MapHandler returns only the first row as a Map, or null when billno matches nothing;
		// query also stays null when the query throws.
		Database dbc = null;
		Map<String, Object> query = null;
		try {
			dbc = new Database();
			QueryRunner queryRunner = new QueryRunner();
			// Inner joins on StaffDoc, DoctorInfo and contactdoc drop the registration if any of
			// them is missing, while orgdoc and deptdoc are left joins that leave orgname and
			// department null; RegTreCat P and R become labels and any other code gives a null
			// type.
			String sql = "SELECT a.docschid,rfbillsn,a.iswait,a.istreat,a.isvisit,g.contact,g.idcard,a.treatdate," + 
					"a.treattime,a.TreatDoctId as staffid,a.dates,a.OnTime as time,a.RegFee,a.IsCancel,a.BillNo," + 
					"b.staffname,a.TreatDoctId as orgid,case when a.RegTreCat='P' then '初诊' when a.RegTreCat='R'" + 
					" then '复诊' end as type,a.TreatDeptId as deptid,a.entid,e.orgname,f.department " + 
					"FROM TreatReg a join StaffDoc b on a.TreatDoctId=b.staffid and a.entid=b.entid  " + 
					" join DoctorInfo d on a.TreatDoctId=d.staffid and a.entid=d.entid " + 
					" left join orgdoc e on a.TreatOrgId=e.orgid and a.entid=e.entid " + 
					" left join deptdoc f on a.TreatDeptId=f.deptid and a.entid=f.entid" + 
					" join contactdoc g on g.contactid = a.contactid where billno = ?";
			query = queryRunner.query(dbc.getConnection(), sql, new MapHandler(), new Object[] {billno});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return query;
	}
	
	//判断是否取消预约,修改预约状态（只取消该openid的预约）
	public static void updateOrderStatus(String billNo,String docschid,String xulh,String openid) {
		Database dbc = null;
		try {
			dbc = new Database();
			// The iscancel read happens outside the transaction; only an exact "Y" returns early,
			// so a missing bill or any other value falls through to the update.
			String sql = "select iscancel from treatreg where billno = ?";
			String isCancel = DBUtil.queryOne(dbc, sql, String.class, new Object[] {billNo});
			if ("Y".equals(isCancel)) {//已取消的预约不能再取消
				return;
			}
			dbc.beginTrans();
			//修改预约状态
			String sql1 = "update treatreg set iscancel = 'Y' where billno = ? and contactid in (select contactid from wxinfodoc where openid = ?)";
			//修改订号数
			String sql2 = "update DoctorSchDt set webreglnum=webreglnum+1 where DocSchId=? and xulh=?";
			// The slot count is restored only when the cancel update changed a row, meaning billNo
			// exists and its contact is linked to openid; both updates then commit together, and a
			// mismatched openid commits no change.
			if (DBUtil.update(dbc, sql1, new Object[] {billNo,openid}) > 0) {
				DBUtil.update(dbc, sql2, new Object[] {docschid,xulh});
			}
			dbc.commit();
		} catch (SQLException e) {
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
	
	//新增联系人信息
	public static void updateContactDoc(String contactid,String entid,String contact,String mobile,String idcard,String birthday,String gender) {
		// Inserts a new contactdoc row with beactive and isvalid set to 'Y' rather than updating
		// one; a duplicate key or any other SQLException rolls back and is only printed.
		Database dbc = null;
		try {
			dbc = new Database();
			dbc.beginTrans();
			String sql = "insert into contactdoc (contactid,entid,contact,mobile,idcard,birthday,gender,beactive,isvalid) values(?,?,?,?,?,?,?,'Y','Y')";
			DBUtil.update(dbc, sql, new Object[] {contactid,entid,contact,mobile,idcard,birthday,gender});
			dbc.commit();
		} catch (SQLException e) {
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
            if (dbc != null) {
                dbc.close();
            }
        }
	}
	
	//更新微信用户信息表
	public static int updateWxinfoDoc(String openid,String contactid) {
		// Returns 0 after inserting a link, 3 when the contactid already has any wxinfodoc row
		// whatever its openid, and 1 on SQLException.
		Database dbc = null;
		int flag = 0;
		try {
			dbc = new Database();
			dbc.beginTrans();
			//查询已存在数据
			String sql1 = "select openid from wxinfodoc where contactid = ?";
			String id = DBUtil.queryOne(dbc, sql1, String.class, new Object[] {contactid});
			// The existence check is by contactid, so one openid can still be linked to several
			// contacts through separate calls.
			if (id != null && !"".equals(id)) {
				dbc.commit();
				flag = 3;//这个人已经存储过了
				return flag;
			}
			// Column-less insert: openid, contactid and the current time must match the table's
			// column order.
			String sql = "insert into wxinfodoc values(?,?,?)";
			DBUtil.update(dbc, sql, new Object[] {openid,contactid,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
			dbc.commit();
		} catch (SQLException e) {
			flag = 1;//失败
			try {
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally {
            if (dbc != null) {
                dbc.close();
            }
        }
		return flag;
	}
	
	//根据userid查询contactid
	public static String findContactidByStaffid(String userid,String entid,String staffid) {
		// Resolves the contact linked to a staff user by joining staffdoc, userdoc and contactdoc
		// on userid and staffid; null on SQLException.
		Database dbc = null;
		String result = null;
		try {
			dbc = new Database();
			String sql = "select c.contactid from staffdoc a join userdoc b on a.userid=b.userid   "
					+"join contactdoc c on b.contactid=c.contactid "
					+ " where a.userid = ? and a.staffid = ?";
			result = DBUtil.queryOne(dbc, sql, String.class, new Object[] {userid,staffid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns deptid and orgid from userorg for the given staffid as a JSONObject, or null when
	 * the query throws.
	 */
	public static JSONObject findDeptAndOrg(String staffid) {
		Database dbc = null;
		JSONObject result = null;
		try {
			dbc = new Database();
			String sql = "select deptid,orgid from userorg where staffid = ?";
			result = DBUtil.queryJSONObject(dbc, sql, new Object[] {staffid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	/**
	 * Opens and closes a Database connection and always returns null.
	 */
	public static String saveInfo1(String contact) {
		Database dbc = null;
		try {
			dbc = new Database();
			String s = "insert into contactdoc (contactid,entid,contactcode,contact,logogram,mobile,birthday) values ()";
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
	    }
		return null;
	}
	
	//保存前端填写的联系人信息
	public static String saveInfo1(int billno,String billcode,String dates,String ontime,String sysdates,String caozy,String remark,
			String hj,String contactid,String entid,String contact,String sex,String birth,
			String mobile,String user,String orgid,String deptid,String zjm,String wx,String bzSelect,String ispartman,String staffid) {
		// createrInfo is built before the connection opens as "o=" orgid ",d=" deptid ",u=" caozy;
		// the method returns "success", "mobile" when the number already exists in contactphone,
		// or "fail" after rollback.
		Database dbc = null;
		String createrInfo = new StringBuilder().append("o=").append(orgid).append(",d=").append(deptid).append(",u=").append(caozy).toString();
		String result = "success";
		try {
			dbc = new Database();
			dbc.beginTrans();
			// The duplicate check runs inside the transaction; a hit commits the still-empty
			// transaction and returns "mobile".
			String sql = "select mobile from contactphone where mobile=?";
			String mobilePhone = (String) DBUtil.queryOne(dbc, sql, String.class, new Object[] {mobile});
			if (mobilePhone != null && !"".equals(mobilePhone)) {
				dbc.commit();
				result = "mobile";//手机号已经存在
				return result;
			}
			String sql1 = "insert into contactdoc (hj_ghly,ispartman,createrid,createtime,islsgk,contactid,entid,contact,gender,birthday,mobile,introdid,createrinfo,logogram,sources,disecat,microinfo) values "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String sql2 = "insert into ContactCJ values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String sql3 = "insert into contactphone (contactid,entid,mobile,homeconid,xulh) values(?,?,?,?,?)";
			// createtime joins dates and ontime with a space; introdid takes user, logogram takes
			// zjm, disecat takes bzSelect and microinfo takes wx, while hj_ghly and sources get
			// fixed values.
			DBUtil.update(dbc, sql1, new Object[] {"APP拓客",ispartman,caozy,dates+" "+ontime,"Y",contactid,entid,contact,sex,birth,mobile,user,createrInfo,zjm,"008",bzSelect,wx});
			// ContactCJ is inserted without a column list, so these 15 values must match its
			// column order; saveInfo2 writes the same table the same way.
			DBUtil.update(dbc, sql2, new Object[] {billno,entid,billcode,dates,ontime,sysdates,caozy,contactid,contact,sex,mobile,
					birth,remark,hj,user});
			DBUtil.update(dbc, sql3, new Object[] {contactid,entid,mobile,"00000000000",1});
			//是合伙人时调用存储过程
			if ("Y".equals(ispartman)) {
				// The procedure runs on the same connection before commit, so a SQLException from
				// it rolls back all three inserts; staffid goes into callProc's userid slot and
				// caozy into its staffid slot.
				callProc(dbc,staffid,caozy,mobile,contact,sex,birth,contactid);
			}
			dbc.commit();
		} catch (SQLException e) {
			try {
				// "fail" is set before rollback, so it is returned even if rollback throws.
				result = "fail";
				dbc.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
	    }
		return result;
	}
	
	/**
	 * Runs PF_USERSTAFF through callProc on the caller's connection without committing, so the
	 * caller's transaction decides whether it sticks; a SQLException is printed and not passed on.
	 */
	public static void useProc(Database dbc,String userid,String staffid,String mobile,String contact,
			String gender,String birthday,String contactid) {
		try {
			callProc(dbc,userid,staffid,mobile,contact,gender,birthday,contactid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Prepares the seven-argument PF_USERSTAFF call on dbc's connection, binds the arguments as
	 * strings in positions 1 to 7, executes it and prints execute()'s flag, which JDBC sets true
	 * only when the first result is a result set; SQLException propagates to the caller.
	 */
	private static void callProc(Database dbc,String userid,String staffid,String mobile,String contact,
			String gender,String birthday,String contactid) throws SQLException {
		CallableStatement c = dbc.getConnection().prepareCall("{call PF_USERSTAFF(?,?,?,?,?,?,?)}");
		c.setString(1, userid);
		c.setString(2, staffid);
		c.setString(3, mobile);
		c.setString(4, contact);
		c.setString(5, gender);
		c.setString(6, birthday);
		c.setString(7, contactid);
		boolean result = c.execute();
		System.out.println(result);
	}
	
	/**
	 * Inserts one ContactCJ row with 15 positional values on its own connection without
	 * beginTrans; SQLException is printed and the caller gets no status.
	 */
	public static void saveInfo2(int billno,String entid,String billcode,String dates,String ontime,String sysdates,
			String caozy,String contactid,String contact,String gender,
			String mobile,String birthday,String remark,String kk_hjzx,String introdid) {
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "insert into ContactCJ values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			DBUtil.update(dbc, sql, new Object[] {billno,entid,billcode,dates,ontime,sysdates,caozy,contactid,contact,gender,
					mobile,birthday,remark,kk_hjzx,introdid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
	    }
	}
	
	/**
	 * Prints "CJGK0000101" with its first four characters removed by substring(4), which gives
	 * "0000101".
	 */
	public static void main(String[] args) {
		String str = "CJGK0000101";
		str = str.substring(4);
		System.out.println(str);
	}
	
	/**
	 * Takes max(billcode) from ContactCJ, parses the text from index 11 onward as an int, adds one
	 * and pads it to eight digits with %08d; an empty table gives "00000001", and a billcode whose
	 * tail after index 11 is "00000041" gives "00000042".
	 */
	public static String findMaxAppBillCode() {
		Database dbc = null;
		int code = 0;
		try {
			dbc = new Database();
			//保存之前先查表里最大流水号
			String sql = "select max(billcode) from ContactCJ";
			String billCode = DBUtil.queryOne(dbc, sql, String.class, new Object[] {});
			if (billCode == null || "".equals(billCode)) {
				return "00000001";
			}else{
				code= Integer.valueOf(billCode.substring(11)).intValue()+1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return String.format("%08d", code);
	}
	
	
	//我的会员信息
	public static List<MemberInfo> findMyMembers(String userid) {
		// Returns an empty list when the user has no linked contact or the query throws; otherwise
		// it returns MemberInfo rows built by DBUtil.queryList.
		Database dbc = null;
		List<MemberInfo> result = new ArrayList<MemberInfo>();
		try {
			dbc = new Database();
			// Resolves the staff user's own contactid, which the main query matches against
			// introdid.
			String sql1 = "select c.contactid from staffdoc a join userdoc b on a.userid=b.userid " + 
					" join contactdoc c on b.contactid=c.contactid "
					+ " where a.userid = ?";
			String contactid = DBUtil.queryOne(dbc, sql1, String.class, new Object[] {userid});
			if (contactid != null && !"".equals(contactid)) {
				// The first branch lists contacts introduced by this contact, with a fixed
				// homeconid; the second lists contacthome members of those contacts, and its where
				// on c.introdid keeps only members whose parent contact matched, so that left join
				// acts like an inner join.
				String sql = "select * from ("
						+ "  select b.mobile,b.contactid,'00000000000' as homeconid,b.contact, "
						+ " floor(MONTHS_BETWEEN(sysdate,to_date(nvl(b.birthday,'1992-07-14'),'yyyy-MM-dd'))/12) as birthday, "
						+ " b.gender,b.logogram, "
						+ " case when (select 1 from  ConsRetLog where contactid=b.contactid and rownum<2) is null "
						+ " then '未回访' else '已回访' end as yhf, "
						+ " case when (select 1 from  TreatReg where contactid=b.contactid and rownum<2) is null "
						+ " then '未挂号' else '已挂号' end as ygh, "
						+ " (select count(*)  from  retbillmt where contactid=b.contactid) "
						+ " as yxf, "
						+ " (select sum(paidinamt)  from  retbillmt where contactid=b.contactid) "
						+ " as xfje, "
						+ " case when (select 1 from  ConsRetLog where contactid=b.contactid and rownum<2) is not null "
						+ " or (select 1 from  TreatReg where contactid=b.contactid and rownum<2) is not null "
						+ " or (select count(*)  from  retbillmt where contactid=b.contactid)<>0 then '＊' "
						+ " else '' end as bs "
						+ " from contactdoc b "
						+ " where b.introdid = ? "
						+ " union all "
						+ " select b.mobile,b.contactid,b.homeconid,b.contact, "
						+ " floor(MONTHS_BETWEEN(sysdate,to_date(nvl(b.birthday,'1992-07-14'),'yyyy-MM-dd'))/12) as birthday, "
						+ " b.gender,b.logogram, "
						+ " case when (select 1 from  ConsRetLog where contactid=b.homeconid and rownum<2) is null "
						+ " then '未回访' else '已回访' end as yhf, "
						+ " case when (select 1 from  TreatReg where contactid=b.homeconid and rownum<2) is null "
						+ " then '未挂号' else '已挂号' end as ygh, "
						+ " (select count(*)  from  retbillmt where contactid=b.homeconid) "
						+ " as yxf, "
						+ " (select sum(paidinamt)  from  retbillmt where contactid=b.homeconid) "
						+ " as xfje, "
						+ " case when (select 1 from  ConsRetLog where contactid=b.homeconid and rownum<2) is not null "
						+ " or (select 1 from  TreatReg where contactid=b.homeconid and rownum<2) is not null "
						+ " or (select count(*)  from  retbillmt where contactid=b.homeconid)<>0 then '＊' "
						+ " else '' end as bs "
						+ " from contacthome b "
						+ " left join contactdoc c on b.contactid=c.contactid and b.entid=c.entid "
						+ " where c.introdid = ?) a "
						+ " order by a.contactid,case when a.homeconid = '00000000000' then 0 else 1 end,contact ";
				// Age is floor(MONTHS_BETWEEN(sysdate, birthday)/12), e.g. 365 months gives 30;
				// yhf and ygh show whether any ConsRetLog or TreatReg row exists, yxf counts
				// retbillmt rows, xfje sums paidinamt (null when none), bs is '＊' when any of
				// these exist, and rows sort by contactid with the contact's own row first, then
				// by name.
				result = DBUtil.queryList(dbc, sql, MemberInfo.class, new Object[] {contactid,contactid});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
	    }
		return result;
	}
	
	//我的会员详情信息
	public static JSONArray findMyMemberInfo(String contactid,String homeconid) {
		// Builds one summary row for a contact and household member: lsAmt totals paidinamt
		// rounded to 2 decimals, and hflog, ghlog and zllog each keep only the newest ConsRetLog,
		// TreatReg or TreatLog entry, because rownum < 2 is applied after the inner ORDER BY
		// dates, ontime DESC.
		Database dbc = null;
		JSONArray result = new JSONArray();
		try {
			dbc = new Database();
			String sql ="with "
					+ " lsAmt as ( "
					+ " SELECT round(SUM(paidinamt),2) as xfje "
					+ " FROM retbillmt "
					+ " WHERE contactid = ? and homeconid = ? "
					+ " ), "
					+ " hflog as ( "
					+ " select a.* from ( "
					+ " SELECT a.dates as hfdates,a.ontime as hfontime,b.staffname as hfbane,a.retmemo as retmemo "
					+ " FROM ConsRetLog a "
					+ " JOIN staffdoc b	ON a.caozy = b.staffid AND a.entid = b.entid "
					+ " WHERE a.contactid = ? and a.homeconid = ? "
					+ " ORDER BY a.dates DESC, a.ontime DESC "
					+ " ) a "
					+ " where rownum < 2 "
					+ " ), "
					+ " ghlog as ( "
					+ " select a.* from ( "
					+ " SELECT a.dates as ghdates,a.ontime as ghontime,b.staffname as ghrname "
					+ " FROM TreatReg a "
					+ " JOIN staffdoc b	ON a.caozy = b.staffid AND a.entid = b.entid "
					+ " WHERE a.contactid = ? and a.homeconid = ? "
					+ " ORDER BY a.dates DESC, a.ontime DESC "
					+ " ) a "
					+ " where rownum < 2 "
					+ " ), "
					+ " zllog as ( "
					+ " select a.* from ( "
					+ " SELECT a.dates as zldates,a.ontime as zlontime,b.staffname as doctor,c.staffname AS yzname "
					+ " FROM TreatLog a "
					+ " JOIN staffdoc b	ON a.caozy = b.staffid AND a.entid = b.entid "
					+ " JOIN staffdoc c	ON a.treatassid = c.staffid	AND a.entid = c.entid "
					+ " WHERE a.contactid = ? and a.homeconid = ? "
					+ " ORDER BY a.dates DESC, a.ontime DESC "
					+ " ) a "
					+ " where rownum < 2 "
					+ " ) "
					+ " select b.*,c.*,d.*,e.* "
					+ " from dual a "
					+ " left join lsAmt b on 1 = 1 "
					+ " left join hflog c on 1 = 1 "
					+ " left join ghlog d on 1 = 1 "
					+ " left join zllog e on 1 = 1 "
					+ " where (b.xfje > 0 or c.hfdates is not null or d.ghdates is not null or e.zldates is not null) ";
			// dual joined on 1 = 1 yields at most one row, and the where clause drops it when
			// there is no spending and no log, giving an empty array; the eight binds repeat
			// contactid, homeconid for the four subqueries in order. SQLException also leaves the
			// empty JSONArray.
			result = DBUtil.queryJSONArray(dbc, sql, new Object[] {contactid,homeconid,contactid,homeconid,
					contactid,homeconid,contactid,homeconid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	//根据关键字查询会员
	public static List<MemberInfo> findMyMembersByKey(String keyWords,String userid) {
		// The resolved contactid is not checked here as it is in findMyMembers; if it is null,
		// introdid = null matches no rows in SQL. SQLException returns null instead of a list.
		Database dbc = null;
		List<MemberInfo> result = null;
		try {
			dbc = new Database();
			String sql1 = "select c.contactid from staffdoc a join userdoc b on a.userid=b.userid " + 
					" join contactdoc c on b.contactid=c.contactid "
					+ " where a.userid = ?";
			String contactid = DBUtil.queryOne(dbc, sql1, String.class, new Object[] {userid});
			// keyWords is wrapped in % for LIKE on contact and logogram but compared exactly with
			// mobile, e.g. "13" matches names containing "13" yet only a mobile equal to "13".
			String likeKey = "%"+keyWords+"%";
			String sql = "select * from ("
					+ "  select b.mobile,b.contactid,'00000000000' as homeconid,b.contact, "
					+ " floor(MONTHS_BETWEEN(sysdate,to_date(nvl(b.birthday,'1992-07-14'),'yyyy-MM-dd'))/12) as birthday, "
					+ " b.gender,b.logogram, "
					+ " case when (select 1 from  ConsRetLog where contactid=b.contactid and rownum<2) is null "
					+ " then '未回访' else '已回访' end as yhf, "
					+ " case when (select 1 from  TreatReg where contactid=b.contactid and rownum<2) is null "
					+ " then '未挂号' else '已挂号' end as ygh, "
					+ " (select count(*)  from  retbillmt where contactid=b.contactid) "
					+ " as yxf, "
					+ " (select sum(paidinamt)  from  retbillmt where contactid=b.contactid) "
					+ " as xfje, "
					+ " case when (select 1 from  ConsRetLog where contactid=b.contactid and rownum<2) is not null "
					+ " or (select 1 from  TreatReg where contactid=b.contactid and rownum<2) is not null "
					+ " or (select count(*)  from  retbillmt where contactid=b.contactid)<>0 then '＊' "
					+ " else '' end as bs "
					+ " from contactdoc b "
					+ " where b.introdid = ? and ( b.contact like ? or b.mobile = ? or b.logogram like ?)"
					+ " union all "
					+ " select b.mobile,b.contactid,b.homeconid,b.contact, "
					+ " floor(MONTHS_BETWEEN(sysdate,to_date(nvl(b.birthday,'1992-07-14'),'yyyy-MM-dd'))/12) as birthday, "
					+ " b.gender,b.logogram, "
					+ " case when (select 1 from  ConsRetLog where contactid=b.homeconid and rownum<2) is null "
					+ " then '未回访' else '已回访' end as yhf, "
					+ " case when (select 1 from  TreatReg where contactid=b.homeconid and rownum<2) is null "
					+ " then '未挂号' else '已挂号' end as ygh, "
					+ " (select count(*)  from  retbillmt where contactid=b.homeconid) "
					+ " as yxf, "
					+ " (select sum(paidinamt)  from  retbillmt where contactid=b.homeconid) "
					+ " as xfje, "
					+ " case when (select 1 from  ConsRetLog where contactid=b.homeconid and rownum<2) is not null "
					+ " or (select 1 from  TreatReg where contactid=b.homeconid and rownum<2) is not null "
					+ " or (select count(*)  from  retbillmt where contactid=b.homeconid)<>0 then '＊' "
					+ " else '' end as bs "
					+ " from contacthome b "
					+ " left join contactdoc c on b.contactid=c.contactid and b.entid=c.entid "
					+ " where c.introdid = ? and ( b.contact like ? or b.mobile = ? or b.logogram like ?)"
					+ " ) a "
					+ " order by a.contactid,case when a.homeconid = '00000000000' then 0 else 1 end,contact ";
			// The bind order in each branch is contactid, likeKey, keyWords, likeKey, repeated
			// once for the contacthome branch.
			result = DBUtil.queryList(dbc, sql, MemberInfo.class, new Object[] {contactid,likeKey,keyWords,likeKey,
					contactid,likeKey,keyWords,likeKey});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally { // 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	//查询处方类型
	public static List<Chufang> findChufanglx() {
		// Reads the PresCat dictionary entries and appends a 'W' row through union all, cast to
		// nvarchar2 so both branches share column types; findCalsalorHz treats 'W' as no category
		// filter.
		Database dbc = null;
		List<Chufang> list = new ArrayList<Chufang>();
		try {
			dbc = new Database();
			String sql = "select dictvalue,dictlist from DictDoc where fdname = 'PresCat' "
					+ "union all select cast('W'as nvarchar2(30)) dictvalue,cast('全部处方'as nvarchar2(64))dictlist from dual";
			list = DBUtil.queryList(dbc, sql, Chufang.class, new Object[] {});
		} catch (Exception e) {
			// Any Exception returns the list as it stands without printing anything; finally still
			// closes the connection.
			return list;
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return list;
	}
	
	//查询医馆
	public static List<Yiguan> findYiguan() {
		// Returns orgid and orgname for orgs flagged isclinic='Y', or null on SQLException.
		Database dbc = null;
		List<Yiguan> list = null;
		try {
			dbc = new Database();
			String sql = "select orgid,orgname from orgdoc where isclinic = 'Y'";
			list = DBUtil.queryList(dbc, sql, Yiguan.class, new Object[] {});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return list;
	}
	
	//查询处方汇总
	public static JSONArray findCalsalorHz(String start,String end,String presCat,String orgname,String entid,String orgid) {
		// Returns prescription headers for entid with billstate 1 and dates between start and end
		// inclusive, ordered by date, time, billcode and ruleid; on SQLException the empty
		// JSONArray is returned.
		Database dbc = null;
		JSONArray list = new JSONArray();
		try {
			dbc = new Database();
			// The inner join on PresDt repeats each header once per detail line and distinct folds
			// these back into one row; zfy adds taxamount and mailfee, and wlf is 'Y' when
			// contactid is null.
			String sql = "SELECT distinct a.billno,a.entid,a.billcode,a.ruleid,a.kk_mfty,a.dates,a.ontime,a.contactid,a.contact,a.homeconid,b.contact as homeconname,a.gender,a.hospital," + 
					"a.treatpname,a.treatpmemo ,a.treatdeptid,j.department as treatdept,a.openphy,a.treatdoctid,n.staffname as treatdoctor " + 
					",a.doses,a.rfbillno,a.rfbillcode,a.auditphy,a.audittime,a.PresCat " + 
					",a.treatassid,i.staffname as treatassname,a.workers,g.staffname as workersname " + 
					",a.swaptime,a.isphawork,a.phaworkers,h.staffname as phaworkersname,a.phaworktime " + 
					",a.istomail,a.sendmanid,k.staffname as sendmanname,a.sendmtime,a.mailbusiid " + 
					",a.mailbillno,a.mailby,a.mailtype,a.mailfee,a.amount,a.taxamount,a.tax,(a.taxamount+a.mailfee)as zfy " + 
					",a.idcaattachid,a.idcard,a.address,a.postcode,a.email,a.birthday,a.mobile,a.attachid " + 
					",a.isend,a.isdone,a.caozy,c.staffname as caozyname,a.orgid,d.orgname,a.deptid " + 
					",e.department,a.prescat,a.auditremark,a.rfbillsn,a.remark,a.summaries,a.PresState " + 
					",case when a.contactid is null then 'Y' else 'N' end as wlf,a.kk_mfty " + 
					",a.treatpamt,a.treatpnum,a.treatpprice,a.treatpcur,a.treatptranum,a.TreatPIsdone" + 
					",kk_isbr,kk_mflx " + 
					"from PresMt a " + 
					"left join contacthome b on a.entid = b.entid and a.homeconid = b.homeconid " + 
					"join staffdoc c on a.entid = c.entid and a.caozy = c.staffid " + 
					"join orgdoc d on a.entid = d.entid and a.orgid = d.orgid " + 
					" join deptdoc e on a.entid = e.entid and a.orgid = e.orgid and a.deptid = e.deptid " + 
					"left join staffdoc g on a.entid = g.entid and a.workers = g.staffid " + 
					"left join staffdoc h on a.entid = h.entid and a.phaworkers = h.staffid " + 
					"left join staffdoc i on a.entid = i.entid and a.treatassid = i.staffid " + 
					"left join deptdoc j on a.entid = j.entid and a.treatdeptid = j.deptid " + 
					" left join staffdoc k on a.entid = k.entid and a.sendmanid = k.staffid " + 
					"left join staffdoc n on a.entid = n.entid and a.treatdoctid = n.staffid " + 
					"join PresDt l on a.entid = l.entid and a.billno = l.billno " + 
					"join entdoc m on a.entid = m.entid " + 
					"where a.entid = ? and a.dates between ? and ? and a.billstate = 1 ";
			// "W", the extra entry from findChufanglx, skips the PresCat filter; any other value
			// adds that filter, so the bind list grows from 4 to 5 values.
			if ("W".equals(presCat)) {
				sql+="and a.orgid = ? order by a.dates,a.ontime,a.billcode ,a.ruleid";
				list = DBUtil.queryJSONArray(dbc, sql, new Object[] {entid,start,end,orgid});
			}else {
				sql+="and a.PresCat = ?	and a.orgid = ?order by a.dates,a.ontime,a.billcode ,a.ruleid";
				list = DBUtil.queryJSONArray(dbc, sql, new Object[] {entid,start,end,presCat,orgid});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {// 关闭数据库连接
			if (dbc != null) {
				dbc.close();
			}
		}
		return list;
	}
	
	//查询处方汇总明细
	public static JSONArray findCalsalorMx(String billNo) {
		// Lists the detail lines of one prescription with its header fields and goods data;
		// presname stays null when expbillno has no matching ExpPresMt row.
		Database dbc = null;
		JSONArray list = new JSONArray();
		try {
			dbc = new Database();
			String sql = "select b.billcode,a.billno,a.billsn,a.entid,a.goodsid,c.goodscode,c.goodsname,c.place,c.goodsspec " + 
					",a.unit,a.num,a.remark,b.dates,b.ontime,b.ruleid " + 
					",a.dosesnum,a.doctguide,a.ispreg,a.preslimit,c.manufacturer " + 
					",d.presname,b.PresCat,a.taxamount,a.Doses " + 
					"from PresDt a " + 
					"join PresMt b on a.entid = b.entid and a.billno = b.billno " + 
					"join goodsdoc c on a.entid = c.entid and a.goodsid = c.goodsid " + 
					"left join ExpPresMt d on a.entid = d.entid and a.expbillno = d.billno " + 
					"where a.billno = ?";
			list = DBUtil.queryJSONArray(dbc, sql, new Object[] {billNo});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return list;
	}
	
	
	//判断会员是否已认证
	public static String findIsYz(String userid) {
		// Returns KK_ISYZ for the user; on SQLException the initial empty string is returned.
		Database dbc = null;
		String isYz = "";
		try {
			dbc = new Database();
			String sql = "select KK_ISYZ from USERDOC where userid = ?";
			isYz = DBUtil.queryOne(dbc, sql, String.class, new Object[] {userid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
				dbc = null;
			}
		}
		return isYz;
	}
	
	//修改认证状态
	public static void updateIsYz(String userid) {
		// Sets KK_ISYZ to 'Y' on the user's row without beginTrans; an unknown userid updates no
		// rows.
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update userdoc set KK_ISYZ = 'Y' where userid = ?";
			DBUtil.update(dbc, sql, new Object[] {userid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
				dbc = null;
			}
		}
	}
	
	//保存验证码
	public static void saveYzmAndTime(String userid,String yzm,long time) {
		// Stores the code and its time value in kk_yzm and kk_yztime on the user's row;
		// findYzmAndTime reads the same two columns back.
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update userdoc set kk_yzm = ?,kk_yztime=? where userid = ?";
			DBUtil.update(dbc, sql, new Object[] {yzm,time,userid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
				dbc = null;
			}
		}
	}
	
	//查询验证码和验证码有效时间
	public static JSONObject findYzmAndTime(String userid){
		// Returns kk_yzm and kk_yztime as a JSONObject; on SQLException the empty object created
		// here is returned.
		Database dbc = null;
		JSONObject result = new JSONObject();
		try {
			dbc = new Database();
			String sql = "select kk_yzm,kk_yztime from userdoc where userid = ?";
			result = DBUtil.queryJSONObject(dbc, sql, new Object[] {userid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	
	//根据userid查询手机号
	public static String findMobileByUserId(String userid) {
		// Reads the mobile from userdoc rather than contactdoc; on SQLException the empty string
		// is returned.
		Database dbc = null;
		String mobile = "";
		try {
			dbc = new Database();
			String sql = "select mobile from userdoc where userid = ?";
			mobile = DBUtil.queryOne(dbc, sql, String.class, new Object[] {userid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return mobile;
	}
}
