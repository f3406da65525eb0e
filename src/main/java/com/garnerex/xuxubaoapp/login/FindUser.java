/*
 * Reuses the registration screen for password recovery by overriding its hooks: the title, the
 * code-sending and confirm methods, and the success step. Because succeeded is overridden, a
 * successful confirm goes straight to login and does not chain into account creation.
 */
package com.garnerex.xuxubaoapp.login;

import android.content.Intent;
import android.os.Bundle;

import asww.httpconfig.MyHttpConfig;

import org.json.JSONObject;

/**
 * 找回密码：在注册的界面上发送验证码(findpasswordssms)，再用验证码设置新密码(findpasswordconfirm)，
 * 成功后回到登录。
 */
public class FindUser extends RegistUser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// regist_bt_regist is protected so this subclass can relabel it once super.onCreate has
		// found it.
		regist_bt_regist.setText("确定");
	}

	@Override
	protected String titleText() {
		return "找回密码";
	}

	@Override
	protected String codeMethod() {
		return MyHttpConfig.findpasswordssms;
	}

	@Override
	protected String confirmMethod() {
		return MyHttpConfig.findpasswordconfirm;
	}

	@Override
	protected void succeeded(String method, String password, JSONObject jsonObject) {
		if (MyHttpConfig.findpasswordconfirm.equals(method)) {
			// A successful code request also reaches succeeded, but it matches no branch here and
			// does nothing.
			startActivity(new Intent(getApplicationContext(), XuxubaoLogin.class));
			finish();
		}
	}
}
