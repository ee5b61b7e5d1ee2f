package unnamed;

/**
 * 发生错误时的回调接口。
 */
public interface ErrorCallback {

    /**
     * @param errno 错误码。
     * @param e 错误异常
     */
    public void onFailure(int taskid, int errno, Exception e);

}
