package unnamed;

public class Base64Util {

    public static byte[] base64Decode(String text){
        return Base64Codec.decode(text.getBytes());
    }

    public static String base64Encode(byte[] data){
        return new String(Base64Codec.encode(data));
    }
}
