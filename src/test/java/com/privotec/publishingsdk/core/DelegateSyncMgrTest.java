/*
 * Unit tests of DelegateSyncMgr. Each test builds one directly with a Recorder as the startup
 * delegate, one chosen game delegate and null in every other slot. Each test makes calls before or
 * after onPSDKReady and checks what reaches the game's delegates.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.*;

import com.privotec.publishingsdk.core.PsdkTestSupport.Recorder;
import com.privotec.publishingsdk.services.DynamicAppExpansionDelegate;
import com.privotec.publishingsdk.services.LoadingStatus;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelegateSyncMgrTest {
    private final Recorder recorder = new Recorder();

    /**
     * Collects each progress percentage in order of arrival; the other two callbacks do nothing.
     */
    static class Progress implements DynamicAppExpansionDelegate {
        final List<Integer> updates = new ArrayList<Integer>();

        @Override
        public void contentDidLoad(List<String> packsNames) {
        }

        @Override
        public void contentFailedToLoad(List<String> packsNames, LoadingStatus status) {
        }

        @Override
        public void contentLoadProgressUpdate(List<String> packsNames, int progressPercentage) {
            updates.add(progressPercentage);
        }
    }

    /** A game's delegate whose callbacks come from its base class. */
    static class Game extends Progress {
    }

    private DelegateSyncMgr delegateSyncMgr(RewardedAdsDelegate rewardedAds, DynamicAppExpansionDelegate expansion) {
        // Constructor positions: the startup delegate comes first, rewarded ads fourth and the
        // expansion delegate last, and the rest stay null.
        return new DelegateSyncMgr(recorder.as(StartupDelegate.class), null, null, rewardedAds, null, null, expansion);
    }

    @Test
    public void eachProgressUpdateAfterReadyReachesADelegateThatInheritsIt() {
        Game game = new Game();
        DelegateSyncMgr delegateSyncMgr = delegateSyncMgr(null, game);
        delegateSyncMgr.onPSDKReady();
        List<String> packs = Arrays.asList("level2");
        // These updates come after onPSDKReady, so they are expected to pass straight through in
        // order, 10 and then 60.
        delegateSyncMgr.contentLoadProgressUpdate(packs, 10);
        delegateSyncMgr.contentLoadProgressUpdate(packs, 60);
        assertEquals(Arrays.asList(10, 60), game.updates);
    }

    @Test
    public void anAdShownAndClosedBeforeReadyIsNotShownAgainAtReady() {
        DelegateSyncMgr delegateSyncMgr = delegateSyncMgr(recorder.as(RewardedAdsDelegate.class), null);
        delegateSyncMgr.adWillShow();
        delegateSyncMgr.adDidClose();
        delegateSyncMgr.onPSDKReady();
        // The recorded order shows adDidClose reaching the delegate before onPSDKReady, and
        // adWillShow not reaching it at all.
        assertEquals(Arrays.asList("adDidClose", "onPSDKReady"), recorder.calls);
    }
}
