/*
 * Starts the app as a user would, waits until the three home tiles have rows, then prints every
 * visible text on home, draws home into a PNG and finally opens the drawer and prints its texts.
 * The media stub is installed before startApp, so sound that plays during launch gets a duration.
 */
package com.obbevia.celapp.tvf.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false): the app
 * as a user starts it, against the replacement server. Prints what the home screen and its drawer
 * show and saves a screenshot of home to home.png in the build folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {
	@Test
	public void start() throws Exception {
		// The host's part: Robolectric plays no sound, so it takes every file the app plays as a 1 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TVFMainActivity main = startApp();
		ListView[] tiles = { main.findViewById(R.id.tile1), main.findViewById(R.id.tile2), main.findViewById(R.id.tile3) };
		// Without this wait, the print and the shot could catch tiles whose lists are still empty.
		waitFor(() -> tiles[0].getChildCount() > 0 && tiles[1].getChildCount() > 0 && tiles[2].getChildCount() > 0);
		View home = main.getWindow().getDecorView();
		System.out.println("Home screen:");
		print(home);
		// A still cannot blink: the shot shows today's announcement steadily.
		main.findViewById(R.id.tile4).clearAnimation();
		Bitmap shot = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
		home.draw(new Canvas(shot));
		// The resource lies in the compiled test classes folder, and two parents up is the build
		// folder, so target/test-classes/robolectric.properties gives target/home.png.
		File png = new File(new File(Launch.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Clicking the footer header opens the drawer, whose texts are then printed from l_footer.
		click(main.findViewById(R.id.footer_reborn_header));
		System.out.println("Menu:");
		print(main.findViewById(R.id.l_footer));
		System.out.println("Screenshot: " + png);
	}

	/**
	 * Walks the tree depth first and prints only TextViews that are shown and have text, each
	 * indented by two spaces.
	 */
	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
