/*
 * Stand-in for the support library's container helpers used by SparseArrayCompat:
 * empty arrays, ideal array sizes and a binary search over sorted int keys.
 */
package android.support.v4.util;

class ContainerHelpers {

	static final int[] EMPTY_INTS = new int[0];
	static final Object[] EMPTY_OBJECTS = new Object[0];

	/** Ideal int/Object array length for at least need elements (byte size a power of two minus 12). */
	static int idealIntArraySize(int need) {
		for (int i = 4; i < 32; i++)
			if (need * 4 <= (1 << i) - 12)
				return ((1 << i) - 12) / 4;
		return need;
	}

	/** Index of value among the first size keys of array, or ~insertion point. */
	static int binarySearch(int[] array, int size, int value) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (array[mid] < value)
				lo = mid + 1;
			else if (array[mid] > value)
				hi = mid - 1;
			else
				return mid;
		}
		return ~lo;
	}
}
