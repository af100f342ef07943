/*
 * Callback that reports the checked or unchecked state after an item click.
 */
package interfacehandler;

public interface OnChoiceChangedListener {
    void onItemClick(boolean checked);
}
