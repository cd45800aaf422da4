// The start command's host part (README): runs the app under Robolectric, the Android host here, against the stub server.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.accountquwanma.MainActivity;
import com.example.accountquwanma.fragment.HomePagerFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stub server and MainActivity with the manifest's application (located where the location.*
 * system properties say, else the failed fix), waits for the home list, then prints the texts on screen,
 * saves target/screenshot.png and names the seeded user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStarter {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = HomePagerFragment.lv_shop;
			long deadline = System.currentTimeMillis() + 30000;
			while (list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("the home list did not load");
				}
				idle();
			}
			for (int i = 0; i < 40; i++) {
				idle();
			}
			View root = main.getWindow().getDecorView();
			System.out.println("==== texts on screen ====");
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("==== screenshot: " + new File("target/screenshot.png").getAbsolutePath());
			ShopData.User user = ShopData.load().users.get(0);
			System.out.println("==== seeded user: phone " + user.mobile + ", password " + user.password);
		} finally {
			server.stop();
		}
	}

	/** Runs what is due on the main looper (answers, images), then waits a little. */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
