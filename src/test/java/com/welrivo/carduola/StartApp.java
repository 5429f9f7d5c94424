package com.welrivo.carduola;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher in the Robolectric host against the
 * backend stand-in, follows it to the screen it reaches, prints that screen's text and saves a
 * screenshot to target/start.png. Not a test: `mvn test` leaves it out by its name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends HostTestBase {

	@Test
	public void start() throws Exception {
		HomeActivity home = startApp();
		Activity tab = current(home);
		System.out.println("== " + tab.getClass().getSimpleName() + " ==");
		System.out.print(visibleText(tab));
		View root = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File(System.getProperty("user.dir"), "target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: " + out);
	}
}
