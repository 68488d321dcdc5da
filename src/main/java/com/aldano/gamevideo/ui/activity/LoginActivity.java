/*
 * Lets the user sign in either with phone number and password or through a SINA, WEIXIN or QQ
 * authorization, then stores the result through UserManager and closes. Both routes take two
 * server steps. A first SDK call returns a uid and token, which are stored and passed to a second
 * user call. The reply to that second call goes to the shared loginCallback, which saves the
 * parsed User, broadcasts EVENT_LOGIN, starts a phone lookup handled by phoneCallback, and returns
 * the caller's result code before finishing. Requests are tagged with TAG so onDestroy can cancel
 * those still pending.
 */
package com.aldano.gamevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.server.net.SignRequestParams;
import com.aldano.gamevideo.umeng.ShareHelper;
import com.aldano.gamevideo.umeng.UMConstant;
import com.aldano.gamevideo.umeng.UmengAnalytics;
import com.aldano.gamevideo.umeng.UmengShareCallback;
import com.aldano.gamevideo.util.KeyboardUtil;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.SmoothSwitchScreenUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	/**
	 * Request code used by startForResult; callers match it in their own onActivityResult.
	 */
	public static final int REQUEST_LOGIN = 0x01;

	private ImageButton	backButton;
	private Button	registerButton, forgetPwdButton, loginButton;

	private EditText	phoneEdit, passwordEdit;
	private ImageView	sinaIcon, weixinIcon, qqIcon;
	private TextView	protocolText;
	private CheckBox	protocolCheckBox;

	private ShareHelper shareHelper;

	private String phone, password; // 手机号码和密码
	private int resultCode = -1; // 外部触发登录时传入的result code，登录成功后作为结果返回
	/**
	 * NEW_TASK lets a non-activity context launch this screen, and CLEAR_TOP clears activities
	 * above an existing instance in the task.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// 带参数跳转
	public static void startForResult(Context context, int code) {
		// The context is cast to Activity, so it must be one. The code is read in initData and is
		// what this screen returns on a successful login, in place of RESULT_OK.
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("result_code", code);
		((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
		SmoothSwitchScreenUtil.smoothSwitchScreen(this);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		registerButton = (Button) findViewById(R.id.btn_register);
		forgetPwdButton = (Button) findViewById(R.id.btn_forget_pwd);
		loginButton = (Button) findViewById(R.id.btn_login);

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		passwordEdit = (EditText) findViewById(R.id.et_password);

		sinaIcon = (ImageView) findViewById(R.id.iv_sina);
		weixinIcon = (ImageView) findViewById(R.id.iv_weixin);
		qqIcon = (ImageView) findViewById(R.id.iv_qq);

		protocolText = (TextView) findViewById(R.id.tv_protocol);
		protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);

		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		protocolText.setOnClickListener(this);

		// Each field gets its own watcher, and both recompute the button from both fields, so the
		// order of typing does not matter.
		phoneEdit.addTextChangedListener(new LoginTextWatcher());
		passwordEdit.addTextChangedListener(new LoginTextWatcher());

		shareHelper = new ShareHelper(this);
	}

	@Override
	public void initData() {
		// A missing extra yields -1, meaning no result to return; for example, startForResult(ctx,
		// 5) makes setResult(5) run after login.
		resultCode = getIntent().getIntExtra("result_code", -1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard for both fields when leaving the screen; the null checks cover a
		// pause before initView has assigned them.
		if (phoneEdit != null) {
			KeyboardUtil.hideKeyboard(phoneEdit);
		}
		if (passwordEdit != null) {
			KeyboardUtil.hideKeyboard(passwordEdit);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending requests this screen made under TAG.
		HttpUtils.ins().cancelTag(TAG);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_register:
				Intent intent = new Intent(this, RegisterActivity.class);
				// Request code 103 is matched in onActivityResult, where a successful registration
				// is treated as a login.
				startActivityForResult(intent, 103);
				break;
			case R.id.btn_forget_pwd:
				Intent findPasswordIntent = new Intent(this, FindPasswordActivity.class);
				findPasswordIntent.putExtra("title", getString(R.string.find_password));
				// Request code 104 marks password recovery; its result carries the mobile and
				// password used to log in at once.
				startActivityForResult(findPasswordIntent, 104);
				break;
			case R.id.btn_login:
				// Trimmed inputs go into fields because loginWithPhone and its callback read phone
				// and password from there; checkLoginInput decides whether the request is sent.
				phone = phoneEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				if (UserManager.getInstance().checkLoginInput(phone, password)) {
					loginWithPhone();
				}
				break;
			case R.id.iv_sina:
				// Third-party logins require the agreement box; checkProtocolAgreed shows a toast
				// when it is unchecked.
				if (checkProtocolAgreed()) {
					shareHelper.authorize(SHARE_MEDIA.SINA, new UmengShareCallback() {
						@Override
						public void onCompleted(String target) {
							// onCompleted only shows this platform's error toast; login continues
							// only from onShareDataReady.
							ToastUtil.showToast(GameVideoApp.getString(R.string.error_login_sina));
						}

						@Override
						public void onShareDataReady(String openId, String nick, String accessToken, String head) {
							// Platform 4 is stored as the login type and mapped back to SINA on
							// logout; QQ uses 2 and WEIXIN 3.
							thirdPartyLogin(1, openId, nick, accessToken, 4, head);
						}
					});
				}

				break;
			case R.id.iv_weixin:
				if (checkProtocolAgreed()) {
					shareHelper.authorize(SHARE_MEDIA.WEIXIN, new UmengShareCallback() {
						@Override
						public void onCompleted(String target) {
							ToastUtil.showToast(GameVideoApp.getString(R.string.error_login_wx));
						}

						@Override
						public void onShareDataReady(String openId, String nick, String accessToken, String head) {
							thirdPartyLogin(1, openId, nick, accessToken, 3, head);
						}
					});
				}
				break;
			case R.id.iv_qq:
				if (checkProtocolAgreed()) {
					shareHelper.authorize(SHARE_MEDIA.QQ, new UmengShareCallback() {
						@Override
						public void onCompleted(String target) {
							ToastUtil.showToast(GameVideoApp.getString(R.string.error_login_qq));
						}

						@Override
						public void onShareDataReady(String openId, String nick, String accessToken, String head) {
							thirdPartyLogin(1, openId, nick, accessToken, 2, head);
						}
					});
				}
				break;
			case R.id.tv_protocol:
				GeneralWebActivity.startWithTitle(this, getString(R.string.app_protocol), API_User.ins().getUserUprot());
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);

		// Forwarded first so the share SDK receives the results of its authorization screens,
		// whose request codes this method does not otherwise handle.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);

		// A successful registration broadcasts EVENT_LOGIN directly and finishes, without the
		// server calls made by loginCallback.
		if (requestCode == 103
				&& resultCode == RESULT_OK) {
			// 注册成功后，发送登录成功的事件
			EventManager.ins().sendEvent(EventCodes.EVENT_LOGIN,0,0,null);
			// 如果是跳转到登录页面后再次登录成功的话需要跳转回之前的页面
			if (this.resultCode > -1) {
				// this.resultCode is the field set in initData, not the parameter of the same
				// name.
				setResult(this.resultCode);
			}
			finish();
		}
		// 手机找回密码成功
		if (requestCode == 104
				&& resultCode == RESULT_OK) {
			// Relies on the recovery screen returning an intent with mobile and password extras.
			// The fields are filled and login runs without the button being pressed.
			phoneEdit.setText(intent.getStringExtra("mobile"));
			passwordEdit.setText(intent.getStringExtra("password"));
			phone = phoneEdit.getText().toString().trim();
			password = passwordEdit.getText().toString().trim();
			loginWithPhone();
		}
	}

	/**
	 * 检查是否同意服务协议
	 */
	private boolean checkProtocolAgreed() {
		// Returns the box state and shows a toast only when it is unchecked.
		if (!protocolCheckBox.isChecked()) {
			ToastUtil.showToast(getString(R.string.login_protocol_no_agree));
		}
		return protocolCheckBox.isChecked();
	}

	private void updateLoginButton() {
		String phone = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The button is enabled only when both trimmed fields are non-empty; a password of only
		// spaces trims to empty and keeps it disabled.
		if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)){
			loginButton.setEnabled(false);
		}else {
			loginButton.setEnabled(true);
		}
	}

	private class LoginTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateLoginButton();
		}
	}

	//第三方登录
	private void thirdPartyLogin(final int source, final String openId, final String nick, final String access_token, final int platform, final String head){
		// The loading dialog stays up through both requests; it is hidden on the first call's
		// failure or in loginCallback.
		showLoadingDialog(R.string.loading_login);
		API_SDK.ins().appLogin(TAG, openId, nick, head, String.valueOf(platform), access_token, new JsonResponseCallback() {
			@Override
			public boolean onJsonResponse(JSONObject response, int errorNo, String errorMsg, int extra, boolean isCache) {
				// Only errorNo 200 with a body counts as success; any other result hides the
				// dialog and shows the server message.
				if(errorNo == 200 && response != null){
					HashMap<String, String> params = new HashMap<String, String>();
					// Maps the platform code to the analytics type name; codes other than 2, 3 and
					// 4 send no type.
					if (platform == 2) {
						params.put("type", "qq");
					} else if (platform == 3) {
						params.put("type", "weixin");
					} else if (platform == 4) {
						params.put("type", "sina");
					}
					UmengAnalytics.trackEventWithParams(LoginActivity.this, UMConstant.login, params);
					String uid = response.optString("uid");
					String token = response.optString("token");
					// Token, openId and platform are stored before the second call, so UserManager
					// already holds them when loginCallback saves the user.
					UserManager.getInstance().setLoginToken(token);
					UserManager.getInstance().setUnionId(openId);
					UserManager.getInstance().setLoginType(platform);
					API_User.ins().appLogin(TAG, uid, token, openId, head, nick, platform, loginCallback);//第三方登录
				}else {
					hideLoadingDialog();
					ToastUtil.showToast(errorMsg);
				}
				return false;
			}
		});
	}

	//手机登录
	private void loginWithPhone(){
		showLoadingDialog();
		// The password is sent through SignRequestParams.MDString, while setPassword below keeps
		// the trimmed original.
		API_SDK.ins().login(TAG, phone, SignRequestParams.MDString(password), "", new JsonResponseCallback() {

			@Override
			public boolean onJsonResponse(JSONObject response, int errorNo,
										  String errorMsg, int extra, boolean isCache) {
				if(errorNo == 200 && response != null){
					HashMap<String, String> params = new HashMap<>();
					params.put("type", "phone");
					UmengAnalytics.trackEventWithParams(LoginActivity.this, UMConstant.login, params);
					String uid = response.optString("uid");
					String token = response.optString("token");

					boolean isBinded = response.optBoolean("bindStatus");

					UserManager.getInstance().setLoginToken(token);
					UserManager.getInstance().setPhone(phone);
					UserManager.getInstance().setPassword(password);
					// Login type 1 marks phone login; MainActivity revokes authorization only for
					// types above 1.
					UserManager.getInstance().setLoginType(1);
					API_User.ins().phoneLogin(TAG, uid, phone, token, loginCallback);


				}else {
					hideLoadingDialog();
					ToastUtil.showToast(errorMsg);
				}
				return false;
			}
		});
	}
	//登录
	JsonResponseCallback loginCallback = new JsonResponseCallback() {

		@Override
		public boolean onJsonResponse(JSONObject response, int errorNo,
									  String errorMsg, int extra, boolean isCache) {
			// Hidden first on both outcomes, ending the wait started by either login route.
			hideLoadingDialog();
			if(errorNo == 200 && response != null){
				//保存User
				Gson gson = new Gson();
				// The whole response body is parsed as the User to save.
				User user = gson.fromJson(response.toString(), User.class);
				UserManager.getInstance().saveUser(user);
				EventManager.ins().sendEvent(EventCodes.EVENT_LOGIN, 0, 0, null);

				// phoneCallback uses only UserManager and none of this screen's views.
				API_SDK.ins().checkPhone("http", user.getJoyuid(),phoneCallback);
				// 如果是跳转到登录页面后再次登录成功的话需要跳转回之前的页面
				if (resultCode > -1) {
					setResult(resultCode);
				}
				finish();
			}else {
				ToastUtil.showToast(errorMsg);
			}
			return false;
		}
	};

	//获得手机号码
	JsonResponseCallback phoneCallback = new JsonResponseCallback() {
		@Override
		public boolean onJsonResponse(JSONObject response, int errorNo, String errorMsg, int extra, boolean isCache) {
			if(errorNo == 200 && response != null){
				String phone = response.optString("phone");
				// A JSON null can come back from optString as the text "null"; it is stored as an
				// empty string instead.
				if(TextUtils.equals(phone,"null")){
                    phone = "";
                }
				UserManager.getInstance().setPhone(phone);
				// Sets the phone on both UserManager and its user object, then saves that user so
				// the stored copy matches.
				UserManager.getInstance().user.setPhone(phone);
				UserManager.getInstance().saveUser(UserManager.getInstance().user);
				}
			return false;
		}
	};
}
