/*
 * Lets the user write an answer to one question and posts it with the question id taken from the
 * KEY_TOPIC_ID extra. onCreate binds the answer field and its length counter. onClickSubmit checks
 * the network and the answer text, shows the shared progress dialog and sends the request, and
 * both callbacks close the dialog. On success it sets RESULT_OK and finishes, which
 * QaDetailActivity treats as a signal to reload.
 */
package cn.valtetia.test.activity.square;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.square.EncAnswerQa;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 问题回答页面
 */
public class QaResponseActivity extends BaseWithTranslucentActivity {

	private EditText contentInput = null;

	private TextView hintCounter = null;


	/**
	 * The only way to start this screen is for a result; the id is stored under the key that
	 * onClickSubmit reads.
	 */
	public static final void start(Activity activity, int reqCode, String topicId) {
		Bundle data = new Bundle();
		data.putString("KEY_TOPIC_ID", topicId);
		CommonUtil.startActivityForResult(activity, QaResponseActivity.class, reqCode, data);
	}

	public void onClickSubmit(View view) {
		if (!checkNetwork(true)) {
			return;
		}
		if (!FormValidator.checkAnswer(activity, contentInput)) {
			return;
		}
		// Shown only after validation, so failed checks return with no dialog to dismiss.
		ACApplication.showDialog(activity);
		// The question id is read from the extras at send time rather than kept in a field.
		HttpLoader.post("https://www.qa-service.example/api.php?c=topic&m=add_answer", JsonUtils.buildParams(
				new EncAnswerQa(getIntent().getExtras().getString("KEY_TOPIC_ID"),
						CommonUtil.getText(contentInput))),
				new HttpLoader.ResultCallback() {
					@Override
					public void onError(String url, VolleyError error) {
						ACApplication.dismissDialog();
						JsonUtils.handleError(url, error);
					}

					@Override
					public void onSuccess(String url, JSONObject json) {
						ACApplication.dismissDialog();

						if (!JsonUtils.isSuccess(json)) {
							ToastUtils.showJsonMessage(json);
							return;
						}

						ToastUtils.getInstance().showMessage("回答问题成功");
						// The result is set before finish so that it reaches the caller; failure
						// paths leave the screen open and set nothing.
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_response);
		super.setNavBar("问题回答", R.mipmap.ic_nav_back, -1);

		hintCounter = (TextView) super.findViewById(R.id.qa_response_input_num_hint);
		contentInput = (EditText) super.findViewById(R.id.qa_response_cont);
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the length against 1024, e.g. 120 characters reads 120/1024; only the
				// label changes.
				hintCounter.setText(s.length() + "/1024");
			}
		});
	}
}
