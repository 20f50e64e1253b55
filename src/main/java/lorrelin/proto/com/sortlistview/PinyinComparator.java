/*
 * Orders sort models with every "#" entry first and every "@" entry last, comparing getName_en
 * within those groups and among all other entries. For example, a "#" item precedes "Apple", which
 * precedes an "@" item.
 */
package lorrelin.proto.com.sortlistview;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if ((o1.getSortLetters().equals("#")
				&& o2.getSortLetters().equals("#"))
				|| (o1.getSortLetters().equals("@")
				&& o2.getSortLetters().equals("@"))) {

			return o1.getName_en().compareTo(o2.getName_en());

		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return 1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return -1;
		} else {

			return o1.getName_en().compareTo(o2.getName_en());

		}
	}

}
