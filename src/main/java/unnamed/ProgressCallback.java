package unnamed;

/**
 * 进度回调接口。
 */
public interface ProgressCallback {

    /**
     * @param completedSize 已完成的字节数。
     * @param totalSize 总字节数。
     */
    public void onProgress(int taskid, long completedSize, long totalSize);

}
