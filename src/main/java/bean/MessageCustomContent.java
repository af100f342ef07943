/*
 * Declares a type with no fields or methods of its own.
 */
package bean;

public class MessageCustomContent {
}
