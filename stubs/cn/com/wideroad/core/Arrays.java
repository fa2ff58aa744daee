// Stand-in for the wideroad library's array helper (cn.com.wideroad.core.Arrays): asList gives a
// fixed-size list view of the array.
package cn.com.wideroad.core;

import java.util.List;

public class Arrays {

	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
