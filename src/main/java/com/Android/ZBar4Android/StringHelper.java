/*
 * Reformats "key:value;key:value" text into one trimmed pair per line and returns any other text
 * unchanged.
 */
package com.Android.ZBar4Android;

/**
 * 整理扫描结果的显示文字
 */
public class StringHelper {
	private String text;

	public StringHelper(String text) {
		this.text = text;
	}

	/**
	 * "键:值;键:值" 形式的内容(如名片)拆成每行一项, 其他内容原样返回
	 */
	public String SplitFormDict() {
		StringBuilder sb = new StringBuilder();
		// Blank items are skipped, so "name:A;tel:1;" gives "name:A\ntel:1"; any item without a
		// colon, as in "a;b:c", returns the whole text as is.
		for (String item : text.split(";")) {
			if (item.trim().length() == 0) {
				continue;
			}
			if (!item.contains(":")) {
				return text;
			}
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(item.trim());
		}
		return sb.toString();
	}
}
