/*
 * Exercises the account screens under Robolectric against the stub server: login, registration,
 * password reset and change, nickname change, feedback, and where the my tab's rows lead. Each
 * test starts MainActivity or a screen directly, fills fields with type, and taps with click. It
 * follows each launched screen with next, then waits on toasts or finishing flags, because answers
 * can come back after the tap returns. openLogin builds on openRow and myTab, and logInAs and
 * sendCodeAndSubmit reuse the same field ids across screens. The stub server's accessors are read
 * back to check what each request changed on the server side.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.view.CustomProgressDialogs;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class AccountTest extends AppTestCase {

	/**
	 * setText runs any TextWatcher on the field as typing would, which the feedback counter test
	 * relies on; a non-TextView id throws ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Takes a view rather than an activity and id, for views found inside a fragment or a row.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The user comes back to a screen that started another. */
	private static void returnTo(Activity a) {
		// Pausing then resuming runs the screen's onResume again, which is where the tests expect
		// refreshed login or profile data to appear.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		// A condition that already holds makes waitFor idle the main looper once, running whatever
		// the resume posted.
		waitFor(() -> true);
	}

	/** The my tab's own view (the home list's rows hold a tv_name too). */
	private static View myTab(MainActivity main) {
		// Tapping the tab's radio button and idling lets the fragment show before its view is
		// read.
		click(main, R.id.rb_set);
		waitFor(() -> true);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragement_setting).getView();
	}

	private static <T extends Activity> T openRow(MainActivity main, int row, Class<T> type) {
		// next fails the test if the row started nothing or a different class than expected.
		myTab(main).findViewById(row).performClick();
		return next(main, type);
	}

	private static LoginActivity openLogin(MainActivity main) {
		LoginActivity login = openRow(main, R.id.ll_head, LoginActivity.class);
		// The login button is looked up through the activity's whole view tree; waiting until it
		// exists keeps logInAs from hitting a null view.
		waitFor(() -> login.findViewById(R.id.btn_login) != null);
		return login;
	}

	/**
	 * Does not wait; callers wait on a toast or on the login screen finishing.
	 */
	private static void logInAs(LoginActivity login, String phone, String password) {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
	}

	/** The button that calls change (android:onClick), which has no id. */
	private static View changeButton(PassWordManagerActivity pw) {
		// Relies on the change button being the last child of the layout that holds et_new;
		// reordering that layout breaks this lookup.
		ViewGroup screen = (ViewGroup) pw.findViewById(R.id.et_new).getParent();
		return screen.getChildAt(screen.getChildCount() - 1);
	}

	/** Asks for a code, then submits it with the password: the register and reset screens. */
	private void sendCodeAndSubmit(Activity a, String phone, String code, String password) {
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_code);
		// Waits for the toast that follows a code request, so the stub server holds a code before
		// it is read.
		waitForToast("验证码已发送");
		// A null code submits the one the stub server holds for that phone, so the submit passes.
		// Any other value, even an empty string, is typed as is to test a refusal.
		type(a, R.id.et_yzm, code == null ? server.codeFor(phone) : code);
		type(a, R.id.et_password, password);
		click(a, R.id.btn_submit);
	}

	@Test
	public void logsInAndShowsTheUserOnTheMyTab() {
		MainActivity main = start(MainActivity.class, null);
		LoginActivity login = openLogin(main);
		ViewGroup tabs = (ViewGroup) login.findViewById(R.id.tabmain_indicator_top);
		// The second indicator tab only answers with a toast; tapping the first one again returns
		// to the form that logInAs fills.
		tabs.getChildAt(1).performClick();
		waitForToast("快捷登录,暂未开启");
		tabs.getChildAt(0).performClick();
		// The user leaves while the login is pending: the answer after that logs in without a crash.
		server.setDelay(500);
		logInAs(login, PHONE, PASSWORD);
		leave(login);
		// Both the stored login and the cleared static dialog reference are needed: together they
		// show the late answer was fully handled after the screen was destroyed.
		waitFor(() -> GloData.getLoginInfo() != null && CustomProgressDialogs.customProgressDialogs == null);
		returnTo(main);
		assertEquals("测试用户", text(myTab(main).findViewById(R.id.tv_name)));
		assertEquals(PHONE, text(myTab(main).findViewById(R.id.tv_phone)));
	}

	@Test
	public void loginRefusesBadInput() {
		LoginActivity login = openLogin(start(MainActivity.class, null));
		// Ten digits fail the phone check, five characters fail the password check, and a wrong
		// six-character password is refused by the server.
		logInAs(login, "1380013800", PASSWORD);
		waitForToast("请输入有效的手机号码");
		logInAs(login, PHONE, "12345");
		waitForToast("请输入有效的密码");
		logInAs(login, PHONE, "654321");
		waitForToast("用户名或密码错误");
		// After three refusals the screen stays open and nothing is stored as a login.
		assertFalse(login.isFinishing());
		assertNull(GloData.getLoginInfo());
	}

	@Test
	public void registersAndTheNewAccountLogsIn() {
		// The seeded user's cart first: the new account's requests then carry its own uid.
		MainActivity main = start(MainActivity.class, null);
		logIn();
		main.findViewById(R.id.rb_order).performClick();
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
		// Clearing the login makes the head row open LoginActivity again instead of
		// ChangeInfoActivity.
		GloData.setLoginInfo(null);
		LoginActivity login = openLogin(main);
		click(login, R.id.btn_regist);
		RegisterActivity reg = next(login, RegisterActivity.class);
		sendCodeAndSubmit(reg, "13912345678", null, "abcdef");
		waitForToast("注册成功");
		// The register screen finishes on success, so logInAs can reuse the login screen still
		// open beneath it.
		assertTrue(reg.isFinishing());
		logInAs(login, "13912345678", "abcdef");
		waitFor(() -> login.isFinishing());
		assertEquals("13912345678", GloData.getLoginInfo().getUser().getMobile());
		// Leaving the cart tab and tapping it again starts a new cart load, now under the new
		// account.
		main.findViewById(R.id.rb_homepage).performClick();
		waitFor(() -> true);
		main.findViewById(R.id.rb_order).performClick();
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
		// The empty view shows because the new account has no cart lines, unlike the seeded user's
		// cart loaded first.
		assertTrue(main.findViewById(R.id.fragement_order).findViewById(R.id.ll_nodata).isShown());
		assertEquals("13912345678", GloData.getLoginInfo().getUser().getMobile());
	}

	@Test
	public void resetsThePassword() {
		LoginActivity login = openLogin(start(MainActivity.class, null));
		// The btn_remenber button leads to the reset screen.
		click(login, R.id.btn_remenber);
		ResetPassWordActivity reset = next(login, ResetPassWordActivity.class);
		sendCodeAndSubmit(reset, PHONE, null, "654321");
		waitForToast("重置成功");
		assertTrue(reset.isFinishing());
		// After the reset the old password is refused and only the new one finishes the login
		// screen.
		logInAs(login, PHONE, PASSWORD);
		waitForToast("用户名或密码错误");
		logInAs(login, PHONE, "654321");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void registerAndResetRefuseBadInput() {
		RegisterActivity reg = start(RegisterActivity.class, null);
		// A ten-digit phone is refused before any code is sent.
		type(reg, R.id.et_phone, "1391234567");
		click(reg, R.id.btn_code);
		waitForToast("请输入有效的手机号码");
		// Each call keeps a valid phone and changes one field: an empty code, a five-character
		// password, the wrong code x, and finally the already seeded PHONE.
		sendCodeAndSubmit(reg, "13912345678", "", "abcdef");
		waitForToast("请输入验证码");
		sendCodeAndSubmit(reg, "13912345678", null, "abcde");
		waitForToast("请输入有效的密码");
		sendCodeAndSubmit(reg, "13912345678", "x", "abcdef");
		waitForToast("验证码错误");
		sendCodeAndSubmit(reg, PHONE, null, "abcdef");
		waitForToast("该手机号已注册");
		ResetPassWordActivity reset = start(ResetPassWordActivity.class, null);
		// The reset screen refuses a phone the server does not know.
		sendCodeAndSubmit(reset, "13912345678", null, "abcdef");
		waitForToast("该手机号未注册");
		assertFalse(reg.isFinishing() || reset.isFinishing());
	}

	@Test
	public void myTabRowsOpenTheLoginOrTheirScreens() {
		MainActivity main = start(MainActivity.class, null);
		View my = myTab(main);
		// Logged out, the phone line holds the prompt text and the name line is hidden.
		assertEquals("您未登录,请先登录!", text(my.findViewById(R.id.tv_phone)));
		assertEquals(View.GONE, my.findViewById(R.id.tv_name).getVisibility());
		// rows and screens are paired by index: rows[i] must open screens[i] once logged in.
		int[] rows = { R.id.ll_head, R.id.ll_myorder, R.id.ll_collection, R.id.ll_password, R.id.ll_yijian, R.id.ll_set };
		Class<?>[] screens = { ChangeInfoActivity.class, MyOrderActivity.class, MyCollectionActivity.class,
				PassWordManagerActivity.class, FeedBackActivity.class, SetActivity.class };
		for (int row : rows) {
			my.findViewById(row).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only its own
			// row's launch.
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		logIn();
		// logIn only sets statics, so the tab has to be resumed to pick up the login before the
		// rows lead past LoginActivity.
		returnTo(main);
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void changesTheNickname() {
		logIn();
		MainActivity main = start(MainActivity.class, null);
		ChangeInfoActivity info = openRow(main, R.id.ll_head, ChangeInfoActivity.class);
		assertEquals("测试用户", text(info.findViewById(R.id.tv_username)));
		click(info, R.id.ll_username);
		UserNameActivity name = next(info, UserNameActivity.class);
		type(name, R.id.et_username, "山野客");
		click(name, R.id.right);
		waitForToast("修改成功");
		assertTrue(name.isFinishing());
		// The server holds the new name before the screens are checked, so their updated text can
		// only come from the saved change.
		assertEquals("山野客", server.nicknameOf(PHONE));
		// Each screen shows the new name only after it is resumed, first the profile screen and
		// then the my tab.
		returnTo(info);
		assertEquals("山野客", text(info.findViewById(R.id.tv_username)));
		returnTo(main);
		assertEquals("山野客", text(myTab(main).findViewById(R.id.tv_name)));
	}

	@Test
	public void changesThePassword() {
		logIn();
		PassWordManagerActivity pw = openRow(start(MainActivity.class, null), R.id.ll_password, PassWordManagerActivity.class);
		type(pw, R.id.et_old, PASSWORD);
		type(pw, R.id.et_new, "abcdef");
		// The change button has no id, so changeButton finds it by its position.
		changeButton(pw).performClick();
		waitForToast("修改成功");
		assertTrue(pw.isFinishing());
		assertEquals("abcdef", server.passwordOf(PHONE));
		// A new login screen started directly proves the server accepts the changed password.
		LoginActivity login = start(LoginActivity.class, null);
		logInAs(login, PHONE, "abcdef");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void sendsFeedback() {
		logIn();
		FeedBackActivity fb = openRow(start(MainActivity.class, null), R.id.ll_yijian, FeedBackActivity.class);
		assertEquals("100字", text(fb.findViewById(R.id.tv_nums)));
		String words = "帐篷很好用，但是租期希望能更灵活一点，也希望多开几家门店啊!";
		type(fb, R.id.tv_content, words);
		// The text has 30 characters, which leaves 70 of the 100 allowed.
		assertEquals("70字", text(fb.findViewById(R.id.tv_nums)));
		click(fb, R.id.right);
		waitFor(() -> fb.isFinishing());
		// Exactly one feedback reached the server, carrying the text as typed.
		assertEquals(Arrays.asList(words), server.feedbacks());
	}

	@Test
	public void profileScreensRefuseBadInput() {
		logIn();
		UserNameActivity name = start(UserNameActivity.class, null);
		// An empty name is refused.
		click(name, R.id.right);
		waitForToast("用户名不能为空");
		PassWordManagerActivity pw = start(PassWordManagerActivity.class, null);
		View button = changeButton(pw);
		// The same button is pressed three times, filling one more field each time: no old
		// password, no new password, then a wrong old password 000000.
		button.performClick();
		waitForToast("请输入旧密码");
		type(pw, R.id.et_old, "000000");
		button.performClick();
		waitForToast("请输入新密码");
		type(pw, R.id.et_new, "abcdef");
		button.performClick();
		waitForToast("原密码错误");
		FeedBackActivity fb = start(FeedBackActivity.class, null);
		click(fb, R.id.right);
		// Checked right after the tap: an empty feedback is refused without the loading dialog
		// ever opening.
		assertNull(CustomProgressDialogs.customProgressDialogs);
		waitFor(() -> true);
		assertFalse(name.isFinishing() || pw.isFinishing() || fb.isFinishing());
		// None of the refused attempts changed the server: the password is as seeded and no
		// feedback arrived.
		assertEquals(PASSWORD, server.passwordOf(PHONE));
		assertTrue(server.feedbacks().isEmpty());
	}
}
