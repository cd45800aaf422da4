/*
 * Robolectric tests of the settings screen: version, about text, the rating dialog, logging out,
 * and the cache size label with its clearing. tap() clicks a view and returns the latest dialog.
 * exitButton() finds the log-out button by its place in the layout. file() writes zero-filled
 * files of a chosen size into the cache folders.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.view.CustomDialog;
import com.example.accountquwanma.view.MyDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsTest extends AppTestCase {

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static Dialog tap(View view) {
		view.performClick();
		waitFor(() -> true);
		// getLatestDialog gives the most recently shown dialog, which may be an older one if the
		// click showed none. Callers check its type or state.
		return ShadowDialog.getLatestDialog();
	}

	/** 退出登录, the last button of the screen. */
	private static View exitButton(SetActivity set) {
		// Depends on the layout: the log-out button must stay the last child of rl_img's parent.
		ViewGroup root = (ViewGroup) set.findViewById(R.id.rl_img).getParent();
		return root.getChildAt(root.getChildCount() - 1);
	}

	private static File file(File dir, String name, int size) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// Writes size zero bytes, after creating any folders in the name such as "data/".
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	@Test
	public void settingsShowVersionAboutRatingAndLogOut() {
		logIn();
		// A controller is used instead of start() so main can be paused and stopped here, then
		// restarted and resumed below to refresh its login text.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.rb_set).performClick();
		waitFor(() -> text(main.findViewById(R.id.tv_phone)).equals(PHONE));
		main.findViewById(R.id.ll_set).performClick();
		controller.pause().stop();
		SetActivity set = next(main, SetActivity.class);
		assertEquals("v1.0", text(set.findViewById(R.id.tv_version)));

		set.findViewById(R.id.rl_about).performClick();
		AboutActivity about = next(set, AboutActivity.class);
		waitFor(() -> text(about.findViewById(R.id.tv_about)).trim().startsWith("本平台是一个户外装备租赁平台"));

		// The dialog is opened once per button: confirm, then cancel. Each must dismiss its own
		// fresh CustomDialog.
		for (int button : new int[] { R.id.confirm_btn, R.id.cancel_btn }) {
			Dialog rating = tap(set.findViewById(R.id.rl_pingfen));
			assertTrue(rating instanceof CustomDialog && rating.isShowing());
			tap(rating.findViewById(button));
			assertFalse(rating.isShowing());
		}

		Dialog exit = tap(exitButton(set));
		// Cancelling the exit dialog must leave the login in place.
		tap(exit.findViewById(R.id.btn_cancel));
		assertFalse(exit.isShowing());
		assertNotNull(GloData.getLoginInfo());
		exit = tap(exitButton(set));
		tap(exit.findViewById(R.id.btn_ok));
		waitForToast("您已退出登录");
		assertNull(GloData.getLoginInfo());
		assertTrue(set.isFinishing());
		// Coming back to main must show the logged-out text, since GloData no longer holds a
		// login.
		controller.restart().resume();
		assertEquals("您未登录,请先登录!", text(main.findViewById(R.id.tv_phone)));
	}

	@Test
	public void cacheSizeCountsTheCacheFoldersAndClearingEmptiesThem() throws IOException {
		logIn();
		// External storage is marked mounted, so getExternalCacheDir gives a folder that the size
		// and the clearing can include.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		File internal = app.getCacheDir(), external = app.getExternalCacheDir();
		File big = file(internal, "data/big", 3 * 512 * 1024);
		SetActivity set = start(SetActivity.class, null);
		// 3 * 512 * 1024 = 1,572,864 bytes = 1536 KB, shown as "1.5MB".
		assertEquals("1.5MB", text(set.findViewById(R.id.tv_size)));

		Dialog ask = tap(set.findViewById(R.id.rl_img));
		assertTrue(ask instanceof MyDialog);
		assertEquals("您确定要清除缓存吗?", text(ask.findViewById(R.id.tv_restinfo_pop_tel_content)));
		// This button closes the question without deleting anything, so the file and label stay.
		tap(ask.findViewById(R.id.dialog_textViewID1));
		assertFalse(ask.isShowing());
		assertTrue(big.exists());
		assertEquals("1.5MB", text(set.findViewById(R.id.tv_size)));

		ask = tap(set.findViewById(R.id.rl_img));
		tap(ask.findViewById(R.id.dialog_textViewID));
		waitForToast("清除完成");
		// Clearing leaves the internal cache empty, including the data subfolder.
		assertArrayEquals(new String[0], internal.list());
		assertEquals("0K", text(set.findViewById(R.id.tv_size)));

		file(internal, "img/a", 1024);
		file(external, "b", 512);
		// A new SetActivity is started so the size is measured again: 1024 internal + 512 external
		// = 1536 bytes, shown as "1.5KB".
		set = start(SetActivity.class, null);
		assertEquals("1.5KB", text(set.findViewById(R.id.tv_size)));
		// Opens the question and confirms it in one chain.
		tap(tap(set.findViewById(R.id.rl_img)).findViewById(R.id.dialog_textViewID));
		assertArrayEquals(new String[0], external.list());
		assertEquals("0K", text(set.findViewById(R.id.tv_size)));
	}
}
