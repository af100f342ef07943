/*
 * Holds one saved web item. Its page fields come from each list entry, and the author's name and
 * picture fields are copied out of the entry's nested userinfo object. fromJson builds these items
 * from a response whose rows sit under a "list" key.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collection {

    public String urlTitle;
    public String urlImage;
    public String urlContext;
    public String id;
    public String fromWeb;
    public String dateTime;
    public String userid;
    public String username;
    public String height;
    public String picid;
    public String tag;
    public String width;
    public String type;
    public String objectid;
    public String url;
    public String flog;

    /**
     * Marked transient, so Gson leaves it out. stampTime sets it to the current milliseconds and
     * returns this for chaining.
     */
    public transient Long timestamps;

    public List<Collection> fromJson(String reslut) {
        List<Collection> list = null;
        try {
             // The list is created before any parsing, so a malformed response yields an empty
             // list, not null. A failure part way through keeps the rows already added.
             list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(reslut);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            JSONObject json;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Collection collection = new Collection();
                json = jsonArray.getJSONObject(i);
                collection.urlTitle = json.getString("urlTitle");//网站title
                collection.id = json.getString("id");//收藏的ID
                collection.urlImage = json.getString("urlImage");//网页中图片地址
                collection.urlContext = json.getString("urlContext");//网页文字介绍
                collection.fromWeb = json.getString("fromWeb");
                collection.dateTime = json.getString("dateTime");//时间
                collection.userid = json.getString("userid");//用户id
                collection.flog = json.getString("flog");//类型
                // username, height, picid, tag, width and type come from the nested userinfo
                // object, and a row without that object ends parsing there.
                JSONObject JSON = json.getJSONObject("userinfo");
                collection.username = JSON.getString("username");//用户名字
                collection.height = JSON.getString("height");
                collection.picid = JSON.getString("picid");//用户头像图片
                collection.tag = JSON.getString("tag");
                collection.width = JSON.getString("width");
                collection.type = JSON.getString("type");
                // objectid and url are read from the outer row again, not from userinfo.
                collection.objectid = json.getString("objectid");
                collection.url = json.getString("url");//网页地址
                list.add(collection);
            }
        } catch (Exception ignore) {
        }
        return list;
    }

    public Collection stampTime() {
        timestamps = System.currentTimeMillis();
        return this;
    }
}
