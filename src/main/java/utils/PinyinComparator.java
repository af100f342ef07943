/*
 * Orders AddFriends by the UTF-16 value of the first char of title only, so titles sharing that
 * char compare as equal.
 */
package utils;

import bean.AddFriends;

import java.util.Comparator;

public class PinyinComparator implements Comparator<AddFriends> {

	@Override
	public int compare(AddFriends lhs, AddFriends rhs) {

		char cha1 = lhs.title.charAt(0);
		char cha2 = rhs.title.charAt(0);
		if (cha1 < cha2) {
			return -1;
		} else if (cha1 == cha2) {
			return 0;
		} else {
			return 1;
		}
	}

}
