/*
 * Lets the user type a new name for a record passed in by intent extras, sends it to one of two
 * name-update endpoints and returns the saved name to the caller. onCreate reads the extras into
 * fields and then calls initViews, which sets up the input field, its optional length limit and
 * the soft keyboard. Tapping save shows a non-cancelable progress dialog and starts
 * UpdateNameTask. The task sends the request on a background thread, then on the UI thread either
 * shows an error or finishes with RESULT_OK. Each save dismisses the dialog held in progressDialog
 * before replacing it, so only one is ever tracked.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePersonalStdNameActivity extends BaseActivity implements
		OnClickListener {

	Button saveButton;
	private TextView titleView;
    EditText contentEditText;
    TextView remainingCountView;
    private String oldName;
    private Dialog progressDialog;
    private int targetId;
    private String titleText;
    private int roleId;
    /**
     * Upper bound on input length from the "words" extra; 0 or less, which is also the default
     * when the extra is absent, means no limit and hides the counter.
     */
    int maxWords;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_info_update);

        // Missing string extras come back null and missing int extras come back 0, so an intent
        // without "roleId" sends the request to the student endpoint.
        oldName = getIntent().getStringExtra("oldName");
        targetId = getIntent().getIntExtra("id", 0);
        titleText = getIntent().getStringExtra("title");
        roleId  = getIntent().getIntExtra("roleId", 0);
        maxWords = getIntent().getIntExtra("words", 0);
		initViews();
        
	}
		
	public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        saveButton = (Button) findViewById(R.id.btn_right);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        contentEditText = (EditText) findViewById(R.id.content_editText);
        titleView.setText(titleText);

        // The old name is only a hint, so the field starts empty and saving without typing sends
        // an empty string.
        contentEditText.setHint(oldName);
        contentEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        contentEditText.addTextChangedListener(textWatcher);
        saveButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        
        remainingCountView = (TextView) findViewById(R.id.leave_textView);
        if(maxWords <= 0){
        	remainingCountView.setVisibility(View.GONE);
        } else {
        	// The counter is set only here, to the full limit; with maxWords 10 it shows 10
        	// however much is typed later.
        	remainingCountView.setText("还可以输入"+maxWords+"个字");
        	//限制最多输入字符数
            InputFilter filter = new InputFilter.LengthFilter(maxWords);
            // LengthFilter drops characters past maxWords, so with a limit of 10 an eleventh typed
            // character is discarded; setFilters replaces any filters set in the layout.
            contentEditText.setFilters(new InputFilter[] { filter });
        	remainingCountView.setVisibility(View.VISIBLE);
        }
        
        TextView subTitle = (TextView) findViewById(R.id.subtitle);
        if (subTitle != null) {
        	subTitle.setText(R.string.personal_info);
        }
		contentEditText.requestFocus();
		final InputMethodManager imm = (InputMethodManager) contentEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is shown 100 ms after focus is requested, through a one-shot Timer that
		// cancels itself after its single run so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.showSoftInput(contentEditText, InputMethodManager.SHOW_IMPLICIT);
				timer.cancel();
			}
		}, 100);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.btn_right:
				// Any dialog from an earlier save is dismissed before the field is overwritten, so
				// no dialog is left showing without a reference.
				dismissDialog(progressDialog);
				progressDialog = showProgressDialog(null, null);
	            progressDialog.setCancelable(false);
				// The text is read on the UI thread here, before the task starts, and the task
				// keeps its own copy in newName.
				String content = contentEditText.getText().toString();
                new UpdateNameTask(content).execute(0);
				break;
			
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class UpdateNameTask extends AsyncTask<Integer,Void,String>{
        private String newName;
        private String error;
        public UpdateNameTask(String newname) {
            newName = newname;
        }

		@Override
        protected String doInBackground(Integer... params) {
            return sendUpdateRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

		/**
		 * Returns the raw response body, or null. Null means either no network, in which case
		 * error stays null, or a thrown request, in which case error holds the exception message;
		 * handleResult tells the two apart.
		 */
		protected String sendUpdateRequest(Integer... id) {
            String result = null;
            String url;
            Map<String, String> params;
            if (NetworkUtil.isNetworkAvailable()) {
                params = new HashMap<String, String>();
                // roleId 0 selects the student endpoint keyed by "stu_id"; any other value selects
                // the teacher endpoint keyed by "class_id". Both use targetId and the same
                // "new_name" field.
                if (roleId == 0) {
                    url = "https://api.messenger.example/api/1.0/user/update_student_name?api_version=v1";
                    params.put("stu_id", targetId + "");
                    params.put("new_name", newName);
                } else {
                    url = "https://api.messenger.example/api/1.0/user/update_teacher_name?api_version=v1";
                    params.put("class_id", targetId + "");
                    params.put("new_name", newName);
                }
                try {
                    result = ApiRequester.request(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
            }
            return result;
        }

        protected void handleResult(String result) {
            // The toast shows the exception message if there is one, otherwise the no-network
            // text; the activity stays open so the user can retry.
            if (null == result) {
                ActivityNavigator.showToast(error != null ? error : "暂无网络，请检查网络");
                dismissDialog(progressDialog);
                return;
            } else {

                try {
                    JSONObject object = new JSONObject(result);
                    // The dialog is closed before the error code is checked, so it closes on both
                    // the success and error paths; the JSONException path closes it separately.
                    dismissDialog(progressDialog);
                    ErrorCode errorCode = ErrorCode.fromResponse(object);
                    if (errorCode != ErrorCode.SUCCESS) {
                        errorCode.showMessage();
                    } else {
                    	// On success the new name goes back under "value" so the caller can update
                    	// its display, and the transition is set before finish.
                    	Intent intent = new Intent();
                    	intent.putExtra("value", newName);
                    	setResult(RESULT_OK,intent);
                    	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                		finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog(progressDialog);
                    ActivityNavigator.showToast("操作失败，请重试！");

                }
            }

        }
    }
	
	 private TextWatcher textWatcher = new TextWatcher() {
		 @Override
	        public void beforeTextChanged(CharSequence charSequence, int start,
	                                      int count, int after) {
	        }

		 @Override
	        public void onTextChanged(CharSequence charSequence, int start,
	                                  int before, int count) {
	        }

		 @Override
	        public void afterTextChanged(Editable charSequence) {
	        	
	        }
	    };
}
