/*
 * Subclasses supply send for one item and open for one host. The JSON overloads unpack a request,
 * check the fields and pass them to those methods.
 */
package rentavio.dzbq.sendrecvive;

import org.apache.axis.utils.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class dzbqBase {
	public abstract void send(String bqno,String bqjg,String opType) throws Exception ;
	public abstract void open(String bqno) throws Exception ;
	/**
	 * Each entry of "bq" must be an array of code, value and type. optString yields an empty
	 * string for a missing slot, so the check fails, but items before it have already been sent.
	 */
	public void send(JSONObject jsonValue)throws Exception{
		JSONArray ja = jsonValue.getJSONArray("bq");
		for(int i=0;i<ja.length();i++){
			JSONArray item = ja.getJSONArray(i);
			String code = item.optString(0);
			String value = item.optString(1);
			String type = item.optString(2);
			//判空
			if(StringUtils.isEmpty(code) || StringUtils.isEmpty(value) || StringUtils.isEmpty(type)){
				throw new Exception("标签格式无效！");
			}
			send(code,value,type);
			System.out.println(code+"-"+value+"-"+type);
		}
	}
	public void open(JSONObject jsonValue)throws Exception{
		String host = jsonValue.optString("host");
		if(StringUtils.isEmpty(host)){
			throw new Exception("控制器host未指定，请检查！");
		}
		open(host);
	}
}
