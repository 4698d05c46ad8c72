/*
 * Shows one answer to a question and lets the user follow the question, follow the answer, like
 * the answer and open its comments. A static opener fetches the answer detail, and only on a
 * success response starts this screen with the raw JSON as an intent extra. The screen parses that
 * JSON into two Topic objects: qaTopic drives the question-follow button and answerTopic drives
 * the header and the three counters. Each action posts to the server behind a network check and a
 * login check, and changes local state and views only after a success response. Results from login
 * or comment screens trigger a refresh, and finish always hands both Topic objects back to the
 * caller.
 */
package cn.valtetia.test.activity.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BaseWithTranslucentActivity;
import cn.valtetia.test.bean.square.EncFocusTopic;
import cn.valtetia.test.bean.square.EncTopicAnswerIdKey;
import cn.valtetia.test.bean.square.Topic;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDetailActivity extends BaseWithTranslucentActivity {
    /**
     * Read by the focus button and the question follow/unfollow flow; parseTopics replaces it with
     * a new object on every parse.
     */
    private Topic qaTopic = null;
    /**
     * Source of every header text and counter, and of the topic_answer_id sent by every answer
     * request, so it must be set before any click or refresh runs.
     */
    private Topic answerTopic = null;
    /**
     * The counter views and the button are kept in fields so network callbacks can rewrite them
     * after a success without looking them up again.
     */
    private TextView followerCountView = null;
    private TextView commentCountView = null;
    private TextView thumbupCountView = null;
    private Button focusButton = null;

    /**
     * When offline, checkNetworkWithToast shows its toast and nothing else happens. Otherwise the
     * shared dialog is shown and the detail is requested, and the screen opens only if
     * JsonUtils.isSuccess accepts the response; a rejected response has its server message toasted
     * instead.
     */
    public static final void openAnswerDetail(final Activity activity,
            final int requestCode, String topic_answer_id) {
        if (CommonUtils.checkNetworkWithToast(activity)) {
            ACApplication.showDialog(activity);
            // Both callbacks dismiss the dialog first, so it is closed whichever way the request
            // ends.
            HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=get_answer_detail",
                    JsonUtils.buildParams(new EncTopicAnswerIdKey(topic_answer_id)),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject object) {
                            ACApplication.dismissDialog();
                            if (JsonUtils.isSuccess(object)) {
                                // The whole response is turned back into text and passed through
                                // the intent; initViews parses it again on the other side.
                                startDetail(activity, requestCode, object.toString());
                            } else {
                                ToastUtils.showJsonMessage(object);
                            }
                        }

                        @Override
                        public void onError(String url, VolleyError error) {
                            ACApplication.dismissDialog();
                            JsonUtils.handleError(url, error);
                        }
                    });
        }
    }

    /**
     * Same flow as the Activity overload, except that connectivity and the dialog use the
     * fragment's host activity and the screen is started through the fragment overload of
     * startDetail.
     */
    public static final void openAnswerDetail(final android.support.v4.app.Fragment fragment,
            final int requestCode, String topic_answer_id) {
        if (CommonUtils.checkNetworkWithToast(fragment.getActivity())) {
            ACApplication.showDialog(fragment.getActivity());
            HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=get_answer_detail",
                    JsonUtils.buildParams(new EncTopicAnswerIdKey(topic_answer_id)),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject object) {
                            ACApplication.dismissDialog();
                            if (JsonUtils.isSuccess(object)) {
                                startDetail(fragment, requestCode, object.toString());
                            } else {
                                ToastUtils.showJsonMessage(object);
                            }
                        }

                        @Override
                        public void onError(String url, VolleyError error) {
                            ACApplication.dismissDialog();
                            JsonUtils.handleError(url, error);
                        }
                    });
        }
    }

    // Parsed twice so the question and the answer state are tracked in separate objects
    private void parseTopics(JSONObject object) {
        // answerTopic is parsed first; initFollowed is applied only to qaTopic, the copy that
        // toggleFollow and updateFocusButton read.
        answerTopic = JsonUtils.parseData(object, Topic.class);
        qaTopic = JsonUtils.parseData(object, Topic.class);
        qaTopic.initFollowed();
    }

    /**
     * Both startDetail overloads store the JSON under KEY_TOPIC, which is the key initViews reads
     * back.
     */
    private static final void startDetail(final Activity activity,
            final int requestCode, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TOPIC", json);
        CommonUtil.startActivityForResult(activity, ResponseDetailActivity.class, requestCode, bundle);
    }

    private static final void startDetail(final android.support.v4.app.Fragment fragment,
            final int requestCode, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TOPIC", json);
        CommonUtil.startActivityForResult(fragment, ResponseDetailActivity.class, requestCode, bundle);
    }

    private void initViews() {
        // The extras are expected to carry KEY_TOPIC as written by startDetail, so this screen
        // relies on being opened through openAnswerDetail.
        Bundle bundle = getIntent().getExtras();
        try {
            // If the JSON fails to parse, the stack trace is printed and execution continues with
            // whatever the topic fields already hold.
            parseTopics(new JSONObject(bundle.getString("KEY_TOPIC")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The header texts are filled only here; later refreshes rewrite the counters and the
        // focus button but not these views.
        CommonUtil.loadImage(activity, answerTopic.avatar, R.mipmap.ic_default_pic,
                (ImageView) activity.findViewById(R.id.qa_answer_pic));
        ((TextView) activity.findViewById(R.id.name)).setText(answerTopic.username);
        ((TextView) activity.findViewById(R.id.qa_answer_time)).setText(answerTopic.update_at);
        ((TextView) activity.findViewById(R.id.qa_answer_qa)).setText(answerTopic.topic_content);
        ((TextView) activity.findViewById(R.id.qa_answer_answer)).setText(answerTopic.answer_content);

        // This button follows or unfollows the question (qaTopic). Following the answer itself is
        // triggered by tapping the follower count below.
        focusButton = (Button) activity.findViewById(R.id.response_detail_focus_qa);
        focusButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                toggleFollow();
            }
        });
        // Must run after focusButton is assigned, because updateFocusButton writes to it.
        updateFocusButton();

        // Tapping the follower count toggles following of the answer (answerTopic), not of the
        // question.
        followerCountView = (TextView) findViewById(R.id.qa_answer_focus_answer);
        followerCountView.setText(answerTopic.getFollowerCountDesc());
        followerCountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                toggleAnswerFollow();
            }
        });

        commentCountView = (TextView) findViewById(R.id.qa_answer_reply);
        commentCountView.setText(answerTopic.getCommentCountDesc());
        commentCountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Request code 1002 goes to requireLogin. If that login flow returns RESULT_OK,
                // onActivityResult opens the comments screen itself.
                if (CommonUtils.checkNetworkWithToast(activity)
                        && CommonUtils.requireLogin(activity, 1002)) {
                    // The comments screen is opened with request code 1004; returning from it with
                    // RESULT_OK triggers refreshData so the comment count is updated.
                    ResponseCommentActivity
                            .start(activity, 1004, answerTopic.topic_answer_id);
                }
            }
        });

        // Liking only ever adds; thumbUpAnswer offers no way to remove a like.
        thumbupCountView = (TextView) findViewById(R.id.qa_answer_love);
        thumbupCountView.setText(answerTopic.getThumbupCountDesc());
        thumbupCountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                thumbUpAnswer();
            }
        });
    }

    /**
     * qaTopic.followed picks the branch. If followed, the unfollow endpoint is called with login
     * request code 1009; otherwise the follow endpoint with 1000. Both send qaTopic.topic_id. The
     * flag and the follower count change only after a success response, and only the button label
     * is redrawn.
     */
    private void toggleFollow() {
        if (CommonUtils.checkNetworkWithToast(activity)) {
            if (qaTopic.followed) {
                if (CommonUtils.requireLogin(activity, 1009)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=unfollow",
                            JsonUtils.buildParams(new EncFocusTopic(qaTopic.topic_id)),
                            new HttpLoader.ResultCallback() {
                                @Override
                                public void onSuccess(String url, JSONObject object) {
                                    ACApplication.dismissDialog();
                                    if (JsonUtils.isSuccess(object)) {
                                        // Flag and count are changed together so the Topic
                                        // returned by finish stays consistent with what the server
                                        // accepted.
                                        qaTopic.followed = false;
                                        qaTopic.delFollower_count();
                                        ToastUtils.showMessage("取消关注成功");
                                        updateFocusButton();
                                    } else {
                                        ToastUtils.showJsonMessage(object);
                                    }
                                }

                                @Override
                                public void onError(String url, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(url, error);
                                }
                            });
                }
            } else {
                if (CommonUtils.requireLogin(activity, 1000)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=follow",
                            JsonUtils.buildParams(new EncFocusTopic(qaTopic.topic_id)),
                            new HttpLoader.ResultCallback() {
                                @Override
                                public void onSuccess(String url, JSONObject object) {
                                    ACApplication.dismissDialog();
                                    if (JsonUtils.isSuccess(object)) {
                                        qaTopic.followed = true;
                                        qaTopic.addFollower_count();
                                        ToastUtils.showMessage("关注成功");
                                        updateFocusButton();
                                    } else {
                                        ToastUtils.showJsonMessage(object);
                                    }
                                }

                                @Override
                                public void onError(String url, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(url, error);
                                }
                            });
                }
            }
        }
    }

    /**
     * Same shape as toggleFollow, but for the answer. answer_followed chooses unfollow_answer
     * (login code 1008) or follow_answer (1001), keyed by topic_answer_id. A success flips the
     * flag, adjusts answerTopic's follower count and rewrites followerCountView.
     */
    private void toggleAnswerFollow() {
        if (CommonUtils.checkNetworkWithToast(activity)) {
            if (answerTopic.answer_followed) {
                if (CommonUtils.requireLogin(activity, 1008)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=unfollow_answer",
                            JsonUtils.buildParams(new EncTopicAnswerIdKey(answerTopic.topic_answer_id)),
                            new HttpLoader.ResultCallback() {
                                @Override
                                public void onSuccess(String url, JSONObject object) {
                                    ACApplication.dismissDialog();
                                    if (JsonUtils.isSuccess(object)) {
                                        answerTopic.answer_followed = false;
                                        answerTopic.delFollower_count();
                                        // Follower counting here goes through answerTopic, the
                                        // same object followerCountView was filled from in
                                        // initViews.
                                        followerCountView.setText(answerTopic
                                                .getFollowerCountDesc());
                                        ToastUtils.showMessage("取消关注成功");
                                    } else {
                                        ToastUtils.showJsonMessage(object);
                                    }
                                }

                                @Override
                                public void onError(String url, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(url, error);
                                }
                            });
                }
            } else {
                if (CommonUtils.requireLogin(activity, 1001)) {
                    ACApplication.showDialog(activity);
                    HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=follow_answer",
                            JsonUtils.buildParams(new EncTopicAnswerIdKey(answerTopic.topic_answer_id)),
                            new HttpLoader.ResultCallback() {
                                @Override
                                public void onSuccess(String url, JSONObject object) {
                                    ACApplication.dismissDialog();
                                    if (JsonUtils.isSuccess(object)) {
                                        answerTopic.answer_followed = true;
                                        answerTopic.addFollower_count();
                                        followerCountView.setText(answerTopic
                                                .getFollowerCountDesc());
                                        ToastUtils.showMessage("关注成功");
                                    } else {
                                        ToastUtils.showJsonMessage(object);
                                    }
                                }

                                @Override
                                public void onError(String url, VolleyError error) {
                                    ACApplication.dismissDialog();
                                    JsonUtils.handleError(url, error);
                                }
                            });
                }
            }
        }
    }

    /**
     * When answer_thumbup is already set, only a toast is shown, with no network or login check
     * and no request. Otherwise it posts add_answer_thumbup with login code 1003.
     */
    private void thumbUpAnswer() {
        if (answerTopic.answer_thumbup) {
            ToastUtils.showMessage("您已喜爱过该答案");
        } else {
            if (CommonUtils.checkNetworkWithToast(activity)
                    && CommonUtils.requireLogin(activity, 1003)) {
                ACApplication.showDialog(activity);
                HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=add_answer_thumbup",
                        JsonUtils.buildParams(new EncTopicAnswerIdKey(answerTopic.topic_answer_id)),
                        new HttpLoader.ResultCallback() {
                            @Override
                            public void onSuccess(String url, JSONObject object) {
                                ACApplication.dismissDialog();
                                if (JsonUtils.isSuccess(object)) {
                                    // On success the flag is set before the count is raised, so a
                                    // second tap takes the early toast branch instead of sending
                                    // again.
                                    answerTopic.answer_thumbup = true;
                                    answerTopic.addThumbup_count();
                                    thumbupCountView
                                            .setText(answerTopic.getThumbupCountDesc());
                                    ToastUtils.showMessage("喜爱成功");
                                } else {
                                    ToastUtils.showJsonMessage(object);
                                }
                            }

                            @Override
                            public void onError(String url, VolleyError error) {
                                ACApplication.dismissDialog();
                                JsonUtils.handleError(url, error);
                            }
                        });
            }
        }
    }

    /**
     * Full refresh that shows the dialog and uses the base class's checkNetwork(true). It reuses
     * the current answerTopic's id, then parseTopics replaces both objects, after which all three
     * counters and the button label are rewritten. Failures are toasted as in the other requests.
     */
    private void refreshData() {
        if (checkNetwork(true)) {
            ACApplication.showDialog(activity);
            HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=get_answer_detail",
                    JsonUtils.buildParams(new EncTopicAnswerIdKey(answerTopic.topic_answer_id)),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject object) {
                            ACApplication.dismissDialog();
                            if (JsonUtils.isSuccess(object)) {
                                parseTopics(object);
                                followerCountView.setText(answerTopic.getFollowerCountDesc());
                                commentCountView.setText(answerTopic.getCommentCountDesc());
                                thumbupCountView.setText(answerTopic.getThumbupCountDesc());
                                updateFocusButton();
                            } else {
                                ToastUtils.showJsonMessage(object);
                            }
                        }

                        @Override
                        public void onError(String url, VolleyError error) {
                            ACApplication.dismissDialog();
                            JsonUtils.handleError(url, error);
                        }
                    });
        }
    }

    /**
     * Same request as refreshData, but with checkNetwork(false) and no dialog, and both rejected
     * responses and errors are ignored. It is only called right after the comments screen is
     * opened from onActivityResult.
     */
    private void refreshDataQuietly() {
        if (checkNetwork(false)) {
            HttpLoader.post("https://www.qaserver.example/api.php?c=topic&m=get_answer_detail",
                    JsonUtils.buildParams(new EncTopicAnswerIdKey(answerTopic.topic_answer_id)),
                    new HttpLoader.ResultCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject object) {
                            if (JsonUtils.isSuccess(object)) {
                                parseTopics(object);
                                followerCountView.setText(answerTopic.getFollowerCountDesc());
                                commentCountView.setText(answerTopic.getCommentCountDesc());
                                thumbupCountView.setText(answerTopic.getThumbupCountDesc());
                                updateFocusButton();
                            }
                        }

                        @Override
                        public void onError(String url, VolleyError error) {}
                    });
        }

    }

    /**
     * The label depends only on qaTopic.followed, the question's follow state, and never on the
     * answer's.
     */
    private void updateFocusButton() {
        if (qaTopic.followed) {
            focusButton.setText("-关注");
        } else {
            focusButton.setText("+关注");
        }
    }

    /**
     * Every exit from this screen, back navigation included, reports RESULT_OK with both Topic
     * objects, so the caller always receives the latest follow and like state.
     */
    @Override
    public void finish() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TOPIC_QA", qaTopic);
        bundle.putSerializable("KEY_TOPIC_ANSWER", answerTopic);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // setResult has to run before super.finish for the result to be delivered to the caller.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so an aborted login leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                // Connectivity and login are checked again instead of trusting the result code.
                // Only then is the comments screen opened and the data refreshed quietly.
                if (CommonUtils.isNetworkConnected(activity) && CommonUtils.isLoggedIn(activity)) {
                    ResponseCommentActivity.start(activity, 1004, answerTopic.topic_answer_id);
                    refreshDataQuietly();
                }
            } else if (requestCode == 1000 || requestCode == 1009 || requestCode == 1004
                    || requestCode == 1003 || requestCode == 1001 || requestCode == 1008) {
                // For the other login codes (follow, unfollow, like) and for a return from
                // comments (1004), the tapped action is not repeated; the screen only reloads, and
                // the user taps again if needed.
                refreshData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_response_detail);
        setNavBar("回答详情", R.mipmap.ic_nav_back, -1);
        initViews();
    }
}
