/*
 * Builds the same four-key JSON object from the call parameters and passes it to
 * ZyTianjinExport.downDoc with null first and second arguments.
 */
package export;

import com.artery.form.serverscript.plugins.AbstractPlugin;

import java.util.Map;

import org.json.JSONObject;

/**
 * 下载基础资料插件：从FTP下载货品、企业、医院及供应商资料并导入。
 */
public class ZyTianjinPluginDownDoc extends AbstractPlugin {

	/* (non-Javadoc)
	 * @see com.artery.form.serverscript.plugins.AbstractPlugin#execute(java.util.Map)
	 */
	@Override
	public Object execute(Map param) {
		JSONObject jo = new JSONObject();
		jo.put("savePath", getString(param,"savePath"));
		jo.put("host", getString(param,"host"));
		jo.put("username", getString(param,"username"));
		jo.put("password", getString(param,"password"));
		try {
			new ZyTianjinExport().downDoc(null, null, jo);
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller gets the parent result either way.
			e.printStackTrace();
		}
		return super.execute(param);
	}

}
