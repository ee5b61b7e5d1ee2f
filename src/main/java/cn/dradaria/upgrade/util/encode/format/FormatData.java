package cn.dradaria.upgrade.util.encode.format;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.util.Map;

/**
 * Wire format of the update server's requests and answers.
 */
public interface FormatData {

    /**
     * Replaces the request parameters in place with their encoded form.
     */
    void encodeParms(Map<String, Object> params, String secondKey, String authToken)
            throws InterceptorClientException;

    /**
     * Decodes an answer body into its JSON text.
     */
    String decodeOuput(String output, String secondKey, String authToken) throws InterceptorClientException;
}
