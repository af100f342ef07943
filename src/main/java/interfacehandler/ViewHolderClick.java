/*
 * Callback that reports the clicked item's position to the implementer.
 */
package interfacehandler;

public interface ViewHolderClick {
    public void onItemClick(int position);
}
