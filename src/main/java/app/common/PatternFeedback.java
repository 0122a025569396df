package app.common;

/** Tells a pattern view whether the pattern it reported was the right one. */
public interface PatternFeedback {
    void onPatternMatched();

    void onPatternMismatched();
}
