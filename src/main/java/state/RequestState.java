/*
 * Two consecutive int codes that mark a request as succeeded or failed.
 */
package state;

public class RequestState {

    public static final int REQUEST_SUCCESS = 0x000003e9;

    public static final int REQUEST_FAILURE = 0x000003ea;

}
