package com.lanveno.common.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtil {

	/**
	 * Inserts item at its place in a list already sorted by comparator. Returns false, leaving the
	 * list unchanged, when an equal element is already there.
	 */
	public static <T> boolean insertSorted(List<T> list, T item, Comparator<? super T> comparator) {
		int index = Collections.binarySearch(list, item, comparator);
		if (index >= 0) {
			return false;
		}
		list.add(-index - 1, item);
		return true;
	}
}
