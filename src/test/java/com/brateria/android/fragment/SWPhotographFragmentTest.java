/*
 * Drives SWPhotographFragment inside a Robolectric FragmentActivity and checks the intents it
 * launches for camera capture, album picking and cropping, plus how it resolves an album photo's
 * file path. Before each test, setUp attaches a fresh fragment under the tag photo to a started
 * activity. The started helper then pops the next activity launched for a result and checks its
 * request code. The nested MediaProvider answers media-store queries, so the path lookup through a
 * content uri runs without a real media database.
 */
package com.brateria.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SWPhotographFragmentTest {

	/**
	 * Rebuilt for each test; recreate swaps the activity inside it, so get() is called again each
	 * time rather than cached.
	 */
	private ActivityController<FragmentActivity> controller;
	private SWPhotographFragment fragment;

	/** Test stand-in for the host's media provider: answers the DATA column for the uri asked. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Columns follow the caller's projection, and the row has a single value, so the
			// projection must have exactly one column; MatrixCursor rejects a row whose length
			// differs.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Example: a query for .../media/42 yields /sdcard/DCIM/42.jpg, the value the path
			// test expects.
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		fragment = new SWPhotographFragment();
		controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "photo").commit();
		// Runs the add now rather than later on the main looper, so the fragment is attached
		// before any test calls it.
		controller.get().getSupportFragmentManager().executePendingTransactions();
	}

	private Intent started(int requestCode) {
		IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	@Test
	public void cameraWritesToPhotoFileInExternalCache() {
		fragment.getPhotoFromCamare(1);
		Intent intent = started(1);
		File photo = fragment.getPhotoFile();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		assertEquals(Uri.fromFile(photo), intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(controller.get().getExternalCacheDir(), photo.getParentFile());
		assertTrue(photo.getName().matches("IMG_\\d+\\.jpg"));
	}

	@Test
	public void photoFileSurvivesRecreation() {
		fragment.getPhotoFromCamare(1);
		// recreate destroys and rebuilds the activity; the fragment manager brings back a new
		// instance under the same tag, and the test requires it to report the same photo file as
		// before.
		controller.recreate();
		SWPhotographFragment restored = (SWPhotographFragment) controller.get().getSupportFragmentManager().findFragmentByTag("photo");
		assertTrue(restored != fragment);
		assertEquals(fragment.getPhotoFile(), restored.getPhotoFile());
	}

	@Test
	public void albumPicksImages() {
		fragment.getPhotoFromAlbum(2);
		Intent intent = started(2);
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void cropKeepsRequestedProportion() {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		fragment.startPhotoZoom(uri, 300, 3);
		Intent square = started(3);
		assertEquals("com.android.camera.action.CROP", square.getAction());
		assertEquals(uri, square.getData());
		assertEquals("true", square.getStringExtra("crop"));
		assertEquals(1, square.getIntExtra("aspectX", 0));
		assertEquals(1, square.getIntExtra("aspectY", 0));
		assertEquals(300, square.getIntExtra("outputX", 0));
		assertEquals(300, square.getIntExtra("outputY", 0));
		assertTrue(square.getBooleanExtra("noFaceDetection", false));
		assertTrue(square.getBooleanExtra("return-data", false));

		fragment.startPhotoZoom(uri, 600, 400, 4);
		Intent wide = started(4);
		assertTrue(wide.getIntExtra("aspectX", 0) > 0);
		// Cross-multiplied so any ratio equal to 600:400 passes: 3:2 gives 600*2 = 400*3 = 1200,
		// and 600:400 itself passes too.
		assertEquals(600 * wide.getIntExtra("aspectY", 0), 400 * wide.getIntExtra("aspectX", 0));
		assertEquals(600, wide.getIntExtra("outputX", 0));
		assertEquals(400, wide.getIntExtra("outputY", 0));
	}

	@Test
	public void albumPhotoPathFromFileOrMediaStore() throws Exception {
		File file = File.createTempFile("album", ".jpg", controller.get().getCacheDir());
		// A file uri resolves straight to its path, with no provider involved.
		assertEquals(file.getPath(), fragment.getAlbumPhotoPath(Uri.fromFile(file)));

		// Registers MediaProvider under the authority media, which media-store content uris use,
		// so the lookup below reaches it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Uri content = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
		assertEquals("/sdcard/DCIM/42.jpg", fragment.getAlbumPhotoPath(content));
	}
}
