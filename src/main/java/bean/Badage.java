/*
 * Holds an action, a badge value and a data string, all as text.
 */
package bean;

public class Badage {

    public String action;
    public String badge;
    public String data;
}
