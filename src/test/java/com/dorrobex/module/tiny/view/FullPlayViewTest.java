/*
 * Plays lists of header-only MP4 files through a FullPlayView under Robolectric. It checks
 * vertical swipes between items, that updating another item leaves playback running, and the
 * mHbProgress counter across envelope actions, pause and resume. feed() builds the view with the
 * Exo factory, records reported codes, attaches the view and waits until it plays. at() then
 * confirms which clip plays by its duration and file name, both taken from the seconds given to
 * mp4().
 */
package com.dorrobex.module.tiny.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.MotionEvent;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.player.*;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FullPlayViewTest {
    Activity act = Robolectric.setupActivity(Activity.class);
    List<Integer> codes = new ArrayList<>();
    FullPlayView v;

    UZModuleContext ctx(String json) {
        return new UZModuleContext(json, act, null);
    }

    // header-only MP4, s seconds, 320x240
    String mp4(int s) throws Exception {
        Path f = act.getCacheDir().toPath().resolve(s + ".mp4");
        // Duration is written as s * 1000 at offset 32 against a scale of 1000 at offset 28. So
        // mp4(20) gives a 20 s file named 20.mp4, the pair that at(20) checks.
        Files.write(f, ByteBuffer.allocate(216).putInt(216).putInt(0x6d6f6f76).putInt(108).putInt(0x6d766864)
                .putInt(28, 1000).putInt(32, s * 1000).putInt(116, 100).putInt(120, 0x7472616b).putInt(124, 92)
                .putInt(128, 0x746b6864).putInt(208, 320 << 16).putInt(212, 240 << 16).array());
        return f.toString();
    }

    String data(int... secs) throws Exception {
        JSONArray a = new JSONArray();
        for (int s : secs) a.put(new JSONObject().put("url", mp4(s)));
        return "{hbNum:3,data:" + a + "}";
    }

    void feed(String json, boolean live) throws Exception {
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(ExoMediaPlayerFactory.create()).build());
        v = new FullPlayView(act);
        // The listener is set before setData so codes sent while the first item starts are kept.
        v.setOnActionListener(r -> codes.add(r.optInt("code")));
        act.setContentView(v);
        v.setData(ctx(json), live);
        at(0);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void swipe(float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Sends DOWN at y = from, then MOVE and UP at y = to, all at x = 10 and one timestamp, so
        // from greater than to is an upward swipe.
        for (int a : new int[]{0, 2, 1}) v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 10, a == 0 ? from : to, 0));
    }

    void at(int s) throws Exception {
        // Polls up to 300 times, 10 ms apart, running due looper tasks each round.
        for (int i = 0; i < 300 && !v.mVideoView.isPlaying(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(v.mVideoView.isPlaying());
        // An s of 0 only checks that something plays; otherwise both the duration and the URL must
        // match the s-second file.
        assertTrue(s == 0 || v.getDuration() == s * 1000 && v.mSlide.getBean().getUrl().endsWith("/" + s + ".mp4"));
    }

    @Test
    public void swipesMove() throws Exception {
        // replace hits every brace, so the outer object and each item get index:1; playback is
        // expected to start on the second item, the 20 s clip.
        feed(data(10, 20, 30).replace("{", "{index:1,"), false);
        at(20);
        // Swiping from 400 up to 100 moves on to the 30 s clip, and the reverse swipe comes back
        // to 20 s.
        swipe(400, 100);
        at(30);
        swipe(100, 400);
        at(20);
    }

    @Test
    public void updatingAnotherItemKeepsPlaying() throws Exception {
        feed(data(10, 20), false);
        idle(3000);
        v.updateDataAtIndex(1, "x");
        assertEquals(0, v.getCurrentItem().getInt("index"));
        // A position still at or past the 3000 ms idled shows the current item was not restarted.
        assertTrue(v.getCurrentPosition() >= 3000);
    }

    @Test
    public void redEnvelope() throws Exception {
        feed(data(60), false);
        idle(2000);
        v.hongbaoAction(2);
        idle(2000);
        v.hongbaoAction(1);
        v.pause();
        idle(2000);
        assertEquals(2, v.mHbProgress);
        v.start();
        idle(3000);
        v.hongbaoAction(4);
        idle(1000);
        assertEquals(1, v.mHbProgress);
        v.hongbaoAction(3);
        idle(2000);
        assertEquals(0, v.mHbProgress);
    }

    @Test
    public void envelopeStoppedFromItsFullEventStaysStopped() throws Exception {
        feed(data(60), false);
        v.setOnActionListener(r -> {
            codes.add(r.optInt("code"));
            // hongbaoAction(3) runs inside the listener while code 21 is being delivered. Over 8
            // s, code 21 must arrive once only and the counter must end at 0.
            if (r.optInt("code") == 21) v.hongbaoAction(3);
        });
        idle(8000);
        assertEquals(1, Collections.frequency(codes, 21));
        assertEquals(0, v.mHbProgress);
    }
}
