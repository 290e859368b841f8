/*
 * Lets the user set a new password from two matching entries, sends it to the update endpoint and
 * then routes according to the "from_type" extra. The activity closes at once when that extra is
 * missing. Type 3 is an edit from inside the app: it shows a Save label and a back control, and on
 * success shows a toast and finishes. Every other type hides the back control, refuses back
 * presses and opens the main screen on success. Type 4 also sends the stored access token and
 * marks the user logged in. Types other than 3 and 4 log in to the message server from the
 * background task. Field validation happens in onClick on the UI thread; the request and login run
 * in UpdatePasswordTask.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {

	EditText newPwdEditText;
	private EditText newPwd2EditText;
	private Button finishButton;
	private Dialog progressDialog;
	/**
	 * Routing mode from the "from_type" extra; 3 and 4 get special handling in several places, and
	 * 2 and 4 both open the main screen at position 2.
	 */
	int fromType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromType = getIntent().getIntExtra("from_type", -1);
		// The activity finishes before setContentView, so no layout is built for a missing type.
		if (fromType == -1) {
			finish();
			return;
		}
		setContentView(R.layout.personal_info_updatepwd_supply);
        
		initViews();
	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		finishButton = (Button) findViewById(R.id.finish);
		if (fromType != 3) {
			finishButton.setText(R.string.finish);
		} else {
			finishButton.setText(R.string.save);
		}
		newPwdEditText = (EditText) findViewById(R.id.newpwd_editText);
	    newPwd2EditText = (EditText) findViewById(R.id.newpwd2_editText);

	    title.setText(getResources()
				.getString(R.string.upd_pwd_title));

		// Each watcher rechecks both fields, so the finish button is enabled only while both are
		// non-empty, whichever field changed.
		newPwdEditText.addTextChangedListener(new PasswordWatcher(newPwdEditText));
		newPwd2EditText.addTextChangedListener(new PasswordWatcher(newPwd2EditText));
		
		finishButton.setOnClickListener(this);
		
		View backButton = findViewById(R.id.back_layout);
		if (backButton != null) {
			backButton.setOnClickListener(this);
			// The back control is hidden for every type but 3, matching onBackPressed, which only
			// lets type 3 leave.
			if(fromType != 3) {
				backButton.setVisibility(View.GONE);
			}
		}
		
		TextView subTitle = (TextView) findViewById(R.id.subtitle);
        if (subTitle != null) {
        	subTitle.setText(R.string.personal_info);
        }

		newPwdEditText.requestFocus();
		final InputMethodManager imm = (InputMethodManager) newPwdEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.showSoftInput(newPwdEditText, InputMethodManager.SHOW_IMPLICIT);
				timer.cancel();
			}
		}, 100);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.finish:
			dismissDialog(progressDialog);
			final String newPwd = newPwdEditText.getText().toString();
			final String newPwd2 = newPwd2EditText.getText().toString();

			// The checks run in order: first entry at least 6 characters, second entry non-empty,
			// then equal. For example "abc123" and "abc124" pass the first two and fail the third.
			// Each failure shows a toast and returns before any dialog is created.
			if (newPwd.length() < 6) {
				ActivityNavigator.showToast(getResources().getString(R.string.upd_pwd_lengthwarn));
				return;
			}
			if (newPwd2.length() == 0) {
				ActivityNavigator.showToast(getResources().getString(R.string.upd_pwd_repeatwarn));
				return;
			}

			if (!newPwd.equals(newPwd2)) {
				ActivityNavigator.showToast(getResources()
						.getString(R.string.upd_pwd_nomatchwarn));
				return;
			} else {
				// Checking the network before showing the dialog means an offline tap never leaves
				// a dialog up; the task checks again in the background.
				if (!NetworkUtil.isNetworkAvailable()) {
					ActivityNavigator.showToast("暂无网络，请连接网络重试");
					return;
				}
				progressDialog = showProgressDialog(null, null);
				progressDialog.setCancelable(false);
				DialogHelper.execute(new UpdatePasswordTask(newPwd), new Integer[0]);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (fromType == 3) {
			finish();
		} else {
			ActivityNavigator.showToast("请填写登录密码，谢谢");
		}
	}
	
	class UpdatePasswordTask extends AsyncTask<Integer,Void,String>{
		ArrayList<IMClass> classList;
        private String password;
        private String error;

        public UpdatePasswordTask(String password) {
            this.password = password;
        }

		@Override
        protected String doInBackground(Integer... params) {
            return sendPasswordRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

		/**
		 * Returns the response body, or null when there is no network or the request throws; in
		 * the second case error holds the message.
		 */
		protected String sendPasswordRequest(Integer... id) {
            String result=null;
            Map<String, String> params;
            if (NetworkUtil.isNetworkAvailable()) {
                params = new HashMap<String, String>();
                // The password is passed through ImageSizeUtils.encode before it is sent, and the
                // access token is added only for type 4.
                params.put("password", ImageSizeUtils.encode(password));
                if (fromType == 4) {
                    params.put("access_token", UserPrefs.getAccessToken());
                }
                try {
                    String response = ApiRequester.request(
                            "https://203.0.113.10/vip/account/user/update_password.json?api_version=v1",
                            params);
                    // This login runs whenever the request returns without throwing, before
                    // handleResult looks at the response's error code.
                    if (fromType != 3 && fromType != 4) {
                        // 验证码登录 and register log in to the message server here, as LoginActivity does
                        ConnectionManager.getInstance().login(UserPrefs.getUserId(), UserPrefs.getAccessToken());
                        // Classes are loaded and the school message sync started only when
                        // ChatRoomFetcher reports a connection after the login call.
                        if (ChatRoomFetcher.isConnected()) {
                            classList = ClassDataManager.loadClasses();
                            ActivityNavigator.startSchoolMessageSync();
                        }
                    }
                    result = response;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
            }
            return result;
        }

        protected void handleResult(String result) {
        	// Dismissed first, so the dialog closes on every outcome, including a JSONException.
        	dismissDialog(progressDialog);
            if (null == result) {
    			
    			ActivityNavigator.showToast(error != null ? error : "暂无网络，请检查网络");
            } else {

                try {
                    JSONObject object = new JSONObject(result);
                    ErrorCode errorCode = ErrorCode.fromResponse(object);
                    if (errorCode != ErrorCode.SUCCESS) {
                        errorCode.showMessage();
                    } else {

                        if (fromType == 3) {
                            ActivityNavigator.showToast("修改成功！");
                            overridePendingTransition(R.anim.push_right_in,
    								R.anim.push_right_out);
                            finish();
                        } else {
                            // Type 2 and type 4 open the main screen at position 2; any other type
                            // except 3 opens it at position 0. Type 4 marks the login before
                            // navigating.
                            int position = 0;
                            if (fromType == 2) {
                                position = 2;
                            } else if (fromType == 4) {
                                UserPrefs.markLoggedIn();
                                position = 2;
                            }
                            ActivityNavigator.openMainAtPosition(UpdatePwdPersonalInfoActivity.this, position);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityNavigator.showToast("操作失败，请重试！");

                }
            }

        }
    }


	/**
	 * Keeps the field it was created for, but afterTextChanged reads both password fields
	 * directly, so both instances behave the same.
	 */
	class PasswordWatcher implements TextWatcher {

       private EditText editText;

       public PasswordWatcher(EditText editText) {
           this.editText = editText;
       }

       @Override
       public void beforeTextChanged(CharSequence s, int start,
                                     int count, int after) {
       }

        @Override
       public void onTextChanged(CharSequence s, int start, int before,
                                 int count) {
       }

        @Override
       public void afterTextChanged(Editable editable) {

           String newPwd1 = newPwdEditText.getText().toString();
           String newPwd2 = newPwd2EditText.getText().toString();

           // TextUtils.isEmpty is true for an empty field, so a single typed character in each
           // field is enough to enable the button; length is checked only on click.
           if (!TextUtils.isEmpty(newPwd1) && !TextUtils.isEmpty(newPwd2)) {
               finishButton.setEnabled(true);
           } else {
               finishButton.setEnabled(false);
           }

       }
   }
}
