/*
 * Extends the user profile with a distance and a latitude/longitude pair.
 */
package bean;

public class CityFriends extends UserProfile {
    public double distance;
    public double longitude;
    public double latitude;
}
