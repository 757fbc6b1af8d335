/*
 * Checked exception that carries only a message, with no cause.
 */
package wxsf.util;

/**
 * 微信消息加解密出错：签名不符、密钥非法、解密失败或 appid 不符
 */
public class AesException extends Exception {
	private static final long serialVersionUID = 1L;

	public AesException(String message) {
		super(message);
	}
}
