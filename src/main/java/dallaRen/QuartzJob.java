/*
 * Runs as a scheduled Quartz job that exports three kinds of data ('out', 'in', 'init') to XML
 * files in an upload directory. For each kind it reads a saved start time and the current time,
 * builds a stored-procedure call string with that window, the output file name and a per-run UUID,
 * and passes it with template and tag settings in one JSON object to XMLExport.execute. After each
 * kind's exports finish, DMLUtil.saveTime stores the window end so the next run starts there. A
 * static flag makes execute skip the work while an earlier call is still running.
 */
package dallaRen;

import com.artery.Configuration;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJob implements Job {
	/**
	 * Set only around execJobWorkImpl and cleared in a finally block.
	 */
	static boolean isRun = false;	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try{
			if(!isRun){
					try{
						isRun = true;
						execJobWorkImpl();					
					}finally{
						// Clearing in finally means an exception from an export still lets later
						// triggers run.
						isRun = false;
					}
			}
		}catch(Exception e){
			// Exceptions are printed, not rethrown as JobExecutionException.
			e.printStackTrace();
		}
		
	}
	
	public void execJobWorkImpl() throws Exception{
		String id = Configuration.getProperty("senderId", "");
		String templateDir = Configuration.getProperty("dallaRen.templateDir", "D:\\FXCTOOL\\xmlMB\\");
		String uploadDir = Configuration.getProperty("dallaRen.uploadDir", "D:\\FXCTOOL\\csClient\\XmlUp_P\\f1\\");
		new File(uploadDir).mkdirs();
		System.out.println("开始组织上传数据");
		XMLExport xmlExport = new XMLExport();

		// Slot 0 is read here and the same slot is written by saveTime(0, now), so the window is
		// the span since the last completed 'out' export.
		String time = GetTime.getLastModifyTime(0);
		String now = GetTime.getNowTime(0);
		String nameNow = GetTime.getNowTime(1);
		String fileName = "k_out_" + nameNow + "_" + id + "#1.xml";
		// The same UUID goes into every procedure call of this run, across all three kinds.
		String uuid =UUID.randomUUID().toString();
		String sql = "{call jlyy_yjzs('out','"+time+"','"+now+"','"+fileName+"','"+uuid+"')}";
		System.out.println(sql);
		JSONObject param = new JSONObject();
		JSONArray billno = new JSONArray();
		param.put("sql",sql);
		param.put("xmlfname", templateDir + "k_in_20190201171102_1309000001#1.xml");
		param.put("outfname", uploadDir + fileName);
		param.put("masterTag", "ENVELOPINFO");
		param.put("mastersTag", "PACKAGE");
		param.put("detailTag", "ROWINFO");	
		param.put("detailsTag", "DATAINFO");
		param.put("billnos", billno);
		param.put("billnofield","billno");	
		param.put("type", 0);
		param.put("isHz", 0);
		param.put("backsql", "");
		// The same param object is reused below; later steps change only sql, xmlfname and
		// outfname, so the tag and type settings carry over.
		int count = xmlExport.execute(param);
		// a count of 5001 means a full batch was written; keep exporting into new files
		if(count==5001){
			while(true){
				// A fresh name timestamp gives each batch its own file, while time and now stay
				// fixed for the whole loop.
				nameNow = GetTime.getNowTime(1);
				fileName = "k_out_" + nameNow + "_" + id + "#1.xml";
				sql = "{call jlyy_yjzs('out','"+time+"','"+now+"','"+fileName+"','"+uuid+"')}";
				param.put("sql",sql);
				param.put("outfname", uploadDir + fileName);
				count = xmlExport.execute(param);
				if(count!=5001){
					break;
				}
			}
		}
		// Saved only after every batch of this kind; if an export throws, slot 0 keeps its old
		// time and the next run covers the same window again.
		DMLUtil.saveTime(0, now);
		
		/*=========================接口2===================================================*/
		time = GetTime.getLastModifyTime(1);
		now = GetTime.getNowTime(0);
		nameNow = GetTime.getNowTime(1);
		fileName = "k_in_" + nameNow + "_" + id + "#1.xml";
		sql = "{call jlyy_yjzs('in','"+time+"','"+now+"','"+fileName+"','"+uuid+"')}";
		param.put("sql",sql);
		param.put("xmlfname", templateDir + "k_out_20190201171103_1309000001#1.xml");
		param.put("outfname", uploadDir + fileName);
		count = xmlExport.execute(param);
		if(count==5001){
			while(true){
				nameNow = GetTime.getNowTime(1);
				fileName = "k_in_" + nameNow + "_" + id + "#1.xml";
				sql = "{call jlyy_yjzs('in','"+time+"','"+now+"','"+fileName+"','"+uuid+"')}";
				param.put("sql",sql);
				param.put("outfname", uploadDir + fileName);
				count = xmlExport.execute(param);
				if(count!=5001){
					break;
				}
			}
		}
		DMLUtil.saveTime(1, now);
		
		
		/*=========================接口3===================================================*/
		time = GetTime.getLastModifyTime(2);
		now = GetTime.getNowTime(0);
		nameNow = GetTime.getNowTime(1);
		// Same steps as above with slot 2 and the 'init' procedure mode.
		fileName = "k_init_" + nameNow + "_" + id + "#1.xml";
		sql = "{call jlyy_yjzs('init','"+time+"','"+now+"','"+fileName+"','"+uuid+"')}";
		param.put("sql",sql);
		param.put("xmlfname", templateDir + "k_init_20190201171115_1309000001#1.xml");
		param.put("outfname", uploadDir + fileName);
		count = xmlExport.execute(param);
		if(count==5001){
			while(true){
				nameNow = GetTime.getNowTime(1);
				fileName = "k_init_" + nameNow + "_" + id + "#1.xml";
				sql = "{call jlyy_yjzs('init','"+time+"','"+now+"','"+fileName+"','"+uuid+"')}";
				param.put("sql",sql);
				param.put("outfname", uploadDir + fileName);
				count = xmlExport.execute(param);
				if(count!=5001){
					break;
				}
			}
		}
		DMLUtil.saveTime(2, now);
		

	}

	/**
	 * Empty, so running the class directly does nothing.
	 */
	public static void main(String[] args) throws Exception {
	}
}
