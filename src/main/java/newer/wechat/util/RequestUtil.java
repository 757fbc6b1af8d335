package newer.wechat.util;

/**
 * 请求微信服务器接口：sendGet、sendPost 即 veltadex.util.RequestUtil 的
 */
public class RequestUtil extends veltadex.util.RequestUtil {
}
