/*
 * Extends the user profile with contact-list fields and an integer status code that getStatus
 * turns into a Status value.
 */
package bean;

public class AddFriends extends UserProfile {

    public static enum Status {
        /** friend has not joined the app */
        NOT_ADDABLE,
        ADDABLE,
        ADDED,
        ADDING,
        TO_ADD
    }

    public int status;
    public String title;
    public String addressListName;
    public String mobileNumber;

    @Override
    public String toString() {
        // Formats as nickName:addressListName:mobileNumber, and a null field prints as "null".
        return String.format("%s:%s:%s", nickName, addressListName, mobileNumber);
    }

    public Status getStatus() {
        Status status;
        // Codes map as 1 to ADDABLE, 2 to TO_ADD, 3 to ADDED and 4 to ADDING. Any other int, such
        // as 0, gives NOT_ADDABLE.
        switch (this.status) {
            case 1:
                status = Status.ADDABLE;
                break;
            case 3:
                status = Status.ADDED;
                break;
            case 2:
                status = Status.TO_ADD;
                break;
            case 4:
                status = Status.ADDING;
                break;
            default:
                status = Status.NOT_ADDABLE;
                break;
        }
        return status;
    }
}
