/*
 * Shows a pattern view and runs a two-step confirmation over the patterns it reports. The first
 * drawing is held in firstPattern. An equal second drawing becomes the password and is handed up
 * through reportResult, while a different one clears firstPattern so the user starts again. The
 * hosting activity reads getPassword once onPageResult reaches it.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.lock.LockPatternView;

/**
 * The wizard's pattern page: the user draws a pattern, then draws it again to confirm it. A match
 * is the page's result; a different second pattern starts over.
 */
public class PasswordPage extends WizardPage implements PasswordValidateListener {
    private String firstPattern;
    private String password;
    private TextView stepText;
    private LockPatternView patternView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        stepText = (TextView) view.findViewById(R.id.step_text);
        // Built in code and added to the layout's container, with this page as its listener.
        patternView = new LockPatternView(getActivity());
        patternView.setNormalColorResourceId(R.color.gray_normal);
        patternView.setHighlightColorResourceId(R.color.colorAccent);
        patternView.setOnValidatePasswordListener(this);
        ((LinearLayout) view.findViewById(R.id.pattern_container)).addView(patternView);
        return view;
    }

    @Override
    public void onValidatePassword(String pattern) {
        if (firstPattern == null) {
            firstPattern = pattern;
            patternView.onPatternMatched();
            stepText.setText(R.string.pattern_confirm);
        } else if (firstPattern.equals(pattern)) {
            password = pattern;
            patternView.onPatternMatched();
            reportResult();
        } else {
            firstPattern = null;
            patternView.onPatternMismatched();
            stepText.setText(R.string.pattern_mismatch);
        }
    }

    /**
     * Null until two drawings have matched.
     */
    public String getPassword() {
        return password;
    }
}
