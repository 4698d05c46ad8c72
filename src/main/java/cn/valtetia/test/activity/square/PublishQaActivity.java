/*
 * Lets the user write a question plus a separate hint text and posts both to the topic add
 * endpoint. onCreate binds the content field and its length counter. onClickSubmit checks the
 * network and both fields, shows the shared progress dialog, then sends the request. Each callback
 * dismisses the dialog first, and only a successful reply closes the screen.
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
import cn.valtetia.test.bean.square.EncPublishQa;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 发布问题
 */
public class PublishQaActivity extends BaseWithTranslucentActivity {

	private EditText contentInput = null;

	private TextView hintCounter = null;

	public static final void start(Activity activity) {
		CommonUtil.startActivity(activity, PublishQaActivity.class);
	}

	public void onClickSubmit(View view) {
		// The hint field is looked up on each click instead of being kept in a field; only the
		// content field is held, for the counter.
		EditText descInput = (EditText) findViewById(R.id.publish_qa_hint);

		if (!checkNetwork(true)) {
			return;
		}

		// Content is validated before the hint, and || stops at the first failure, so the hint is
		// not checked when the content already fails.
		if (!FormValidator.checkQuestionContent(activity, contentInput)
				|| !FormValidator.checkQuestionHint(activity, descInput)) {
			return;
		}

		// The dialog opened here must be dismissed in both callbacks below; the early returns
		// above happen before it opens, so they have nothing to close.
		ACApplication.showDialog(activity);
		String descStr = CommonUtil.getText(descInput);

		HttpLoader.post("https://www.qa-service.example/api.php?c=topic&m=add", JsonUtils
				.buildParams(new EncPublishQa(CommonUtil
						.getText(contentInput), descStr)),
				new HttpLoader.ResultCallback() {
					@Override
					public void onError(String url, VolleyError error) {
						ACApplication.dismissDialog();
						JsonUtils.handleError(url, error);
					}

					@Override
					public void onSuccess(String url, JSONObject json) {
						ACApplication.dismissDialog();

						// A reply that arrives but reports failure keeps the screen open, so the
						// user can submit again.
						if (!JsonUtils.isSuccess(json)) {
							ToastUtils.showJsonMessage(json);
							return;
						}

						ToastUtils.getInstance().display(
								new ToastUtils.ToastBuilder().setText("问题发布成功"));
						// Qualified with the outer class because this runs inside the anonymous
						// callback; no result is set before closing.
						PublishQaActivity.this.finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_qa);
		super.setNavBar("发布问题", R.mipmap.ic_nav_back, -1);

		hintCounter = (TextView) super.findViewById(R.id.qa_input_num_hint);
		contentInput = (EditText) super.findViewById(R.id.qa_cont);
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
				// Shows the current length against 500, e.g. 37 characters reads 37/500; the
				// watcher only updates the label and does not trim the text.
				hintCounter.setText(s.length() + "/500");
			}
		});
	}
}
