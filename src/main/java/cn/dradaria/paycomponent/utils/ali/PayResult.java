/*
 * Splits Alipay's raw answer on ';' and keeps the text inside the braces of each named part. A
 * null answer, or a part that is missing, leaves the matching getter returning null.
 */
package cn.dradaria.paycomponent.utils.ali;

/**
 * The answer of Alipay's PayTask.pay: "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // resultStatus is tested before result because it also starts with "result"; in the other
        // order the status would be stored in result.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("result")) {
                result = valueOf(part);
            } else if (part.startsWith("memo")) {
                memo = valueOf(part);
            }
        }
    }

    private static String valueOf(String part) {
        int start = part.indexOf('{');
        int end = part.lastIndexOf('}');
        // Takes the text between the first '{' and the last '}'. A part without both, such as
        // "memo=", gives an empty string.
        return start >= 0 && end > start ? part.substring(start + 1, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
