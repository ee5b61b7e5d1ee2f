/*
 * Mutable holder for one byte array, stored and returned by reference without copying.
 */
package cn.dradaria.paycomponent.netengine;

/**
 * 封装字节数据的类。
 */
public class BufferData {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
