/*
 * Robolectric tests of remote configuration. startWith builds a psdk.json with a fixed global
 * section, a fetcher section that points at the given domain with bucket 3, and optional extra
 * sections. It registers Recorder proxies, creates a ConfigurationFetcherHelper over a local map
 * under the "service" key, and then resumes the life cycle. Tests either serve JSON from a
 * LoopbackHttpsServer or point at localhost:1, where the fetch is expected to fail. They then
 * check the values seen by the fetcher, the helper, the external configuration and the cache file.
 */
package com.privotec.publishingsdk.configurationfetcher;

import static com.privotec.publishingsdk.core.PsdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.LoopbackHttpsServer;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.ConfigurationDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFetcherImplTest {
    private final Recorder recorder = new Recorder();
    private LoopbackHttpsServer server;
    /**
     * Local defaults are a=local and b=kept; fetched keys in the "service" dictionary are expected
     * to override a and leave b.
     */
    private ConfigurationFetcherHelper helper;

    @After
    public void tearDown() {
        stop();
        if (server != null) {
            server.close();
        }
    }

    private ServiceManager startWith(Activity activity, String domain, String more) {
        ServiceManager.setConfigurationDelegate(recorder.as(ConfigurationDelegate.class));
        // more follows the fetcher section, so it must be empty or begin with a comma.
        ServiceManager serviceManager = setup("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\", \"sessionTime\": 0}, "
                + "\"configurationFetcher\": {\"serverDomain\": \"" + domain + "\", \"bucket\": 3}" + more + "}", activity, recorder.as(StartupDelegate.class));
        Map<String, Object> local = new HashMap<String, Object>();
        local.put("a", "local");
        local.put("b", "kept");
        // Created before onResume, whose fetch the test expects this helper to receive.
        helper = new ConfigurationFetcherHelper(local, "service", recorder.as(ConfigurationFetcherDelegate.class));
        serviceManager.getAppLifeCycleMgr().onResume();
        return serviceManager;
    }

    @Test
    public void aFetchReachesTheFetcherItsDelegateAndTheRegisteredHelpers() throws Exception {
        server = new LoopbackHttpsServer();
        server.body = "{\"plain\": \"v1\", \"service\": {\"a\": \"fetched\", \"n\": 5}, "
                + "\"externalConfiguration\": {\"buyMePopupEnabled\": true, \"rateMePopupEnabled\": false}}";
        ServiceManager serviceManager = startWith(activity(), server.domain(), ", \"externalConfiguration\": {\"buyMePopupEnabled\": false, \"rateMePopupEnabled\": true}");
        ConfigurationFetcher fetcher = serviceManager.getConfigurationFetcher();
        waitUntil(() -> recorder.has("onConfigurationLoaded"));

        // Checked by prefix: the store, the test app's package and the language from the global
        // section form the path, and the bucket from the fetcher section follows as a query
        // parameter.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/remote-config/v2/google/com.privotec.publishingtestapp?language=en"));
        assertTrue(server.requests.get(0).contains("&bucket=3"));
        assertEquals("v1", fetcher.getString("plain"));
        assertEquals(5, fetcher.getDictionary("service").get("n"));
        assertTrue(recorder.has("onConfigurationFetched:true"));
        assertEquals("fetched", helper.getString("a"));
        // b is absent from the fetched dictionary, so it keeps its local value.
        assertEquals("kept", helper.getString("b"));
        // The fetched externalConfiguration wins over the local section: buy-me becomes true and
        // rate-me false, the reverse of psdk.json.
        assertTrue(serviceManager.getExtConfiguration().isBuyMePopupEnabled());
        assertFalse(serviceManager.getExtConfiguration().isRateMePopupEnabled());
    }

    @Test
    public void theCachedConfigurationServesWhenTheServerIsDownAndANewSessionFetchesAgain() throws Exception {
        server = new LoopbackHttpsServer();
        server.body = "{\"plain\": \"v1\", \"service\": {\"a\": \"fetched\"}}";
        Activity activity = activity();
        AppLifeCycleMgr mgr = startWith(activity, server.domain(), "").getAppLifeCycleMgr();
        waitUntil(() -> recorder.has("onConfigurationLoaded"));

        // After the body changes, a pause of just over a second is expected to make the resume
        // start a new session with sessionTime 0 and fetch v2.
        server.body = "{\"plain\": \"v2\"}";
        mgr.onPaused();
        Thread.sleep(1100);
        mgr.onResume();
        waitUntil(() -> "v2".equals(ServiceManager.instance().getConfigurationFetcher().getString("plain")));
        File cache = new File(activity.getCacheDir(), "ttpsdk/configuration.json");
        // Waiting until the cache file holds v2 makes sure that the restart below reads the newest
        // body.
        waitUntil(() -> String.valueOf(new PublishingSDKFileUtils().getStringFromFile(cache.getPath())).contains("v2"));

        // The domain is kept after the server closes, so the restart points at a port that no
        // longer answers. The cached v2 must then be served, and onConfigurationFetched is still
        // expected to report true.
        String domain = server.domain();
        server.close();
        server = null;
        stop();
        recorder.calls.clear();
        ConfigurationFetcher fetcher = startWith(activity, domain, "").getConfigurationFetcher();
        waitUntil(() -> recorder.has("onConfigurationLoaded"));
        assertEquals("v2", fetcher.getString("plain"));
        assertTrue(recorder.has("onConfigurationFetched:true"));
    }

    @Test
    public void externalConfigurationAnswersFromItsSection() throws Exception {
        ServiceManager serviceManager = startWith(activity(), "localhost:1", ", \"externalConfiguration\": {\"rateMePopupEnabled\": true}");
        waitUntil(() -> recorder.has("onConfigurationLoaded"));
        assertTrue(serviceManager.getExtConfiguration().isRateMePopupEnabled());
        assertFalse(serviceManager.getExtConfiguration().isBuyMePopupEnabled());
        // Stopping here means the second start builds a new ServiceManager from a psdk.json that
        // has no externalConfiguration section.
        stop();

        recorder.calls.clear();
        serviceManager = startWith(activity(), "localhost:1", "");
        waitUntil(() -> recorder.has("onConfigurationLoaded"));
        assertFalse(serviceManager.getExtConfiguration().isRateMePopupEnabled());
        // The fetch to localhost:1 reports false, and the helper keeps its local value for a.
        assertTrue(recorder.has("onConfigurationFetched:false"));
        assertEquals("local", helper.getString("a"));
    }
}
