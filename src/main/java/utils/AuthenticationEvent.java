/*
 * Wraps one authentication step type in a final field that is set at construction.
 */
package utils;

public class AuthenticationEvent {

    public enum Type {
        LOGIN_ENDED, LOGOUT, START_LOGIN, SIGNUP
    }

    public final Type type;

    public AuthenticationEvent(Type type) {
        this.type = type;
    }

}
