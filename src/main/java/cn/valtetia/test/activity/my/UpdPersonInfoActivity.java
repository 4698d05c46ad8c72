/*
 * Edits the logged-in user's nickname and avatar. initViews fills the form from the first user
 * stored in UserDao. Tapping the avatar or the change button opens the picker inherited from
 * BasePicActivity. onActivityResult previews the picked image, which lives in the inherited
 * imageReady and imageFile state. The save action validates the name and uploads it, plus the
 * image when one is ready, then closes the screen on success.
 */
package cn.valtetia.test.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.valtetia.test.Application.ACApplication;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.util.BasePicActivity;
import cn.valtetia.test.bean.my.EncUpdUserInfo;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.request.HttpLoader;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.FormValidator;
import cn.valtetia.test.util.JsonUtils;
import cn.valtetia.test.util.ObjectUtil;
import cn.valtetia.test.util.SafeClickListener;
import cn.valtetia.test.util.ToastUtils;

import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class UpdPersonInfoActivity extends BasePicActivity {

    private EditText nameInput = null;
    private CircleImageView avatarImage = null;
    /**
     * This overlay invites a change of picture. It is hidden once any avatar is on show.
     */
    private ImageView changeAvatarButton = null;

    public static final void startUpdPersonInfoActivity(Activity activity) {
        CommonUtil.startActivity(activity, UpdPersonInfoActivity.class);
    }

    private void initViews() {
        // The application context is used with UserDao, and the first stored row is treated as the
        // logged-in user.
        UserDao userDao = new UserDao(ACApplication.appContext);
        User loginUser = userDao.getFirstUser();

        nameInput = (EditText) findViewById(R.id.name);
        avatarImage = (CircleImageView) findViewById(R.id.my_pic);
        changeAvatarButton = (ImageView) findViewById(R.id.chg_pic);

        changeAvatarButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPickDialog();
            }
        });

        avatarImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPickDialog();
            }
        });


        // Without a valid stored user, the name field and avatar keep their layout defaults.
        if (CommonUtil.isValidUser(loginUser)) {
            nameInput.setText(loginUser.username);

            // The cursor is moved after setText, so editing starts at the end of the name.
            CommonUtil.moveCursorToEnd(nameInput);

            if (ObjectUtil.isNotEmpty(loginUser.avatar)) {
                CommonUtil.loadAvatar(activity, loginUser.avatar, R.mipmap.ic_default_pic, avatarImage);

                changeAvatarButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRightClick() {
        // The nickname is checked before the network, so an invalid name is reported even when
        // offline.
        if (FormValidator.checkNickname(activity, nameInput) && CommonUtils.checkNetworkWithToast(activity)) {
            List<File> fileList = new ArrayList<>();

            // With no picked image the file list stays empty, and only the name is posted.
            if (imageReady) {
                fileList.add(imageFile);
            }

            ACApplication.showDialog(activity);
            HttpLoader.postWithFiles("https://www.exam-app.example/api.php?c=user&m=update", JsonUtils.buildParams(new EncUpdUserInfo(CommonUtil.getText(nameInput))), fileList, new HttpLoader.ResultCallback() {
                @Override
                public void onError(String url, VolleyError error) {
                    ACApplication.dismissDialog();
                    JsonUtils.handleError(url, error);
                }

                @Override
                public void onSuccess(String url, JSONObject json) {
                    ACApplication.dismissDialog();

                    // On failure the screen stays open with its input intact, and the server
                    // message is shown.
                    if (JsonUtils.isSuccess(json)) {
                        showToast("修改成功");
                        finish();
                    }
                    else {
                        ToastUtils.showJsonMessage(json);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // 注意需要调用super方法
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only request code 1002 is handled. The preview is drawn from imageFile under the
                // same imageReady flag that onRightClick uses to decide whether to upload it, so
                // the preview and the upload match.
                case 1002:
                    if (imageReady) {
                        avatarImage.setImageDrawable(Drawable.createFromPath(imageFile.getPath()));
                        changeAvatarButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upd_person_info);
        setNavBarFull("修改个人资料", R.mipmap.ic_nav_back, "", -1, "保存");
        initViews();
    }
}
