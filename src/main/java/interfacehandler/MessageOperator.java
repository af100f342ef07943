/*
 * Callback that is told which position, by index, should be opened.
 */
package interfacehandler;

public interface MessageOperator {
    void onOpen(int position);
}
