/*
 * Maps each lower-case ASCII letter to the upper-case letter at the same index of the parallel
 * arrays, so 'b' at index 1 displays as 'B'.
 */
package com.db.surfing_car_friend.common;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框里的小写字母显示为大写（只改显示，不改内容）。
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}

}
