/*
 * Holds one friend-search row with every value as a string, maps its status code to a Status
 * value, and builds rows from a JSON array. The adapter reads getStatus to choose the row's icon
 * and click action, and writes status directly after a successful request.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckFriends {

    public static enum Status {
        /** friend has not joined the app */
        NOT_ADDABLE,
        ADDABLE,
        ADDED,
        ADDING,
        TO_ADD
    }

    public String width;
    public String tag;
    public String type;
    public String userid;
    public String picid;
    public String height;
    public String status;
    public String username;

    public Status getStatus() {
        Status status;
        // The string codes map as "1" to ADDABLE, "2" to TO_ADD, "3" to ADDED and "4" to ADDING.
        // Any other text, such as "0", gives NOT_ADDABLE.
        switch (this.status) {
            case "1":
                status = Status.ADDABLE;
                break;
            case "3":
                status = Status.ADDED;
                break;
            case "2":
                status = Status.TO_ADD;
                break;
            case "4":
                status = Status.ADDING;
                break;
            default:
                status = Status.NOT_ADDABLE;
                break;
        }
        return status;
    }

    /**
     * This is an instance method, but it never reads this; it returns fresh objects.
     */
    public List<CheckFriends> fromJson(String data) {
        List<CheckFriends> list = new ArrayList<>();
        // Any failure, such as a non-array string or a row missing one of the eight keys, stops
        // parsing and returns the rows added so far. For example, if row 2 of 3 lacks picid, one
        // row is returned.
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject json;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                CheckFriends checkFriends = new CheckFriends();
                json = jsonArray.getJSONObject(i);
                checkFriends.width = json.getString("width");
                checkFriends.tag = json.getString("tag");
                checkFriends.type = json.getString("type");
                checkFriends.userid = json.getString("userid");
                checkFriends.picid = json.getString("picid");
                checkFriends.height = json.getString("height");
                checkFriends.status = json.getString("status");
                checkFriends.username = json.getString("username");
                list.add(checkFriends);
            }
        } catch (Exception ignore) {
        }
        return list;
    }
}
