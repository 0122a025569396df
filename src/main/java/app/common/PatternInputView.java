package app.common;

/** A view on which the user draws a pattern. */
public interface PatternInputView {
    void setOnValidatePasswordListener(PasswordValidateListener listener);

    void setInStealthMode(boolean inStealthMode);

    void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled);
}
