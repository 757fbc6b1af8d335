/*
 * Decodes Base64 text with the MIME decoder, which ignores line breaks and other characters
 * outside the alphabet, into a string in the given charset.
 */
package com.briretec.gskclient.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class XmlValidateUtil {

	/**
	 * base64字符串解码为文本
	 */
	public static String base64StringToPlain(String base64Content, String charset) throws UnsupportedEncodingException {
		return new String(Base64.getMimeDecoder().decode(base64Content), charset);
	}
}
