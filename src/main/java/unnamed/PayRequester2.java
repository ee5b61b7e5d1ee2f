/*
 * Builds and sends payment and contract requests through HttpRequest, each with a callback chain
 * that ends at a BaseCallback. Payment orders go to the contract URL and are encrypted. Rescission
 * requests and contract queries are posted as JSON. A query result is routed either to a status
 * check that reports and calls back, or straight back to the requesting package with the activity
 * finished.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

public class PayRequester2 {

    public static void submitPayment(HashMap<String, String> payInfo, BaseCallback<String> callback) {
        // Copying into a new map keeps the fixed keys added below out of the caller's map. Those
        // keys overwrite any caller values of the same name.
        HashMap<String, String> payData = new HashMap<String, String>();

        for(String key : payInfo.keySet()) {
            payData.put(key, payInfo.get(key));
        }
        payData.put("pay_channel_tag","");
        payData.put("currency","");
        payData.put("trade_type","APP");
        // Falls back to amount only when total_fee is absent; if amount is absent too, total_fee
        // is mapped to null.
        if(payInfo.get("total_fee")==null){
            payData.put("total_fee",payInfo.get("amount"));
        }

        HttpRequest.execute2(new RequestParams().
                setUrl(ServerConfig.getContractUrl()).
                setParams(payData).
                setContentType("application/json").
                setEncodeValues(false).
                setEncrypt(true),new OrderCallback(callback));
    }

    /**
     * True only for the exact value request_type_contract; a missing or empty request_type gives
     * false.
     */
    public static boolean isContractType(HashMap<String, String> params){
        String type = params.get("request_type");
        if(!StringUtils.isEmpty(type) && type.equals("request_type_contract")){
            return true;
        }
        return false;

    }

    private static void postJson(HashMap<String, Object> params, BaseCallback<String> callback){
        HttpRequest.postWithOptions(params, ServerConfig.getRescissionContractUrl(),
                "application/json", false,  new ContractCallback(callback));
    }

    /**
     * Posts to the rescission URL; the outcome is sent to pkgname and the activity is then
     * finished.
     */
    public static void submitContract(HashMap<String, Object>params,
                                      Activity activity, String pkgname){
        postJson(params, new PayResultActivityCallback(pkgname, activity));
    }


    private static void postContractQuery(HashMap<String, Object> params, BaseCallback<String> callback){
        HttpRequest.postWithOptions(params, ServerConfig.getQueryContractUrl(),
                "application/json", false,  new QueryCallback(callback));
    }

    /**
     * Only contractCode and planId are sent, each as an empty string if it is missing from data.
     */
    public static void queryContractStatus(JSONObject data, String pkgName, BaseCallback<String> callback){

        HashMap<String, Object> params = new HashMap<>();
        params.put("contractCode", data.optString("contractCode"));
        params.put("planId", data.optString("planId"));

        postContractQuery(params, new ContractStatusCallback(pkgName, callback));

    }

    public static void submitContractQuery(HashMap<String, Object>params,
                                      Activity activity, String pkgname){
        postContractQuery(params, new ContractQueryActivityCallback(pkgname, activity));
    }

}
