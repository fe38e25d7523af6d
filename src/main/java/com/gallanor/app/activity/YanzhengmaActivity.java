/*
 * Takes the Reg passed in from the previous step, checks the SMS code the user enters against the
 * server's token, and passes Reg on to RegistSetPwdActivity once it is accepted. A 30-second
 * MyCount keeps the resend button disabled with a seconds countdown, and a resend replaces the
 * token and restarts it. While the activity is alive, an SMS receiver fills the code field with
 * the first six-digit run it finds in an incoming message.
 */
package com.gallanor.app.activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.receiver.SMSBroadcastReceiver;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.act_regist_yanzhengma)
public class YanzhengmaActivity extends BaseActivity {
	private static final String TAG = YanzhengmaActivity.class.getSimpleName();

	@ViewInject(R.id.btn_get_code)
	private Button btn_get_code;

	@ViewInject(R.id.regist_yanzhenma_et)
	private EditText regist_yanzhenma_et;
	@ViewInject(R.id.next_text)
	private Button next_text;

	private Reg reg;
	private MyCount mc;

	private SMSBroadcastReceiver smsBReceiver;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QLog.i(TAG, "-->onCreate:%s", "success");
		// myBundle must hold a Reg under "reg"; its Mobile and VerifyCodeToken are used by the
		// resend and check requests.
		reg = (Reg) myBundle.getSerializable("reg");
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// 只注册一次，onDestroy中注销
		if (smsBReceiver != null) {
			return;
		}
		smsBReceiver = new SMSBroadcastReceiver();  
	    IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED"); 
	    // Integer.MAX_VALUE gives this receiver the highest priority among ordered receivers of
	    // the SMS broadcast.
	    filter.setPriority(Integer.MAX_VALUE);  
	    registerReceiver(smsBReceiver, filter);  
	    smsBReceiver
	        .setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {  
	          @Override  
	          public void onReceived(String message) {  
	        	  // find() takes the first six consecutive digits, so "code 482913 valid" gives
	        	  // "482913", and a seven-digit run such as "1234567" gives "123456".
	        	  Pattern continuousNumberPattern = Pattern.compile("\\d{6}");  
			        Matcher m = continuousNumberPattern.matcher(message);  
			        if (m.find()) {  
			        	
			        	regist_yanzhenma_et.setText(m.group(0));
			        }  
	          }  
	        }); 
	}

	@Override
	protected void onDestroy() {
	    unregisterReceiver(smsBReceiver);  
	    // Cancelling stops further onTick and onFinish calls from touching the button after the
	    // activity is gone.
	    mc.cancel();
	    super.onDestroy();  
	}
	
	@SuppressLint("NewApi")
	class MyCount extends CountDownTimer {
		@SuppressLint("NewApi")
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_code.setEnabled(true);
			btn_get_code.setBackground(getResources().getDrawable(R.color.aurantius));
			btn_get_code.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_code.setEnabled(false);
			btn_get_code.setBackground(getResources().getDrawable(R.color.grayness));
			// Integer division drops the fraction, so 29,500 ms left shows "29s".
			btn_get_code.setText("获取验证码(" + millisUntilFinished / 1000+ "s)");
		}
	}
	@OnClick(value = {R.id.next_text,R.id.yanzhengma_return_imageView,R.id.btn_get_code})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_text:
			validateMobileCode();
			break;
		case R.id.yanzhengma_return_imageView:
			finish();
			break;
		case R.id.btn_get_code:
			getMobileCode();
			break;
		default:
			break;
		}
	}
	private void initView() {
		if (mc == null) {
			// The timer is built once and reused, so a resend calls start again on the same
			// MyCount rather than creating a second one.
			mc = new MyCount(30000, 1000);
		}
		mc.start();
	}
	private void validateMobileCode(){//确认验证码
		QLog.i(TAG, "-->validateMobileCode:%s", reg.VerifyCodeToken);
		// Without a token from the previous step or a resend, there is nothing to check the code
		// against, so no request is made.
		if(StringUtils.isEmpty(reg.VerifyCodeToken)){
			showToast("验证码不正确");
			return;
		}
		
		final String moblieCode = regist_yanzhenma_et.getText().toString().trim();
		if(StringUtils.isEmpty(moblieCode)){
			showToast("请输入验证码");
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("verifyCodeToken",reg.VerifyCodeToken);
		params.addQueryStringParameter("mobileCode",moblieCode);
		RequestUtils.httpRequest(HttpRequest.HttpMethod.POST,RequestURL.VALIDATE_MOBILE_CODE , params, new HttpCallBack() {
			@Override
			public void onSuccess(BaseResult result) {
				if(result.status.code == RequestUtils.SUCESS_CODE){
					// The accepted code is stored on reg before it is forwarded, so the next
					// screen gets both the mobile code and the token; this activity is not
					// finished and stays on the back stack.
					reg.MobileCode = moblieCode;
					Bundle bundle = new Bundle();
					bundle.putSerializable("reg", reg);
					qStartActivity(RegistSetPwdActivity.class,bundle);
				}else{
					showToast(result.status.message);
				}
			}
			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}

		});
	
	}
	
	private void getMobileCode(){//重新获取验证码
			RequestParams params = new RequestParams();
			// The "type" value "1" and the mobile number from reg are sent as query parameters to
			// request a new code.
			params.addQueryStringParameter("type","1");
			params.addQueryStringParameter("mobile",reg.Mobile);
			RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,RequestURL.SEND_CODE_URL , params, new HttpCallBackModel<String>() {
				@Override
				public void onSuccess(BaseModelResult<String> result) {
					if(result.status.code == RequestUtils.SUCESS_CODE){
						// The new token replaces the old one, so later checks use the most
						// recently sent code.
						reg.VerifyCodeToken = result.data;
						initView();
					}else{
						showToast(result.status.message);
					}
				}
				@Override
				public void onFailure(String msg) {
					
					System.out.println("onFailure");
					System.out.println(msg);
					
					showToast("获取验证码失败");
				}
			},String.class);
	}

}
