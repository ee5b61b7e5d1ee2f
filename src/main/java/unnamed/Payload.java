package unnamed;

/**
 * 封装字节数据的类。
 */
public class Payload {

    /**
     * The setter stores the caller's array reference as given, without copying.
     */
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
