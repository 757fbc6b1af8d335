package com.artery.form.parser.xul;

/**
 * Artery 表单窗口的替身（stand-in）：没有表单定义的空窗口。
 */
public class FormWindow {
}
