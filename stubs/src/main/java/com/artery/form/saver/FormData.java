package com.artery.form.saver;

import javax.servlet.http.HttpServletRequest;

import com.artery.form.parser.xul.FormWindow;

/**
 * Artery 表单数据的替身（stand-in）：请求和它所属的表单窗口。
 */
public class FormData {

	private HttpServletRequest request;
	private FormWindow window;

	public FormData(HttpServletRequest request, FormWindow window) {
		this.request = request;
		this.window = window;
	}
}
