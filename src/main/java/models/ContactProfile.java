/*
 * A contact entry that adds an address-book name, a mobile number, a numeric friend status and a
 * title to a user profile; getStatus maps the number to the Status enum.
 */
package models;

import bean.UserProfile;

public class ContactProfile extends UserProfile {
    public String addressListName;
    public String mobileNumber;
    public int status;
    public String title;
    /**
     * Codes 1 to 4 map to ADDABLE, TO_ADD, ADDED and ADDING; any other value, including the
     * default 0, gives NOT_ADDABLE.
     */
    public Status getStatus() {
        Status statuContact;
        switch (status) {
            case 1:
                statuContact = Status.ADDABLE;
                break;
            case 2:
                statuContact = Status.TO_ADD;
                break;
            case 3:
                statuContact = Status.ADDED;
                break;
            case 4:
                statuContact = Status.ADDING;
                break;
            default:
                statuContact = Status.NOT_ADDABLE;
                break;
        }
        return statuContact;
    }

    /**
     * Yields nick:list:number, e.g. "Ann:Home:123"; a null field prints as "null".
     */
    public String toString() {
        return String.format("%s:%s:%s", nickName, addressListName, mobileNumber);
    }

    /**
     * NOT_ADDABLE       不能添加
     * ADDABLE           能添加
     * ADDED             已经添加
     * ADDING            已发出邀请
     * TO_ADD            已收到邀请
     */
    public enum Status {
        NOT_ADDABLE, ADDABLE, ADDED, ADDING, TO_ADD;
    }
}
