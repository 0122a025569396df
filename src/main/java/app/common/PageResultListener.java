package app.common;

/** The activity hosting the wizard hears here when a page has its result. */
public interface PageResultListener {
    void onPageResult(WizardPage page);
}
