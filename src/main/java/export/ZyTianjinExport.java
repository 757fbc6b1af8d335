/*
 * Downloads XML files from an FTP server, has one shared parser load each file into database
 * tables, and records every processed file in tj_docList so it is skipped later. The four
 * master-data folders (goods, enterprises, hospitals, suppliers) take only files whose names start
 * with that folder's greatest date prefix, while the three order folders take every file and
 * delete it from the server after logging. downBill and downDoc first read connection settings
 * through getParams, then open a Database, pass it through setDatabase, run the download and close
 * the database. The noclear flag is reset to false before each folder, goes into the parser's
 * input for that folder's first file, and is true for the files after it.
 */
package export;

import com.artery.Configuration;
import com.artery.db.DBUtil;
import com.artery.db.Database;

import galvoNor.XMLExport;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONObject;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

public class ZyTianjinExport {
	
	/**
	 * Local paths are built by plain concatenation (savePath+fname), so this value must end with a
	 * path separator.
	 */
	public String savePath = Configuration.getProperty("tj.savePath", "D:/xml/");
	public String host = Configuration.getProperty("tj.ftp.host", "203.0.113.19");
	public String username = "";
	public String password = "";
	
	/**
	 * One parser instance serves every download and gets its database from setDatabase.
	 */
	SAXParseDocHandler spdh = new SAXParseDocHandler();

	public void downloadGoods(FTPFile file,FTPService ftps,String filename) throws Exception {
		String tbname = "tj_BasMedInfo";
		// Files sharing the greatest prefix all pass, e.g. both _01 and _02 of one date; a name
		// shorter than the prefix throws StringIndexOutOfBoundsException.
		if(!file.getName().substring(0,filename.length()).equals(filename))return;//只下时间最大的货品
		if(checkExists(tbname,file.getName()))return;//已经存在
		
		String fname = file.getName();
		ftps.Download("/MedBasicInfo/"+fname, savePath+fname);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+fname);
		jo.put("mxtbname", tbname);
		jo.put("mxTag", "BasMedInfo");
		jo.put("noclear", noclear);
		
		spdh.execute(jo);
		
		//解析完成后写入下载记录
		insertLogs(tbname,fname);
		// Only the first parsed file of a folder is sent with noclear false.
		if(noclear==false)noclear = true;
	}



	/**
	 * Each row is one processed (table tag, file name) pair, and checkExists reads these rows
	 * back.
	 */
	private void insertLogs(String tbname, String fname) throws SQLException {
		String sql = "insert into tj_docList(tbname, filename) values(?, ?)";
		DBUtil.update(dbc, sql,new Object[]{tbname,fname});
	}
	
	/**
	 * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 makes Monday 1 and Sunday 0;
	 * Sunday is then set to 7 so it goes back to the Monday before it.
	 */
	public static String getMondayOfThisWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0)
            day_of_week = 7;
        // Wednesday gives 3, so the date moves back 2 days; Sunday gives 7 and moves back 6.
        c.add(Calendar.DATE, -day_of_week + 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }


	public void downloadEnts(FTPFile file,FTPService ftps,String filename) throws Exception {
		String tbname = "tj_BasEntInfo";
		
		if(!file.getName().substring(0,filename.length()).equals(filename))return;//只下时间最大的文件
		if(checkExists(tbname,file.getName()))return;//已经存在
		
		String fname = file.getName();
		ftps.Download("/EntBasicInfo/"+fname, savePath+fname);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+fname);
		jo.put("mxtbname", tbname);
		jo.put("mxTag", "BasEntInfo");
		jo.put("noclear", noclear);
		
		spdh.execute(jo);
		
		//解析完成后写入下载记录
		insertLogs(tbname,fname);
		if(noclear==false)noclear = true;
	}


	public void downloadHosps(FTPFile file,FTPService ftps,String filename) throws Exception {
		String tbname = "tj_BasHospitalInfo";
		
		if(!file.getName().substring(0,filename.length()).equals(filename))return;//只下时间最大的文件
		if(checkExists(tbname,file.getName()))return;//已经存在
		
		String fname = file.getName();
		ftps.Download("/HosBasicInfo/"+fname, savePath+fname);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+fname);
		jo.put("mxtbname", tbname);
		jo.put("mxTag", "BasHospitalInfo");
		jo.put("noclear", noclear);
		
		spdh.execute(jo);
		
		//解析完成后写入下载记录
		insertLogs(tbname,fname);
		if(noclear==false)noclear = true;
	}

	/**
	 * A file counts as done if at least one log row matches both table tag and file name.
	 */
	private boolean checkExists(String tbname, String fname) throws SQLException {
		String sql = "select count(*) from tj_docList where tbname = ? and filename = ?";
		if(((Integer)DBUtil.queryOne(dbc, sql,Integer.class,new Object[]{tbname,fname})).intValue()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Folders run in a fixed order, each with its own greatest prefix. The finally block closes
	 * the FTP session even when Open returns false or a download throws.
	 */
	public void downloadDoc() throws Exception {
		FTPService ftps = new FTPService();
		try {
			ftps.host = host;
			ftps.username = username;
			ftps.password = password;
			
			if (ftps.Open()) {
				
				noclear = false;
				FTPFile[] ftpfs = ftps.getFiles("MedBasicInfo");
				String filename = getMaxFileName(ftpfs,"BasMedInfo");
				for(FTPFile file:ftpfs){
					downloadGoods(file,ftps,filename);
				}
				
				noclear = false;
				FTPFile[] ftpfsent = ftps.getFiles("EntBasicInfo");
				filename = getMaxFileName(ftpfsent,"BasEntInfo");
				for(FTPFile file:ftpfsent){
					downloadEnts(file,ftps,filename);
				}
				
				noclear = false;
				FTPFile[] ftpfshosp = ftps.getFiles("HosBasicInfo");
				filename = getMaxFileName(ftpfshosp,"BasHospitalInfo");
				for(FTPFile file:ftpfshosp){
					downloadHosps(file,ftps,filename);
				}
				
				noclear = false;
				FTPFile[] ftpfssupp = ftps.getFiles("SuppilerBasicInfo");
				filename = getMaxFileName(ftpfssupp,"BasSuppilerInfo");
				for(FTPFile file:ftpfssupp){
					downloadSupps(file,ftps,filename);
				}
			}
			
		}finally{
			ftps.Close();
		}
	}
	
	/**
	 * Order files have no prefix filter: every listed file is processed unless already logged.
	 */
	public void downloadBill() throws Exception {
		FTPService ftps = new FTPService();
		try {
			ftps.host = host;
			ftps.username = username;
			ftps.password = password;
			
			if (ftps.Open()) {
				
				//先下newOrder-待配送
				noclear = false;
				FTPFile[] ftpfs = ftps.getFiles("NewOrder");
				
				for(FTPFile file:ftpfs){
					downloadNewOrder(file,ftps);
				}
				
				//下配送反馈（医院确认）
				noclear = false;
				FTPFile[] ftpoc = ftps.getFiles("OrderConfirm");
				for(FTPFile file:ftpoc){
					downloadOrderConfirm(file,ftps);
				}
				
				//下配送已出库待配送
				noclear = false;
				FTPFile[] ftsowh = ftps.getFiles("ShpOrderWareHouse");
				for(FTPFile file:ftsowh){
					downloadShpOrderWareHouse(file,ftps);
				}
			}
			
		}finally{
			ftps.Close();
		}
	}

	/**
	 * Shipment files fill a header table and a detail table, with SHPORDERID passed as keyfield.
	 */
	private void downloadShpOrderWareHouse(FTPFile file, FTPService ftps) throws Exception {
		String tbname = "Shp_Order";
		
		// The name returned here serves as the log key and in both the download and delete paths.
		String ftpFile = ftps.getFile(file);
		if(checkExists(tbname,ftpFile))return;//已经存在
		
		// The log row is written before the server file is deleted, so if the delete fails, the
		// next run still skips this file.
		ftps.Download("/ShpOrderWareHouse/"+ftpFile, savePath+ftpFile);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+ftpFile);
		jo.put("mxtbname", "tj_zxshdrk_mx");
		jo.put("hztbname", "tj_zxshdrk_hz");
		jo.put("mxTag", "Shp_Orderdetail");
		jo.put("hzTag", "Shp_Order");
		jo.put("keyfield", "SHPORDERID");
		
		spdh.execute(jo);
		
		//解析完成后写入下载记录
		insertLogs(tbname,ftpFile);
		
		//删除ftp文件
		ftps.deleteFile("/ShpOrderWareHouse/"+ftpFile);
	}

	/**
	 * Hospital feedback files go into header/detail tables, with ORDORDERID passed as keyfield.
	 */
	private void downloadOrderConfirm(FTPFile file, FTPService ftps) throws Exception {
		String tbname = "HospitalFeedBack";
		
		String ftpFile = ftps.getFile(file);
		if(checkExists(tbname,ftpFile))return;//已经存在
		
		ftps.Download("/OrderConfirm/"+ftpFile, savePath+ftpFile);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+ftpFile);
		jo.put("mxtbname", "tj_zxfkqr_mx");
		jo.put("hztbname", "tj_zxfkqr_hz");
		jo.put("mxTag", "HospitalFeedBackDetail");
		jo.put("hzTag", "HospitalFeedBack");
		jo.put("keyfield", "ORDORDERID");
		
		spdh.execute(jo);
		//解析完成后写入下载记录
		insertLogs(tbname,ftpFile);
		
		//删除ftp文件
		ftps.deleteFile("/OrderConfirm/"+ftpFile);
	}

	/**
	 * New order files go into tj_Ord_Order and tj_Ord_OrderDetail, also keyed by ORDORDERID.
	 */
	private void downloadNewOrder(FTPFile file, FTPService ftps) throws Exception {
		String tbname = "tj_NewOrder";
		
		String ftpFile = ftps.getFile(file);
		if(checkExists(tbname,ftpFile))return;//已经存在
		
		ftps.Download("/NewOrder/"+ftpFile, savePath+ftpFile);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+ftpFile);
		jo.put("mxtbname", "tj_Ord_OrderDetail");
		jo.put("hztbname", "tj_Ord_Order");
		jo.put("mxTag", "Ord_Orderdetail");
		jo.put("hzTag", "Ord_Order");
		jo.put("keyfield", "ORDORDERID");
		
		spdh.execute(jo);
		
		//解析完成后写入下载记录
		insertLogs(tbname,ftpFile);
		
		//删除ftp文件
		ftps.deleteFile("/NewOrder/"+ftpFile);
	}

	private void downloadSupps(FTPFile file, FTPService ftps,String filename) throws Exception {
		String tbname = "tj_SuppilerInfo";
		
		if(!file.getName().substring(0,filename.length()).equals(filename))return;//只下时间最大的文件
		if(checkExists(tbname,file.getName()))return;//已经存在
		
		String fname = file.getName();
		ftps.Download("/SuppilerBasicInfo/"+fname, savePath+fname);//下载文件
		
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", savePath+fname);
		jo.put("mxtbname", tbname);
		jo.put("mxTag", "SuppilerInfo");
		jo.put("noclear", noclear);
		
		spdh.execute(jo);
		
		//解析完成后写入下载记录
		insertLogs(tbname,fname);
		if(noclear==false)noclear = true;
	}
	
	/**
	 * Keeps the lexicographically greatest prefix of flag length plus 8 characters, e.g.
	 * "BasMedInfo" (10) takes 18 characters, "BasMedInfo20160613" from
	 * "BasMedInfo20160613_01.xml". An empty array returns "", and a name shorter than that length
	 * throws.
	 */
	private String getMaxFileName(FTPFile[] ftpfs,String flag) {
		String pfname = "";
		for(FTPFile file:ftpfs){
			String fname = file.getName().substring(0,flag.length()+8);
			if(fname.compareTo(pfname)>0){
				pfname = fname;
			}
		}
		return pfname;
	}

	/**
	 * Sends one fixed local file to the /NewOrder folder.
	 */
	public void upload() throws Exception {
		FTPService ftps = new FTPService();
		try {
			ftps.host = host;
			ftps.username = username;
			ftps.password = password;
			
			if (ftps.Open()) {
				ftps.Upload("D:/xml/BasMedInfo20160613_01.xml", "/NewOrder");
			}
			
		}finally{
			ftps.Close();
		}
	}

	Database dbc = null;
	boolean noclear = false;
	/**
	 * Gives the same connection to this object and to the parser, so log rows and parsed data use
	 * one Database.
	 */
	public void setDatabase(Database dbc) {
		this.dbc = dbc;
		spdh.setDatabase(dbc);
	}

	/**
	 * mkdir creates only the last directory level, so the parent must already exist.
	 */
	public void checkPath(String pathName) throws Exception{
		File file = new File(pathName);
		if(!file.exists()  && !file.isDirectory()){  
            file.mkdir();
        }
	}

	public void getParams(JSONObject params) throws Exception {
		//客户端下载路径
		String savePath = params.optString("savePath",Configuration.getProperty("tj.savePath", "d:\\xml\\"));
		// The directory is created before the empty check, using either the request value or the
		// configured default.
		checkPath(savePath);
		String host = params.optString("host","");
		String user = params.optString("username","");
		String pass = params.optString("password","");
		
		if(!StringUtils.isEmpty(savePath)){
			this.savePath = savePath;
		}
		// An empty host keeps the configured default.
		if(!StringUtils.isEmpty(host)){
			this.host = host;
		}
		// Username and password have no defaults; an empty value stops the request before any
		// connection opens.
		if(StringUtils.isEmpty(user)){
			throw new Exception("username参数为空，请填写！");
		}else{
			username = user;
		}
		if(StringUtils.isEmpty(pass)){
			throw new Exception("password参数为空，请填写！");
		}else{
			password = pass;
		}
	}
	
	public String downBill(HttpServletRequest request, HttpServletResponse response, JSONObject params) throws Exception {
		
		getParams(params);
		
		// A new Database is opened for each request and closed in finally, even if the download
		// fails.
		Database dbc = new Database();
		try {
			setDatabase(dbc);
			downloadBill();
		}finally{
			if(dbc!=null){
				dbc.close();
				dbc = null;
			}
		}
		return "ok";
	}
	
	public String downBill(HttpServletRequest request, HttpServletResponse response, NativeObject params) throws Exception {
		JSONObject jo = new JSONObject();
		// Copies each property of the script object into a JSONObject under its string id, so the
		// JSON overload's parameter logic applies unchanged.
		for (Object id : params.getIds()) {
			jo.put(id.toString(), ScriptableObject.getProperty(params, id.toString()));
		}
		getParams(jo);
		
		Database dbc = new Database();
		try {
			setDatabase(dbc);
			downloadBill();
		}finally{
			if(dbc!=null){
				dbc.close();
				dbc = null;
			}
		}
		return "ok";
	}
	
	public String downDoc(HttpServletRequest request, HttpServletResponse response, JSONObject params) throws Exception {
		
		getParams(params);
		
		Database dbc = new Database();
		try {
			setDatabase(dbc);
			downloadDoc();
		}finally{
			if(dbc!=null){
				dbc.close();
				dbc = null;
			}
		}
		return "ok";
	}
	
	/**
	 * Hands the parameters to XMLExport and returns the resulting document as XML text.
	 */
	public String upBill(HttpServletRequest request, HttpServletResponse response, JSONObject params) throws Exception {
		XMLExport xe = new XMLExport();
		return xe.execute(params).asXML();
	}
	
	/**
	 * Creates the d:\xml22 directory when it is absent.
	 */
	public static void main(String[] args) throws Exception {
		File file =new File("d:\\xml22");    
        //如果文件夹不存在则创建    
        if(!file .exists()  && !file .isDirectory()){       
            file .mkdir();    
        } 
	}
}
