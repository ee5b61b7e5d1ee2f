package unnamed;

/**
 * Finishes the activity whenever the optional-update dialog is dismissed, by either button.
 */
class FinishOnCancelListener implements DialogDismissCallback {

    final AppUpdateManager manager;

    FinishOnCancelListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(UpdateDialog dialog) {
        manager.activity.finish();
    }
}
