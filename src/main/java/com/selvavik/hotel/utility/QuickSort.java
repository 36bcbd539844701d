/*
 * Orders a list of Hotel objects in place. The one-argument sort uses Collections.sort with
 * DistanceComparator, and the ranged overload is a recursive partition sort that uses nearly as
 * its ordering test.
 */
package com.selvavik.hotel.utility;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.model.Hotel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 快速排序
 */
public class QuickSort {
	public QuickSort() {
		Class<Hack> c = Hack.class;
	}

	public static void sort(ArrayList<Hotel> vector, int l, int u) {
		Hotel pivotKey;
		int m;

		if (l < u) {
			// Moves the middle element to index l as the pivot; elements satisfying nearly(pivot)
			// are gathered into l+1..m, and the last swap puts the pivot at m.
			exChange(vector, l, (l + u) / 2);

			pivotKey = vector.get(l);

			m = l;
			for (int i = l + 1; i <= u; i++) {
				if (vector.get(i).nearly(pivotKey)) {
					m++;
					exChange(vector, m, i);
				}
			}
			exChange(vector, l, m);

			sort(vector, l, m - 1);
			// The right part is sorted only when the pivot ends at index 100 or lower.
			if (m <= 100) {
				sort(vector, m + 1, u);
			}
		}
	}

	public static void sort(ArrayList<Hotel> vector) {
		Collections.sort(vector, new DistanceComparator());
	}

	public static void exChange(ArrayList<Hotel> a, int i, int j) {
		Hotel temp;
		if (i != j) {
			temp = a.get(i);
			a.set(i, a.get(j));
			a.set(j, temp);
		}
	}

	public static class DistanceComparator implements Comparator<Hotel> {
		public DistanceComparator() {
			Class<Hack> c = Hack.class;
		}

		@Override
		public int compare(Hotel x, Hotel y) {
			boolean nealy = x.nearly(y);
			// A higher status sorts first; for a status of 2 against 1, this returns -1 and places
			// x before y.
			if (x.getStatus() != y.getStatus()) {
				// +1 表示前面的对象小于后面的对象，-1反之
				return x.getStatus() < y.getStatus() ? 1 : -1;
			} else {
				boolean yNealy = y.nearly(x);
				if (nealy == yNealy) {
					return 0;
				}
				return nealy ? -1 : 1;
			}
		}

	}
}
