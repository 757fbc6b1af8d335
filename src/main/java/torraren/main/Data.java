/*
 * Handlers that ignore their request and response and call GetdataService: one runs the
 * missing-data lookup for four category codes in fixed order, the other fetches scqy records.
 */
package torraren.main;

import torraren.service.GetdataService;
import torraren.util.DMLUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Data {
	public static void main(String args[]) {

	}
	public void getLoseData(HttpServletRequest request,HttpServletResponse response) throws Exception{
		GetdataService.findLoseData("scqy");
		GetdataService.findLoseData("jyqy");
		GetdataService.findLoseData("gcyp");
		GetdataService.findLoseData("jkyp");
	}
	public void test1(HttpServletRequest request,HttpServletResponse response){
		JSONObject scqyParam = DMLUtil.findProgress("scqy");
		// With no saved scqy progress, the fetch starts at page 1 with size 1; otherwise it
		// resumes from the stored parameters.
		if(scqyParam==null){
			 scqyParam = new JSONObject();
			 scqyParam.put("curpage", "1");
			 scqyParam.put("cursize", "1");
			 GetdataService.getSCQY(scqyParam);
		}else{
			 GetdataService.getSCQY(scqyParam);
		}
	}
}
