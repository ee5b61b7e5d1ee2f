/*
 * Stand-in for the pay server, a plain billing stand-in on loopback. It answers what the pay
 * component sends, from a data file the run names: the order protocol of act.BaseAct (channel
 * list, order creation, order verification) and the form and JSON requests of netv2 (direct-pay
 * check, limit check, coupons, fee with a coupon, coupon release, grade rights, withhold contract
 * calls). It computes what it is asked from that data and never reports an order paid unless a
 * test's own call to markPaid says so. It makes its own RSA key pair: a request encrypted as
 * netv2.ReqBuilder encrypts (a 3DES session key wrapped with the public key) is read with the
 * private key and answered in that session key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {
    private final HttpServer mServer;
    private final JSONObject mData;
    private final Set<String> mPaidOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger mSerial = new AtomicInteger(1);
    private final KeyPair mKeys;
    /** Every request: its path (with the act of an order-protocol request) and its parameters. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();

    /**
     * @param data {"channels": [{payChannelTag, payChannelName, payChannelId, sort, isDefault,
     *             activityTip}], "horizontalScreenStatus", "verticalScreenStatus", "limit" (the
     *             largest amount one payment may have), "coupons": [coupon fields as the app reads
     *             them], "grade": {userGrade, userPoint, userVipImg, rights}}
     */
    public PayServer(JSONObject data) throws IOException {
        mData = data;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            mKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static PayServer fromFile(String dataFile) throws Exception {
        return new PayServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
    }

    /** Base address for the setting pay.server. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The public key in the form of Constant.RSA_MODEL_HEX (X.509, Base64), which the app is pointed at. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(mKeys.getPublic().getEncoded());
    }

    /** For tests only: from now on the order with this cp_order_id (or contract code) verifies as paid. */
    public void markPaid(String cpOrderId) {
        mPaidOrders.add(cpOrderId);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The requests made to a path (its last part, such as "whetherPayLimit" or "act2"). */
    public List<JSONObject> requestsTo(String name) {
        List<JSONObject> found = new CopyOnWriteArrayList<JSONObject>();
        for (JSONObject request : requests) {
            if (request.optString("path").endsWith("/" + name)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = Wire.readAll(exchange.getRequestBody());
        JSONObject answer;
        try {
            if (path.endsWith("/backend")) {
                // Order protocol: version and act (little-endian shorts), encryption type, language
                // flag, then the JSON parameters.
                int act = (body[2] & 0xff) | ((body[3] & 0xff) << 8);
                JSONObject params = new JSONObject(new String(body, 6, body.length - 6, StandardCharsets.UTF_8));
                record(path + "/act" + act, params);
                answer = orderAnswer(act, params);
            } else {
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                JSONObject params = contentType.startsWith("application/json")
                        ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject(Wire.form(new String(body, StandardCharsets.UTF_8), true));
                record(path, params);
                byte[] key = params.has("sign") && params.has("nonce") ? sessionKey(params.getString("sign")) : null;
                if (key != null) {
                    params = new JSONObject(new String(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(params.getString("data"))), StandardCharsets.UTF_8));
                }
                answer = netAnswer(path.substring(path.lastIndexOf('/') + 1), params);
                if (key != null && answer.has("data")) {
                    answer.put("data", Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key, answer.get("data").toString().getBytes(StandardCharsets.UTF_8))));
                }
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 1001).put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The 3DES session key of an encrypted request, unwrapped block by block with the private key. */
    private byte[] sessionKey(String sign) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, mKeys.getPrivate());
        byte[] wrapped = HexFormat.of().parseHex(sign);
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        for (int i = 0; i < wrapped.length; i += 128) {
            key.write(rsa.doFinal(wrapped, i, Math.min(128, wrapped.length - i)));
        }
        return key.toByteArray();
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    private void record(String path, JSONObject params) throws Exception {
        requests.add(new JSONObject().put("path", path).put("params", params));
    }

    private JSONObject orderAnswer(int act, JSONObject params) throws Exception {
        JSONObject answer = new JSONObject().put("Result", "0");
        if (act == 1) {
            JSONArray channels = new JSONArray();
            JSONArray given = mData.getJSONArray("channels");
            for (int i = 0; i < given.length(); i++) {
                channels.put(new JSONObject(given.getJSONObject(i).toString()).put("sessionId", "session-" + mSerial.getAndIncrement()));
            }
            answer.put("data", new JSONObject().put("total", channels.length()).put("payChannels", channels)
                    .put("horizontalScreenStatus", mData.optInt("horizontalScreenStatus"))
                    .put("verticalScreenStatus", mData.optInt("verticalScreenStatus")));
        } else if (act == 2) {
            String tag = params.optString("pay_channel_tag");
            String order = "order-" + mSerial.getAndIncrement();
            if ("WeiXinAppPay".equals(tag)) {
                answer.put("data", weChatPrePay(order));
            } else if ("QqWalletPay".equals(tag)) {
                answer.put("data", new JSONObject().put("serialNumber", order).put("tokenId", order).put("pubAcc", "")
                        .put("pubAccHint", "").put("nonce", order).put("timeStamp", System.currentTimeMillis() / 1000)
                        .put("bargainorId", "bargainor").put("sig", order).put("sigType", "HMAC-SHA1"));
            } else if ("SuningWapPay".equals(tag)) {
                answer.put("data", url() + "/static/pay_page.html?order=" + order);
            } else {
                answer.put("data", order);
            }
        } else if (act == 3) {
            answer.put("data", mPaidOrders.contains(params.optString("cp_order_id")) ? "1" : "0");
        } else {
            answer.put("Result", "1001");
        }
        return answer;
    }

    private JSONObject netAnswer(String name, JSONObject params) throws Exception {
        JSONObject answer = new JSONObject().put("code", 0);
        BigDecimal amount = new BigDecimal(params.optString("amount", "0").isEmpty() ? "0" : params.optString("amount", "0"));
        if ("whetherPayLimit".equals(name)) {
            if (mData.has("limit") && amount.compareTo(new BigDecimal(mData.getString("limit"))) > 0) {
                return answer.put("code", 2052).put("message", "超出用户限额");
            }
            answer.put("data", new JSONObject());
        } else if ("checkPayChannel".equals(name)) {
            boolean channelUse = false;
            JSONArray channels = mData.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                channelUse |= channels.getJSONObject(i).optString("payChannelTag").equals(params.optString("pay_channel_tag_new"));
            }
            answer.put("data", new JSONObject().put("channelUse", channelUse)
                    .put("couponUse", coupons(amount).optInt("canUseNum") > 0).put("sessionId", "session-" + mSerial.getAndIncrement()));
        } else if ("findCouponNew".equals(name)) {
            answer.put("data", coupons(amount));
        } else if ("calculateActualFee".equals(name)) {
            JSONObject coupon = coupon(params.optString("user_coupon_sn"));
            if (coupon == null) {
                return answer.put("code", 1001).put("message", "no such coupon");
            }
            BigDecimal actual = actualFee(coupon, amount);
            answer.put("data", new JSONObject().put("actualFee", actual).put("orignFee", amount)
                    .put("discount", amount.subtract(actual)).put("userCouponSn", coupon.getString("userCouponSn"))
                    .put("appId", params.optInt("app_id")).put("uid", params.optInt("uid")));
        } else if ("unbindCoupon".equals(name)) {
            answer.put("data", new JSONObject());
        } else if ("gradeRights".equals(name)) {
            answer.put("data", mData.optJSONObject("grade") != null ? mData.getJSONObject("grade") : new JSONObject());
        } else if ("contract".equals(name)) {
            answer.put("data", new JSONObject().put("payResultVo", weChatPrePay("order-" + mSerial.getAndIncrement()))
                    .put("contractCode", "contract-" + params.optString("cp_order_id")).put("planId", params.optString("planId")));
        } else if ("uncontract".equals(name)) {
            answer.put("data", new JSONObject());
        } else if ("queryContract".equals(name)) {
            answer.put("data", new JSONObject().put("contractStatus", mPaidOrders.contains(params.optString("contractCode")) ? "2" : "1")
                    .put("contractCode", params.optString("contractCode")));
        } else {
            answer.put("code", 1001).put("message", "unknown request " + name);
        }
        return answer;
    }

    /** The fields WeChat's pay request takes for a prepaid order. */
    private static JSONObject weChatPrePay(String order) throws Exception {
        return new JSONObject().put("partnerid", "partner").put("prepayid", order).put("package", "Sign=WXPay")
                .put("noncestr", order).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", order);
    }

    /** The coupons of the data, each marked usable when the amount reaches its minimum. */
    private JSONObject coupons(BigDecimal amount) throws Exception {
        JSONArray list = new JSONArray();
        int canUse = 0;
        JSONArray given = mData.optJSONArray("coupons");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject coupon = new JSONObject(given.getJSONObject(i).toString());
            boolean usable = coupon.optBoolean("canUse", true)
                    && amount.compareTo(new BigDecimal(coupon.optString("payMinAmount", "0"))) >= 0;
            coupon.put("canUse", usable);
            canUse += usable ? 1 : 0;
            list.put(coupon);
        }
        return new JSONObject().put("canUseNum", canUse).put("coupons", list)
                .put("systemTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private JSONObject coupon(String sn) throws Exception {
        JSONArray given = mData.optJSONArray("coupons");
        for (int i = 0; given != null && i < given.length(); i++) {
            if (given.getJSONObject(i).optString("userCouponSn").equals(sn)) {
                return given.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Price after the coupon: payType 0 and 2 take their value off, 1 multiplies by its rate (the
     * saving capped by payMaxDiscount), 3 (cash back) leaves the price; never below zero.
     */
    static BigDecimal actualFee(JSONObject coupon, BigDecimal amount) {
        BigDecimal value = new BigDecimal(coupon.optString("payCouponValue", "0"));
        BigDecimal actual = amount;
        switch (coupon.optInt("payType")) {
            case 0:
            case 2:
                actual = amount.subtract(value);
                break;
            case 1: {
                BigDecimal saving = amount.subtract(amount.multiply(value));
                String max = coupon.optString("payMaxDiscount", "");
                if (!max.isEmpty() && saving.compareTo(new BigDecimal(max)) > 0) {
                    saving = new BigDecimal(max);
                }
                actual = amount.subtract(saving);
                break;
            }
            default:
                break;
        }
        return actual.max(BigDecimal.ZERO).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
