package com.example.accountquwanma;

import com.example.accountquwanma.defind.URLDefind;

/**
 * Resets a forgotten password: the register screen's steps, sent to the reset URL.
 */
public class ResetPassWordActivity extends RegisterActivity {
	public ResetPassWordActivity() {
		layout = R.layout.activity_reset_pass_word;
		title = "重置密码";
		url = URLDefind.RESETPASSWORD;
		okText = "重置成功";
	}
}
