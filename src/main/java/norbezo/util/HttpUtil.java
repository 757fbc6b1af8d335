package norbezo.util;

import org.json.JSONObject;

public class HttpUtil {

  /**
   * 接口应答：{"result":{"code":code,"info":info}}
   * @param code 1成功 -1失败
   * @param info 提示信息
   * @return
   */
  public static String returnMsg(int code, String info) {
    JSONObject result = new JSONObject();
    result.put("code", code);
    result.put("info", info);
    JSONObject main = new JSONObject();
    main.put("result", result);
    return main.toString();
  }
}
