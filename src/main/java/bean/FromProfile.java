/*
 * Carries one friend's name, id, phone, signature, gender and avatar path; because it is
 * Serializable, the whole profile travels as a single intent extra.
 */
package bean;

import java.io.Serializable;

/**
 * A friend's profile, handed to FriendsInfoActivity under MessageType.FROM_TYPE.
 */
public class FromProfile implements Serializable {
    private String userName;
    private String userId;
    private String userPhone;
    private String userSignature;
    /**
     * Raw gender code with no getter; it is read only through male(), where 0 or less yields
     * false.
     */
    private int userMale;
    private String headPath;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    /**
     * @param userMale the gender as UserProfile.gender holds it
     */
    public void setUserMale(int userMale) {
        this.userMale = userMale;
    }

    /**
     * Any positive gender counts as male, as in UserProfile.male().
     */
    public boolean male() {
        return userMale > 0;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }
}
