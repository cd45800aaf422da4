/*
 * Settings screen: shows the app's version and cache size, and sends taps on its rows to a
 * clear-cache confirmation, the about screen, a rating dialog or closing. The activity is the
 * click listener for every row and for the title bar's back button, and onClick dispatches on the
 * view id. Logging out goes through exit and a bottom dialog that clears the shared login state in
 * GloData before the screen finishes.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.utils.DataCleanManager;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomDialog;
import com.example.accountquwanma.view.MyDialog;

/**
 * 设置
 * 
 */
public class SetActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_img;
	private RelativeLayout rl_about;
	private RelativeLayout rl_pingfen;
	private TextView tv_version;
	private TextView tv_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		// The title bar's back button reports R.id.back, so it reaches the same onClick switch as
		// the rows.
		TitleBarControl.init(SetActivity.this, "设置", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);

		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_pingfen = (RelativeLayout) findViewById(R.id.rl_pingfen);
		rl_img = (RelativeLayout) findViewById(R.id.rl_img);
		rl_img.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_pingfen.setOnClickListener(this);

		// getVersionName returns an empty string when the package lookup fails, so the label then
		// reads just "v".
		tv_version.setText("v" + getVersionName());

		// If reading the cache size throws, only the stack trace is printed and tv_size keeps the
		// text the layout gives it.
		try {
			String size = DataCleanManager.getTotalCacheSize(this);
			System.out.println(size + "=============");
			tv_size.setText(size + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads versionName from this app's own PackageInfo; the flags value 0 asks for no extra
	 * package data.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String versionName;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_img:
			// The left button ("确定") clears the cache and the right one ("取消") only cancels the
			// dialog.
			new MyDialog(this, R.style.MyDialog, "您确定要清除缓存吗?", "确定", "取消", "",
					false, new MyDialog.DialogClickListener() {
						@Override
						public void onLeftBtnClick(Dialog dialog,
								EditText et_orderNo) {
							DataCleanManager.clearAllCache(SetActivity.this);
							dialog.dismiss();
							// The label is set to "0K" directly; the size is not read again after
							// clearing.
							tv_size.setText("0K");
							Toast.makeText(SetActivity.this, "清除完成", Toast.LENGTH_LONG).show();

						}

						@Override
						public void onRightBtnClick(Dialog dialog) {
							dialog.cancel();

						}
					}).show();
			break;
		case R.id.rl_about:
			Intent intent = new Intent(SetActivity.this,
					AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_pingfen:
			CustomDialog mCustomDialog = new CustomDialog(SetActivity.this,
					R.style.mystyle, R.layout.customdialog);
			mCustomDialog.show();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 退出当前账号
	 */
	public void exit(View view) {
		// The View argument is not used; the call only opens the logout dialog.
		showDialog();
	}

	/**
	 * Builds a full-width dialog from exit_dialog that uses the main_menu_animstyle animation and
	 * closes on a touch outside it.
	 */
	private void showDialog() {
		View mView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
		Button btn_ok = (Button) mView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
		final Dialog dialog = new Dialog(SetActivity.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset is the full display height; onWindowAttributesChanged below applies these
		// edited attributes to the dialog's window.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token is cleared on the current login object before GloData drops it, so
				// screens that test getLoginInfo() for null, as ShopDeatilActivity does, treat the
				// user as logged out.
				GloData.getLoginInfo().setToken(null);
				GloData.setLoginInfo(null);
				Toast.makeText(SetActivity.this, "您已退出登录", Toast.LENGTH_LONG).show();
				finish();
				dialog.dismiss();
			}
		});
	}

}
