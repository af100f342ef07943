/*
 * Callback interface that delivers one String code to its implementer.
 */
package interfacehandler;

public interface CounartCode {
    void onCounartCode(String code);
}
