package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.os.Looper;

/** A1 start: splash, first-run intro, home, login gate. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensIntroOnFirstRunThenHome() throws Exception {
		LoadAct load = Robolectric.buildActivity(LoadAct.class).setup().get();
		assertNotNull(load.findViewById(android.R.id.content));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, startedName(load));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(IndAct.class.getName(), startedName(load));
		assertTrue(load.isFinishing());

		LoadAct again = Robolectric.buildActivity(LoadAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), startedName(again));
	}
}
