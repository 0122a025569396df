package app.common;

/** Hears the pattern that the user has drawn, as a string of dot indices 0 to 8. */
public interface PasswordValidateListener {
    void onValidatePassword(String pattern);
}
