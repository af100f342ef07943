/*
 * Int codes for camera, album and login; the three values are distinct.
 */
package state;

public class PhotoGraph {

    public static final int CAMERA = 0x000003f2;

    public static final int AlBUM = 0x000003f4;

    public static final int LOGIN = 0x000003f5;

}
