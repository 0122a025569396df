/*
 * Runs a first-run flow that places StartUpFragment in the container and waits for a wizard page
 * to report back through onPageResult. Only a PasswordPage result is acted on: its password is
 * stored through PasswordStore, RESULT_OK is set and the activity finishes. Leaving through the Up
 * button finishes without setting a result, so the caller sees the default canceled result.
 */
package com.brivanix.video.play.videoplayproject.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.base.UnLockActivity;

import app.common.PasswordStore;
import app.common.PasswordPage;
import app.common.StartUpFragment;
import app.common.PageResultListener;
import app.common.WizardPage;

public class StartUpWizardActivity extends UnLockActivity implements PageResultListener {
    private Toolbar toolbar;
    private PasswordPage passwordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_wizard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.video_lock);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true); // show back button
            actionBar.setDisplayShowHomeEnabled(true);
        }
        StartUpFragment fragment = new StartUpFragment();
        // replace swaps out any page the fragment manager restored, so after the activity is
        // recreated the flow starts again at StartUpFragment.
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Returning false leaves every item other than Up to the default menu handling.
        return false;
    }


    @Override
    public void onPageResult(final WizardPage page) {
        if (page instanceof PasswordPage) {
            // The page is kept in a field because savePassword reads it from there rather than
            // taking it as a parameter.
            passwordFragment = (PasswordPage) page;
            if (savePassword()) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, R.string.applock_errror_save_password, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false only while no PasswordPage has been received. Otherwise it writes that page's
     * password through PasswordStore and returns true.
     */
    private boolean savePassword() {
        if(passwordFragment != null){
            PasswordStore.setPassword(this, passwordFragment.getPassword());
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
