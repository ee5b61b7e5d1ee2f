/*
 * Callback that receives a task id and an integer length once that task yields its result.
 */
package unnamed;

/**
 * 结果回调接口。
 */
public interface ResultCallback {

    public void onResult(int taskid, int length);

}
