/*
 * Under Robolectric, checks that the application object the test host creates is an SWApplication,
 * and that SWApplication.getInstance returns that very object.
 */
package com.brateria.android.application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SWApplicationTest {

	@Test
	public void hostCreatesApplicationNamedInManifest() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SWApplication);
		assertSame(RuntimeEnvironment.getApplication(), SWApplication.getInstance());
	}
}
