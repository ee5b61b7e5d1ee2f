/*
 * Shared setup for the pay-screen tests: before each test it resets the pay and analytics statics,
 * starts a PayServer on PayCoreTest.DATA and points the app at it through the pay.server property
 * and the server's RSA key; after each test it clears the property and stops the server.
 * Subclasses build intents from payInfo and channels, drive views with the tap helpers, which
 * first idle past the double-click guard and then idle again so posted work runs, and read what
 * was sent to the game with gameResults.
 */
package cn.dradaria.paycomponent.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.paycomponent.PayCoreTest;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.model.PayChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.PayServer;
import testutil.Statics;

/**
 * Starts the pay screens the way AppUpdateManager does, against the pay-server stand-in.
 */
public abstract class ScreenTestBase {
    /**
     * Package name put in every start intent; gameResults counts only broadcasts addressed to it.
     */
    static final String GAME = "com.example.game";
    Application app;
    PayServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Statics.resetPay();
        Statics.resetAnalytics();
        server = new PayServer(new JSONObject(PayCoreTest.DATA));
        System.setProperty("pay.server", server.url());
        // The screens encrypt with this key, so it has to match the server that was just started.
        Constant.RSA_MODEL_HEX = server.publicKey();
    }

    @After
    public void stopServer() {
        System.clearProperty("pay.server");
        server.stop();
    }

    /**
     * Order fields the screens read; cp-1 is the order id that PadPayActivityTest later marks
     * paid, and product_name is what the screens show as the item.
     */
    static HashMap<String, String> payInfo(String amount) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("app_id", "1");
        info.put("uid", "7");
        info.put("amount", amount);
        info.put("cp_order_id", "cp-1");
        info.put("product_name", "100 金币");
        return info;
    }

    /**
     * Sort numbers follow the order of the tags, from 1, all with the same session id; for ("A",
     * "B") A gets sort 1 and B sort 2.
     */
    static ArrayList<PayChannel> channels(String... tags) {
        ArrayList<PayChannel> list = new ArrayList<PayChannel>();
        for (int i = 0; i < tags.length; i++) {
            PayChannel channel = new PayChannel();
            channel.setPayChannelTag(tags[i]);
            channel.setPayChannelName(tags[i]);
            channel.setSessionId("session-1");
            channel.setSort(i + 1);
            list.add(channel);
        }
        return list;
    }

    Intent intent(Class<? extends Activity> screen, HashMap<String, String> info, ArrayList<PayChannel> channels) {
        Intent intent = new Intent(app, screen);
        intent.putExtra("pay_info", info);
        intent.putParcelableArrayListExtra("payChannels", channels);
        intent.putExtra("package_name", GAME);
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view, past the screens' double-click guard. */
    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View view) {
        // The 600 ms of idle time pass first, so a tap right after an earlier one still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list, past the double-click guard. */
    static void tapItem(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A fresh row view is made from the adapter, because the ListView may not have laid out
        // that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result codes of the broadcasts sent to the game, in order. */
    List<Integer> gameResults() {
        List<Integer> codes = new ArrayList<Integer>();
        // Broadcasts with another action or package are skipped; a broadcast without response_code
        // shows up as -100.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("nubia.pay.broadcast.action".equals(sent.getAction()) && GAME.equals(sent.getPackage())) {
                codes.add(sent.getIntExtra("response_code", -100));
            }
        }
        return codes;
    }
}
