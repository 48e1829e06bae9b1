/*
 * Runs DataEngine's replay flow against a BackendServer whose URL goes into the static
 * ReplayRequest.host before each test. The info helper builds the login details, which
 * replayPrepare takes; autoConfigureReplayAll then fetches asynchronously and reports each step as
 * a Response, so the tests poll with waitFor. Once the metadata has been fetched, draw data are
 * pulled by stepping the play time through dataEngineUpdatePlayTime with a DataCallBack.
 */
package com.bokecc.sdk.mobile.live.engine;

import com.bokecc.sdk.mobile.live.net.replay.request.impl.ReplayRequest;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.prisavan.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The CC replay data engine: an unknown record fails its login at the replay service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataEngineTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // host is static, so every test points it at its own new server.
        ReplayRequest.host = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the record id differs between tests: "nope" is a record the server doesn't have, and
     * "rec703" is one it has.
     */
    private static ReplayLoginInfo info(String recordId) {
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setRoomId("cc703");
        info.setUserId("ccuser");
        info.setRecordId(recordId);
        info.setViewerName("考友0001");
        return info;
    }

    @Test
    public void unknownRecordFailsLogin() throws Exception {
        DataEngine engine = new DataEngine();
        engine.replayPrepare(RuntimeEnvironment.getApplication(), info("nope"));
        List<DataEngine.Response> responses = new ArrayList<>();
        engine.autoConfigureReplayAll(responses::add, null);
        Backend.waitFor(() -> !responses.isEmpty());
        // The first Response is the login step, failed, with the server's message for a missing
        // replay.
        assertEquals(DataEngine.EventType.LOGIN, responses.get(0).type);
        assertFalse(responses.get(0).isSuccess);
        assertEquals("回放不存在", responses.get(0).msg);
        // A failed login leaves the media unfetched.
        assertFalse(engine.isMediaFetched());
    }

    /** The record's one stroke (page d1/0, at 3 s) is handed over once it is due, not again on later ticks. */
    @Test
    public void aDueDrawIsDeliveredOnce() throws Exception {
        DataEngine engine = new DataEngine();
        engine.replayPrepare(RuntimeEnvironment.getApplication(), info("rec703"));
        engine.autoConfigureReplayAll(response -> { }, null);
        // Waits until the metadata, which includes the strokes, has been fetched; stepping the
        // play time earlier would find nothing to deliver.
        Backend.waitFor(engine::isMetaDataFetched);
        List<ReplayDrawData> draws = new ArrayList<>();
        // Only the draw callback records anything; page and animation data are ignored.
        DataEngine.DataCallBack screen = new DataEngine.DataCallBack() {
            @Override
            public void dataEngineDidFetchPageDataAtTime(long playTime, ReplayStaticPageInfo pageInfo) {
            }

            @Override
            public void dataEngineDidFetchAnimationDataAtTime(long playTime, ReplayStaticPageAnimation animation) {
            }

            @Override
            public void dataEngineDidFetchDrawDataAtTime(long playTime, List<ReplayDrawData> drawDataList) {
                draws.addAll(drawDataList);
            }
        };
        // Each second from 1 to 6 is stepped once: the stroke at 3 s is delivered on tick 3, and
        // ticks 4 to 6 must not deliver it again, so draws ends with one entry.
        for (long second = 1; second <= 6; second++) {
            engine.dataEngineUpdatePlayTime(second, screen);
        }
        assertEquals(1, draws.size());
        assertEquals(3, draws.get(0).getTime());
    }
}
