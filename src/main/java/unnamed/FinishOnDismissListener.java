package unnamed;

/**
 * Finishes the activity whenever the forced-update dialog is dismissed.
 */
class FinishOnDismissListener implements DialogDismissCallback {

    final AppUpdateManager manager;

    FinishOnDismissListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(UpdateDialog dialog) {
        manager.activity.finish();
    }
}
