/*
 * Runnable that, when run, hands its stored context and callback to the owner's reporter.
 */
package unnamed;

import android.content.Context;

class ContextTaskRunnable implements Runnable {
  final TaskOwner owner;
  private final Context context;
  private final StateCallback callback;

  ContextTaskRunnable(TaskOwner owner, Context context, StateCallback callback) {
    this.owner = owner;
    this.context = context;
    this.callback = callback;
  }

  @Override public void run() {
    try {
      // Any exception from the report is swallowed, so the thread running this task never sees it.
      owner.reporter.report(context, callback);
    } catch (Exception e) {
      // failures are ignored
    }
  }
}
