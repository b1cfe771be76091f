/*
 * Runs one SDK session the way a game would, under Robolectric: a local SdkServer takes the
 * requests, AppSDK.init starts the modules, a reply listener prints every answer, and three
 * actions go through ActionCenter. Replies and HTTP answers come back by way of the main looper,
 * which Robolectric runs only when told to, so the final loop advances it before the server's
 * records are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

// The game's part, with Robolectric as its host: start the SDK, send a few actions, print what came back.
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static void send(String name, Map<String, Object> extra, String tag) {
        // Copies extra into a HashMap, because the Map.of values passed in are immutable and an
        // action's extra is a public, writable field.
        ActionCenter.getInstance().doAction(new Action(name, new HashMap<>(extra), tag));
    }

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer();
        AppSDKConfig config = new AppSDKConfig();
        config.ServerUrl = server.url();
        config.GameID = "1001";
        config.Channel = "example";
        config.AppLogKey = "example-key";
        // init needs a live Activity, so setup() first takes it through its create and resume
        // steps.
        AppSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), config);
        ActionCenter.getInstance().setReplyListener((action, tag, code, msg) ->
                System.out.println("reply " + action + " tag=" + tag + " code=" + code + " msg=" + msg));

        send("user_account_id", Map.of("userAccountId", "player-1"), "t1");
        send("report_log_post", Map.of("eventType", "game", "eventName", "level_up", "logType", 5.0), "t2");
        send("htlog-report", Map.of("logs", new ArrayList<>(List.of(Map.of("eventName", "open_shop")))), "t3");

        // lets the log writer's delay pass and the requests come back
        for (int i = 0; i < 20; i++) {
            // Advancing the paused main looper runs the log writer's delayed send and any posted
            // replies; the sleep gives EasyHttp's worker threads real time to reach the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        for (String path : new String[]{"sdk/api/v1/active", "htlog/api/v1/report"})
            System.out.println("server kept on " + path + ": " + server.received(path));
    }
}
