package utils;

/**
 * A subscriber's event method, as interfacehandler.SubscriberMethodFinder lists them. Nothing
 * implements the finder, so the type carries no members yet.
 */
public class SubscriberMethod {
}
