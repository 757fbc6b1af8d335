package eleyg;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云端服务 eleyg 的替身（stand-in；local.main.YgLocal 把企业端数据送到 {cloudAddress}/formservice?service=eleyg.recClientData，
 * 该服务不在本程序中）：recClientData 记下收到的数据，received 取回记下的全部。
 */
public class EleYg {

	private final List<JSONObject> received = new ArrayList<JSONObject>();

	public synchronized void recClientData(HttpServletRequest request, HttpServletResponse response, JSONObject param) {
		received.add(param);
	}

	public synchronized String received(HttpServletRequest request, HttpServletResponse response, JSONObject param) {
		return new JSONArray(received).toString();
	}
}
