/*
 * Holds the header helpers shared by the custom Volley requests, plus one screen flow that loads a
 * test paper's questions. The header methods change the map they are given, so callers must pass a
 * writable map. loadTestQuestions checks the network and login first, shows a progress dialog, and
 * then posts a query built from the paper and test-set ids as a form. It opens the answering
 * screen or the answers screen depending on the paper's submit state.
 */
package cn.valtetia.test.request;

import android.app.Activity;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.activity.home.TestQaAnswersActivity;
import cn.valtetia.test.activity.home.TestQasActivity;
import cn.valtetia.test.bean.home.EncQueryTestQasOrAnswers;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public abstract class RequestUtils {
    public static void setCommonHeaders(Map<String, String> headers) {
        headers.put("user-agent", "Android");
        headers.put("charset", "utf-8");
    }

    public static void setMultipartHeaders(Map<String, String> headers) {
        setCommonHeaders(headers);
    }

    /**
     * Only the form variant sets Content-Type, because multipart requests take theirs from the
     * entity boundary.
     */
    public static void setFormHeaders(Map<String, String> headers) {
        setCommonHeaders(headers);
        headers.put("Content-Type", "application/x-www-form-urlencoded");
    }

    public static final void loadTestQuestions(final Activity activity, final int position, String paperId, String testSetId, final boolean needFinish) {
        // If either check fails, nothing is sent and no dialog is shown.
        if (CommonUtils.checkNetworkWithToast(activity) && CommonUtils.requireLogin(activity)) {
            ACApplication.showDialog(activity);
            HttpLoader.post("https://www.quizapp.example/api.php?c=test&m=get_question_list", JsonUtils.buildParams(new EncQueryTestQasOrAnswers(paperId, testSetId)), new HttpLoader.ResultCallback() {
                @Override
                public void onError(String url, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(url, error);
                }

                @Override
                public void onSuccess(String url, JSONObject response) {
                    if (JsonUtils.isSuccess(response)) {
                        TestPaper paper = JsonUtils.parseData(response, TestPaper.class);
                        // An is_submit of "0" opens the question screen at the given position, and
                        // any other value opens the answers screen. Both screens receive the raw
                        // response text.
                        if (CommonUtil.isEqual("0", paper.is_submit)) {
                            TestQasActivity.start(activity, position, response.toString());
                        } else {
                            TestQaAnswersActivity.start(activity, response.toString());
                        }
                        // The calling activity is finished only after the next screen has been
                        // started.
                        if (needFinish) {
                            activity.finish();
                        }
                        ACApplication.dismissDialog();
                    } else {
                        // On a response that reports failure, the dialog is closed and the
                        // server's message is shown instead of opening a screen.
                        ACApplication.dismissDialog();
                        ToastUtils.showJsonMessage(response);
                    }
                }
            });
        }
    }

}
