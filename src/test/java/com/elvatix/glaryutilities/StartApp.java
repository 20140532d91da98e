/*
 * Follows the app's start-up chain the way a device would: each activity is built from the intent
 * the previous one started, until one starts nothing, and the last one built is the screen
 * reported. Before that, it mounts a storage folder and registers the DeviceProviders stubs under
 * the SMS, call log and contacts authorities, so the app's queries on those authorities reach
 * them.
 */
package com.elvatix.glaryutilities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatix.stubs.DeviceProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app in its host: mvn -B -q test -Dtest=StartApp -Dsdcard=DIR. Mounts DIR (a new
 * temporary folder when none is given) as external storage, launches the launcher activity, builds
 * each activity that the screen in front starts, prints the visible texts of the screen in front
 * and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String sdcard = System.getProperty("sdcard");
		// An empty -Dsdcard value counts as none, and mkdirs creates a named folder that does not
		// exist yet.
		File root = sdcard == null || sdcard.isEmpty() ? Files.createTempDirectory("sdcard").toFile() : new File(sdcard);
		root.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());

		Robolectric.setupContentProvider(DeviceProviders.Sms.class, "sms");
		Robolectric.setupContentProvider(DeviceProviders.CallLog.class, "call_log");
		Robolectric.setupContentProvider(DeviceProviders.Contacts.class, "com.android.contacts");
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the launcher activity declared for this package.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity front = null;
		// The chain ends at an intent without a component, such as an implicit one, or at a screen
		// that starts nothing.
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(screen, intent).setup().get();
			intent = shadowOf(front).getNextStartedActivity();
		}
		// Runs messages still queued on the main thread, so the front screen shows what it posted
		// after setup.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		System.out.println("Screen in front: " + front.getClass().getSimpleName());
		printTexts(front.getWindow().getDecorView());

		View decor = front.getWindow().getDecorView();
		// Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
		// height when the window has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist,
		// as it does under mvn.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
