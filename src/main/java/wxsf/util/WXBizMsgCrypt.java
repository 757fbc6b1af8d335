package wxsf.util;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 微信推送消息的解密（安全模式）。
 * 签名 msg_signature = SHA1(token、timestamp、nonce、密文 排序后拼接)；
 * 密钥 = Base64 解码(EncodingAESKey + "=")，AES-256-CBC，IV 取密钥前 16 字节；
 * 明文 = 16 字节随机串 + 4 字节消息长度（网络字节序）+ 消息 + appid，按 PKCS7 补位到 32 字节的倍数。
 */
public class WXBizMsgCrypt {
	private String token;
	private byte[] aesKey;
	private String appId;

	public WXBizMsgCrypt(String token, String encodingAesKey, String appId) throws AesException {
		// 43 Base64 characters plus one "=" decode to exactly 32 bytes, the AES-256 key.
		if (encodingAesKey == null || encodingAesKey.length() != 43) {
			throw new AesException("EncodingAESKey 非法");
		}
		this.token = token;
		this.appId = appId;
		this.aesKey = Base64.getDecoder().decode(encodingAesKey + "=");
	}

	/**
	 * 校验签名并解密 xml 中的 Encrypt 节点，返回明文消息
	 * @param fromWho 消息来源，写入出错信息
	 */
	public String DecryptMsg(String msgSignature, String timeStamp, String nonce, String postData, String fromWho)
			throws AesException {
		String encrypt;
		try {
			SAXReader reader = new SAXReader();
			// Any DOCTYPE is rejected, so the message cannot declare entities to expand.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			encrypt = reader.read(new StringReader(postData)).getRootElement().elementText("Encrypt");
		} catch (DocumentException | SAXException e) {
			throw new AesException(fromWho + " 消息 xml 解析失败：" + e.getMessage());
		}
		if (encrypt == null) {
			throw new AesException(fromWho + " 消息没有 Encrypt 节点");
		}
		String[] parts = { token, timeStamp, nonce, encrypt };
		// Sorted with String.compareTo and joined with no separator.
		Arrays.sort(parts);
		if (!veltadex.util.MyUtil.sha1Hex(String.join("", parts)).equals(msgSignature)) {
			throw new AesException(fromWho + " 消息签名验证错误");
		}
		byte[] plain;
		try {
			// NoPadding because the padding is PKCS7 to a 32-byte multiple, larger than the
			// 16-byte AES block. It is stripped by hand below.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey, 0, 16));
			plain = cipher.doFinal(Base64.getDecoder().decode(encrypt));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new AesException(fromWho + " 消息解密失败：" + e.getMessage());
		}
		// The last byte is the pad count; a final byte of 0x05 drops 5 trailing bytes.
		int end = plain.length - (plain[plain.length - 1] & 0xff);
		// Bytes 16-19 hold the message length. ByteBuffer reads big-endian, the network order the
		// format uses.
		int length = ByteBuffer.wrap(plain, 16, 4).getInt();
		// Rejects a negative length or one that would reach into the appid or padding, keeping the
		// offsets below in range.
		if (length < 0 || 20 + length > end) {
			throw new AesException(fromWho + " 消息长度非法");
		}
		// The appid is whatever lies between the message and the padding.
		String fromAppid = new String(plain, 20 + length, end - 20 - length, StandardCharsets.UTF_8);
		if (!fromAppid.equals(appId)) {
			throw new AesException(fromWho + " 消息的 appid 不符：" + fromAppid);
		}
		return new String(plain, 20, length, StandardCharsets.UTF_8);
	}
}
