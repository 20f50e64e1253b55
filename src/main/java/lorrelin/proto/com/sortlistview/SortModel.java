package lorrelin.proto.com.sortlistview;

/**
 * Row of a letter-indexed list: its English name and the letters it sorts under.
 */
public class SortModel {

	public String name_en;

	public String sortLetters;

	public String getName_en() {
		return name_en;
	}

	public String getSortLetters() {
		return sortLetters;
	}
}
