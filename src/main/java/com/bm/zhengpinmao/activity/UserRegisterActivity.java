/*
 * Drives phone-number registration in two modes chosen by the launching intent: a normal sign-up
 * that also collects a user name and password, and a third-party sign-up that binds a phone to the
 * identity in the serialized ThirdPartUser extra. The get-code button validates the phone, starts
 * a one-minute countdown that keeps the button locked, and posts the phone; the code in that reply
 * is held in phoneCode. The confirm button compares the typed code with phoneCode and then, per
 * mode, posts either the member details or the third-party identity. Both success paths write the
 * returned Member into SharedPreferencesHelper, broadcast the shopping-card action and leave for
 * MainActivity or the caller.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Member;
import com.bm.zhengpinmao.bean.ThirdPartUser;
import com.bm.zhengpinmao.http.HttpConnectionUtil;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ConvertErrorMsg;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back_operate;
    private TextView tv_public_title;
    private EditText cellphone_num;         //手机号码
    private EditText cellphone_validate;    //输入的验证码
    private Button btn_userRegister_getCode;//获取验证码
    private CheckBox cb_protocol;//勾选注册协议
    private TextView tv_protocol;
    private Button btn_register2_confirm;
	private EditText edt_register2_username;
	private EditText edt_register2_password;
	private EditText edt_register2_repassword;
	/**
	 * Created once in init and restarted on each accepted get-code tap; its onFinish is what makes
	 * the button clickable again.
	 */
	private DownTimer downTimer;
    //后台传递过来的验证码
    private String phoneCode;
    private TextView tv_top_title;
    /**
     * Read from the intent in init; true sends the confirm button down the third-party branch,
     * which skips the user name and password checks.
     */
    private boolean isThridPart=false;
    /**
     * Intent extra, -1 when absent; thirdPartReg sends it unchanged as loginType.
     */
    private int action;
    /**
     * Serializable intent extra whose userId, name and avatar become the thirdId, name and
     * userPhoto parameters in thirdPartReg.
     */
    private ThirdPartUser userinfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        findViews();
        init();
        addListeners();

    }

    @Override
    public void findViews() {
        ll_back_operate = (LinearLayout) findViewById(R.id.ll_back_operate);
        tv_public_title = (TextView) findViewById(R.id.tv_top_title);
        cellphone_num = (EditText) findViewById(R.id.user_register_cellphone);//注册的手机号
        cellphone_validate = (EditText) findViewById(R.id.user_register_validate);//输入的验证码
        btn_userRegister_getCode = (Button) findViewById(R.id.btn_userRegister_getCode);//获取验证码
        cb_protocol = (CheckBox) findViewById(R.id.chk_register_protocol);//协议
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);//协议
        ll_back_operate = (LinearLayout) findViewById(R.id.ll_back_operate);
        btn_register2_confirm = (Button) findViewById(R.id.btn_register2_confirm);
        edt_register2_username = (EditText) findViewById(R.id.edt_register2_username);
        edt_register2_password = (EditText) findViewById(R.id.edt_register2_password);
        edt_register2_repassword = (EditText) findViewById(R.id.edt_register2_repassword);
    }

    @Override
    public void init() {
        tv_public_title.setText(getString(R.string.register2_btn));
        // 60 000 ms in total with a 1 000 ms tick, so the button label counts down once per second
        // for one minute.
        downTimer=new DownTimer(60*1000, 1000);
        // Starts empty and is replaced only when a get-code reply reports status 1.
        phoneCode = "";
        isThridPart=getIntent().getBooleanExtra("isThridPart", false);
        action=getIntent().getIntExtra("action", -1);
        userinfo=(ThirdPartUser) getIntent().getSerializableExtra("userinfo");
        //注册协议颜色处理
        SpannableString ss = new SpannableString(getResources().getString(R.string.register_protocol));
        // Colors the protocol text from index 3 to its end with R.color.main, so the first three
        // characters keep the default color; SPAN_INCLUSIVE_EXCLUSIVE extends the span over text
        // inserted at its start but not at its end.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), 3, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_protocol.setText(ss);
    }

    @Override
    public void addListeners() {
        ll_back_operate.setOnClickListener(this);
        btn_userRegister_getCode.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        btn_register2_confirm.setOnClickListener(this);
    }

    /**
     * 获取注册的验证码
     */
    private void getResisterCode() {
        String url = Urls.GET_VERIFYCODE_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the phone is posted; successListener handles the reply and stores the returned
        // vCode for checkNextStepInput.
        params.put("phone", cellphone_num.getText().toString().trim());
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);

        request.HttpVolleyRequestPost(url, params, BaseData.class, Member.class, successListener(), errorListener());

    }
    /**
     * 获取后台返回结果
     */
    private Response.Listener<BaseData> successListener1back() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                showToast("提交了");
                Gson gson=new Gson();
                String string=gson.toJson(response);
                Log.v("xsj", "提交返回:" + string);
            }
        };
    }
    /**
     * 获取注册结果并保存用户信息
     */
    private Response.Listener<BaseData> successListener1() {
        // Handles the normal registration reply: on status 1 it copies the member's id, name,
        // phone, password and icon into SharedPreferencesHelper and waits for the success dialog's
        // confirm button before navigating; any other status shows the server msg.
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                loadingDialog.dismiss();
                if (response.status.equals("1")) {
                    Member userInfo = response.data.member;
                    SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserID(userInfo.id
                            + "");
                    SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserNickName(userInfo.name);
                    SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserPhone(userInfo.phone);
                    SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserPassWord(userInfo.password);
                    SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserIcon(userInfo.icon);
                    CommonDialog commonDialog = new CommonDialog(UserRegisterActivity.this, "提示", "注册成功", 1);
                    commonDialog.show();
                    commonDialog.setPositiveListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserRegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            // Sent after MainActivity is started and this screen finishes, so any
                            // receiver of this action is notified once the member is stored.
                            sendBroadcast(new Intent("com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER"));
                        }
                    });
                }else{
					showToast("注册失败 "+response.msg);
				}
            }
        };
    }
    /**
     * Handles the get-code reply: status 1 stores data.vCode, the literal msg
     * PARAM_EXISTPARAM_EXIST is shown as an already-registered phone, and any other msg is turned
     * into readable text by ConvertErrorMsg. The countdown keeps running in every case, so the
     * button stays locked until the minute passes.
     */
    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                if (response.status.equals("1")) {
                    phoneCode = response.data.vCode;
                }else if (response.msg.equals("PARAM_EXISTPARAM_EXIST")) {
					showToast("您的手机号已被注册");
				}
                else {
					showToast("当前手机号 "+ConvertErrorMsg.convert(response.msg));
				}
            }
        };
    }
    /**
     * Shared by all three requests in this class; it dismisses loadingDialog and shows the generic
     * error string.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                showToast(getResources().getString(R.string.general_error));
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_userRegister_getCode:
                if (HttpConnectionUtil.CheckInternetConn(this)) {
                    if (Tools.validatePhone(cellphone_num.getText().toString().trim())) {
                        // The label is set at once, before the timer's first tick replaces it, and
                        // the button is made unclickable so repeated taps cannot restart the
                        // countdown or send another request before onFinish.
                        btn_userRegister_getCode.setText("59 秒");
                        downTimer.start();
                        getResisterCode();
                        btn_userRegister_getCode.setClickable(false);
                    } else {
                        showToast("请输入正确的手机号！");
                    }
                } else {
                    showToast(getResources().getString(R.string.general_no_internet));
                }
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, UserProtocolActivity.class);
                intent.putExtra("title","注册协议");
                startActivity(intent);
                break;
            case R.id.btn_register2_confirm:
            	// Third-party sign-up needs only the phone, code and protocol checks. For normal
            	// sign-up, && short-circuits, so checkUserInput runs, and shows its own toast,
            	// only after checkNextStepInput passes; a failed check in either mode does nothing
            	// further.
            	if (isThridPart && checkNextStepInput()) {
            		thirdPartReg();
            	} else if (!isThridPart && checkNextStepInput() && checkUserInput()) {
					// Shown here because successListener1 and errorListener both dismiss it;
					// thirdPartReg shows the dialog itself.
					loadingDialog.show();
					getRegisterResult();
				}
            	break;
           case R.id.ll_back_operate:
        	   finish();
        	   break;
        }
    }
    /**
     * 校验用户输入是否合法
     */
    private boolean checkNextStepInput() {
        boolean isOK = false;
        if (!Tools.validatePhone(cellphone_num.getText().toString().trim())) {
            showToast("请输入正确的手机号码格式");
        } else if (Tools.isNull(cellphone_validate.getText().toString().trim())) {
            showToast("验证码输入不能为空");
        } else if (!cellphone_validate.getText().toString().trim().equals(phoneCode)) {
            showToast("请输入正确的验证码");
        } else if (!cb_protocol.isChecked()) {
            showToast("您还未同意使用协议");
        } else {
            isOK = true;
        }
        return isOK;
    }

    private final class DownTimer extends CountDownTimer{
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, reduced mod 3600 and then mod 60; e.g. 9 400 ms gives 9, which
            // twoLength pads to 09, so the label reads "09 秒".
            String seconds = String.valueOf((millisUntilFinished / 1000)%3600%60);
            seconds = twoLength(seconds);
            btn_userRegister_getCode.setText(seconds + " 秒");
        }
        /**
         * Left-pads a one-digit value with 0; longer strings are returned unchanged.
         */
        private String twoLength(String time){
            if(time.length() == 1){
                time = "0" + time;
            }
            return time;
        }

        @Override
        public void onFinish() {
            // Runs after the full minute and restores the button's click handling and its label.
            btn_userRegister_getCode.setClickable(true);
            btn_userRegister_getCode.setText("获取验证码");
        }
    }
    private void getRegisterResult() {
		String url=Urls.GET_REGISTERMember_URL;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("phone", cellphone_num.getText().toString().trim());
		// The typed code is posted as vCode alongside the phone, in addition to the local
		// comparison against phoneCode.
		params.put("vCode", cellphone_validate.getText().toString().trim());
		params.put("name", edt_register2_username.getText().toString().trim());
		// The confirmation field is sent as the password; checkUserInput has already required it
		// to equal the first password field.
		params.put("password", edt_register2_repassword.getText().toString().trim());
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(url, params, BaseData.class, Member.class, successListener1(), errorListener());
	}
    private void thirdPartReg(){
    	loadingDialog.show();
		String url=Urls.THIRD_REG;
		HashMap<String, String> params=new HashMap<String, String>();
		// Identity fields come from the userinfo extra; loginType is action as a decimal string,
		// e.g. "-1" when that extra was absent.
		params.put("thirdId", userinfo.userId);
		params.put("name", userinfo.name);
		params.put("userPhoto", userinfo.avatar);
		params.put("loginType", action+"");
		params.put("phone", cellphone_num.getText().toString().trim());
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(url, params, BaseData.class, Member.class, tSuccessListener(), errorListener());
    }
    /**
     * Handles the third-party reply. On status 1 it stores id, phone, name and icon (no password),
     * then either returns RESULT_OK to a caller that set IS_FROM_PRODUCT or opens MainActivity;
     * both paths broadcast and finish. Any other status only dismisses the dialog.
     */
    private Response.Listener<BaseData> tSuccessListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				if (response.status.equals("1")) {
					// 保存登录信息到本地
					Member userInfo = response.data.member;
					// The null guard lets a status-1 reply without a member still go on to
					// navigation.
					if (userInfo != null) {
						SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserID(
								userInfo.id + "");
						SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserPhone(
								userInfo.phone);
						SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserNickName(
								userInfo.name);
						SharedPreferencesHelper.getInstance(UserRegisterActivity.this).setUserIcon(
								userInfo.icon);
					}
					if (getIntent().getBooleanExtra("IS_FROM_PRODUCT", false)) {
						setResult(RESULT_OK);
					} else {
						Intent intent = new Intent(UserRegisterActivity.this, MainActivity.class);
						startActivity(intent);
					}
					sendBroadcast(new Intent("com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER"));
					finish();
				}
			}
		};
	}
    /**
	 * 检验用户输入是否符合规范
	 */
	private boolean checkUserInput() {
		boolean isOK = false;
		if (!Tools.validateUserName(edt_register2_username.getText().toString()
				.trim())) {
			showToast("请输入正确的用户名格式");
		} else if (!Tools.validateLoginPassWord(edt_register2_password
				.getText().toString().trim())) {
			showToast("密码不符合规范，请输入6-16个字符");
		} else if (!Tools.validateLoginPassWord(edt_register2_repassword
				.getText().toString().trim())) {
			showToast("确认密码不符合规范，请输入6-16个字符");
		} else if (!edt_register2_password
				.getText()
				.toString()
				.trim()
				.equals(edt_register2_repassword.getText().toString().trim())) {
			showToast("两次输入的密码不一致，请核对后再输入");
		} else {
			isOK = true;
		}
		return isOK;
	}
}
