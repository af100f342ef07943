/*
 * Maps a user record to and from JSON with Gson, where the annotated names set the JSON keys. It
 * also caches the signed-in user through CacheManager. currentUser restores that user from the
 * cache on first use, and saveCurrentUser writes it back.
 */
package bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import utils.CacheManager;

/**
 * class for user profile
 */
public class UserProfile {

    public class Profile {
        public String title;
        public double longitude;
        public double latitude;
    }

    public class Mobile {
        public String mobile;
    }

    @SerializedName("user_id")
    public long userId;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("lid")
    public long publicId;
    public int gender;
    public String avatar;
    /**
     * Transient, so Gson neither writes it in toJson nor reads it in fromJson; only stampTime sets
     * it.
     */
    public transient Long timestamps;
    public String email;

    @SerializedName("userProfile")
    public Profile profile;

    @SerializedName("userMobile")
    public Mobile phone;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public boolean male() {
        // Gender counts as male only when it is above zero, so 0 and negative values give false.
        return gender > 0;
    }

    public String getAvatarUrl() {
        return System.getProperty("touchyo.server", "http://api.sample.example") + avatar;
    }

    public boolean isGroup() {
        return publicId == 100;
    }

    public UserProfile fromJson(String json) {
        UserProfile user = new Gson().fromJson(json, UserProfile.class);
        // When Gson yields null, the result stays null and no time is stamped.
        return user == null ? null : user.stampTime();
    }

    public UserProfile stampTime() {
        timestamps = System.currentTimeMillis();
        return this;
    }

    /**
     * This is an instance field, not a static one, so each new UserProfile reads the cache again
     * on its first currentUser call.
     */
    private UserProfile sCurrentUser;

    public UserProfile currentUser() {
        if (sCurrentUser == null) {
            restoreCurrentUser();
        }
        return sCurrentUser;
    }

    public void saveCurrentUser() {
        // Does nothing until a user has been restored into this instance.
        if (sCurrentUser != null) {
            CacheManager.getInstance().cacheData(CacheManager.Type.USER_PROFILE, sCurrentUser.toJson());
        }
    }

    public UserProfile restoreCurrentUser() {
        // Overwrites the held user even when the cache gives back null.
        sCurrentUser = fromJson(CacheManager.getInstance().getCachedData(CacheManager.Type.USER_PROFILE));
        return sCurrentUser;
    }
}
