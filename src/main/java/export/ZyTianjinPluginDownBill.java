/*
 * Copies savePath, host, username and password from the call parameters into a JSON object and
 * passes it to ZyTianjinExport.downBill with null first and second arguments.
 */
package export;

import com.artery.beans.ArteryBean;
import com.artery.form.serverscript.plugins.AbstractPlugin;

import java.util.Map;

import org.json.JSONObject;

/**
 * 下载单据插件：从FTP下载订单、配送反馈及出库单据并导入。
 */
public class ZyTianjinPluginDownBill extends AbstractPlugin implements ArteryBean {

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
			new ZyTianjinExport().downBill(null, null, jo);
		} catch (Exception e) {
			// Failures are only printed, so the parent execute result is still returned either
			// way.
			e.printStackTrace();
		}
		return super.execute(param);
	}

}
