/*
 * Empty marker interface that declares no methods and adds no behaviour.
 */
package interfacehandler;

public interface StateMessage {
}
