package com.artery.form.identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Artery 编号规则的替身（stand-in）：按名称登记编号规则，返回规则号。
 */
public class STIDGenerator {

	private static final List<String> rules = new ArrayList<String>();

	public static synchronized int getIndentityRule(String name) {
		if (!rules.contains(name)) {
			rules.add(name);
		}
		return rules.indexOf(name) + 1;
	}
}
