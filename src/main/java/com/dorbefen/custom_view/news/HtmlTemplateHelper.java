package com.dorbefen.custom_view.news;

import java.util.Hashtable;
import java.util.Map;

/**
 * Fills an HTML template: each key of the table (a whole placeholder such as "{{article-title}}")
 * is replaced by its value wherever it occurs.
 */
public class HtmlTemplateHelper {

	public static String htmlFromHash(String template, Hashtable<String, String> values) {
		String html = template;
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			html = html.replace(entry.getKey(), value);
		}
		return html;
	}
}
