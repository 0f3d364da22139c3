/*
 * Orders region names with a Collator for the China locale, so names sort by that locale's rules
 * rather than by raw char values.
 */
package com.torvato.smarthome.comparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 区域名称排序（中文按拼音）
 */
public class RegionComparator implements Comparator<String> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(String lhs, String rhs) {
		return collator.compare(lhs, rhs);
	}
}
