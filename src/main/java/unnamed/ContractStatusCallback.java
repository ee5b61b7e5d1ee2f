/*
 * Turns a contract status query response into a pay result. The response text is parsed as JSON.
 * The requesting package receives either code 0 with the raw response or code 128 with a string
 * resource, and the wrapped callback then gets the same code with an empty message.
 */
package unnamed;

import cn.dradaria.paycomponent.AppContext;

import org.json.JSONObject;

final class ContractStatusCallback extends BaseCallback<String> {
    final String packageName;
    final BaseCallback callbackTarget;

    ContractStatusCallback(String packagename, BaseCallback callback) {
        this.packageName = packagename;
        this.callbackTarget = callback;
    }

    @Override
    public void callback(int responseCode, String data) {
        handleContractResult(responseCode, data);
    }


    public void handleContractResult(int resultCode, String data) {
        JSONObject resObject = JsonUtils.parseObject(data);

        // contract status "2" means the contract was signed
        if (resObject.optString("contractStatus").equals("2")) {
            PayResultSender.sendPayResult(packageName, 0, data);
            callbackTarget.callback(0, "");
        } else {
            // A missing contractStatus reads as an empty string through optString, so that case
            // also lands here with code 128.
            PayResultSender.sendPayResult(packageName, 128, AppContext.getInstance()
                    .getString(2131624074));
            callbackTarget.callback(128, "");
        }

    }

}
