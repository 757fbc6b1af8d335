package rentavio.dzbq.sendrecvive;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import rentavio.dzbq.sendrecvive.zkjl.dzbqZKJLImpl;

public class dzbqImpl {
	/**
	 * 多态字段
	 * **/
	static dzbqBase dzbq;
	/**
	 * 
	 *<p>方法名: send_zkjl</p>  
	 *<p>Description: 电子标签信息推送</p>  
	 *@param request
	 *@param response
	 *@param jsonValue
	 *@return
	 *@throws Exception  
	 *String  
	 */
	public String send_zkjl(HttpServletRequest request,HttpServletResponse response,JSONObject jsonValue)throws Exception{
		if(dzbq == null){
			dzbq = new dzbqZKJLImpl();
		}
		dzbq.send(jsonValue);
		return "ok";
	}
	/**
	 * 
	 *<p>方法名: open_zkjl</p>  
	 *<p>Description: 控制器发送开窗命令</p>  
	 *@param request
	 *@param response
	 *@param jsonValue
	 *@return
	 *@throws Exception  
	 *String  
	 */
	public String open_zkjl(HttpServletRequest request,HttpServletResponse response,JSONObject jsonValue)throws Exception{
		if(dzbq == null){
			dzbq = new dzbqZKJLImpl();
		}
		dzbq.open(jsonValue);
		return "ok";
	}
	
	public static void main(String[] args) throws Exception {
		String s = "4";
		JSONObject jo =   new JSONObject("{\"bq\":[[\"2001\", \""+s+"\", \"j\"], [\"2002\", \""+s+"\", \"j\"], [\"2003\", \""+s+"\", \"j\"]]}");
		new dzbqImpl().send_zkjl(null,null, jo);
	}
}
