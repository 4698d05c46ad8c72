/*
 * Lets the user take a photo or pick one from the gallery, then crops it square into a temporary
 * JPEG and records whether the result is under the size limit. The flow goes from showPickDialog
 * to openCamera or openGallery, each gated by a permission check. Their results arrive under codes
 * 1001 and 1000 and lead to cropImage, whose result under 1002 sets imageReady. Permission
 * requests use 2000 for the camera path and 2001 for the gallery path. onRequestPermissionsResult
 * reopens the matching source only when every requested permission was granted.
 */
package cn.valtetia.test.activity.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.DoubleButtonDialog;
import cn.valtetia.test.util.ListCacheManager;
import cn.valtetia.test.util.SingleButtonDialog;
import cn.valtetia.test.widget.ActionSheetDialog;

import com.orhanobut.logger.Logger;

import java.io.File;

public class BasePicActivity extends BaseWithTranslucentActivity {

    /**
     * 图片大小设定
     */
    public int maxImageSizeMb = 10;

    /**
     * Set true only by a crop result whose file exists and whose size is strictly below
     * maxImageSizeMb, so with the default of 10 a file measured at 10 fails. cropImage does not
     * reset it.
     */
    public boolean imageReady = false;
    protected String imageFileName = null;
    protected String imagePath = null;
    protected File imageFile = null;
    /**
     * The camera's output target, kept in a field because the 1001 result builds the crop URI from
     * it.
     */
    protected File captureFile = null;

    /**
     * 打开相机
     */
    private void openCamera() {
        // When a permission is missing, the check shows a dialog or the system prompt and returns
        // false. The camera then opens from onRequestPermissionsResult once access is granted.
        if (this.checkCameraAndStoragePermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A millisecond timestamp gives each capture its own file name in the temp directory.
            String fileName = "nc_" + System.currentTimeMillis() + ".jpg";

            captureFile = new File(CommonUtils.getTempDir() + File.separator + fileName);
            // Passing a file URI as EXTRA_OUTPUT makes the camera write the full image to
            // captureFile rather than return it in the result intent.
            Uri imageUri = Uri.fromFile(captureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // The 1001 result triggers the crop of captureFile in onActivityResult.
            startActivityForResult(intent, 1001);
        }
    }

    /***
     * 打开相册
     */
    private void openGallery() {
        //打开相册
        if (this.checkStoragePermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");// 相片类型
            // The picked image's URI comes back in the result data under request code 1000.
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results of any request code are ignored, so imageReady keeps its
        // previous value.
        if (resultCode == Activity.RESULT_OK)
        switch (requestCode) {
            case 1000:
                //向手机相册获取图片后的处理
                this.cropImage(data.getData());
                break;
            case 1001:
                this.cropImage(Uri.fromFile(captureFile));
                break;
            case 1002: {
                //裁剪后的图片的处理
                if (imageFile.exists() && CommonUtil.getFileSizeMb(imageFile) < maxImageSizeMb) {
                    this.imageReady = true;
                } else {
                    new SingleButtonDialog(this.activity, "图片超过" + maxImageSizeMb + "M,请重新选择").display();
                    this.imageReady = false;
                }
                break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // The paths are refreshed before launching so that the 1002 handler checks this crop's
        // file and not an earlier one.
        this.imageFileName = "nc_" + System.currentTimeMillis() + ".jpg";
        this.imagePath = CommonUtils.getTempDir() + File.separator + imageFileName;
        this.imageFile = new File(this.imagePath);
        Logger.i("", imagePath);

        // The crop intent asks for a 1:1 aspect ratio, allows scaling, and writes a JPEG to
        // imageFile rather than returning the data in the intent, because return-data is false.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.imageFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        this.startActivityForResult(intent, 1002);

    }


    /***
     * 选择拍照或从相册选取图片
     */
    public void showPickDialog() {
        ActionSheetDialog actionSheet = new ActionSheetDialog(this.activity);
        actionSheet.setCancelText("取消");
        actionSheet.addItem("拍照");
        actionSheet.addItem("从手机相册选择");

        actionSheet.setListener(new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog actionSheet, int which) {
                // Index 0 opens the camera and 1 opens the gallery, matching the order the items
                // were added; any other index does nothing.
                if (which == 0) {
                    // 调用系统相机
                    openCamera();
                } else if (1 == which) {
                    openGallery();
                }
            }
        });
        actionSheet.setCancelable(true);
        actionSheet.buildItems();
        actionSheet.showSheet();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On both codes, a single denied entry stops silently. An empty grantResults array passes
        // the loop and reopens the source.
        if (requestCode == 2000) {
            for (int item : grantResults) {
                if (item != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            this.openCamera();
        } else if (requestCode == 2001) {
            for (int item : grantResults) {
                if (item != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            this.openGallery();
        }
    }

    private boolean checkCameraPermission() {
        boolean result = true;
        // Returns true only when CAMERA is granted. Otherwise it shows a rationale dialog, a
        // settings dialog or the first-time system prompt, and returns false in each case.
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again. The first time the system prompt is
            // shown; after that the user is sent to the app settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)) {
                // Confirming requests the permission again with code 2000, so a grant reopens the
                // camera.
                new DoubleButtonDialog(this.activity, "\"" + CommonUtil.getAppName(this.activity) + "\"需要相机权限，如果你拒绝访问相机，这个应用程序可能无法正常工作")
                        .setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BasePicActivity.this.activity, new String[]{Manifest.permission.CAMERA}, 2000);
                            }
                        }).display();
            } else if (!requestFirstTime(new String[]{Manifest.permission.CAMERA}, 2000)) {
                // Reached when no rationale is due and every permission had already been asked for
                // once, so the dialog points to app settings.
                new DoubleButtonDialog(this.activity, "程序无法打开相机,请打开程序的相机权限")
                        .setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtil.openAppSettings(BasePicActivity.this.activity);
                            }
                        }).display();
            }
            result = false;
        }
        return result;
    }

    private boolean checkStoragePermission() {
        boolean result = true;
        // Missing either storage permission counts as missing, but only READ_EXTERNAL_STORAGE
        // decides whether the rationale dialog appears.
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new DoubleButtonDialog(this.activity, "\"" + CommonUtil.getAppName(this.activity) + "\"需要存储空间权限，如果你拒绝访问存储空间，这个应用程序可能无法正常工作")
                        .setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Code 2001 sends a grant on to openGallery.
                                ActivityCompat.requestPermissions(BasePicActivity.this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
                            }
                        }).display();
            } else if (!requestFirstTime(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001)) {
                new DoubleButtonDialog(this.activity, "程序无法访问储存空间,请打开程序的存储空间权限")
                        .setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtil.openAppSettings(BasePicActivity.this.activity);
                            }
                        }).display();
            }
            result = false;
        }
        return result;
    }

    private boolean checkCameraAndStoragePermission() {
        // Starts false and the combined branch never sets it true, so only the else branch can
        // report success.
        boolean result = false;
        // 相机和存储权限都缺少时一并申请，否则分别检查
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // This branch is taken only when CAMERA and at least one storage permission are both
            // missing; then all three are requested together under 2000. For example, if camera is
            // denied but storage is granted, the else branch runs and checkCameraPermission
            // handles the camera alone.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new DoubleButtonDialog(this.activity, "\"" + CommonUtil.getAppName(this.activity) + "\"需要相机权限和存储空间权限，如果你拒绝访问相机和存储空间，这个应用程序可能无法正常工作")
                        .setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BasePicActivity.this.activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
                            }
                        }).display();
            } else if (!requestFirstTime(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000)) {
                new DoubleButtonDialog(this.activity, "程序无法访问相机和储存空间,请打开程序的相机和存储空间权限")
                        .setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtil.openAppSettings(BasePicActivity.this.activity);
                            }
                        }).display();
            }
        } else {
            // Because && stops early, a failed camera check skips the storage check, so at most
            // one dialog appears per tap.
            if (this.checkCameraPermission() && this.checkStoragePermission()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 其中有从未申请过的权限时直接弹出系统授权框并返回 true；都申请过时返回 false，由调用处引导去设置
     */
    private boolean requestFirstTime(String[] permissions, int requestCode) {
        // Starts true and ANDs in each permission's flag, so the result stays true only if every
        // permission had been asked for before. For example, if CAMERA was asked earlier but READ
        // never was, the result is false: the system prompt appears and the method returns true.
        boolean asked = true;
        for (String permission : permissions) {
            // A permission counts as asked when the cache holds a non-empty string under its key.
            // The flag is read before it is written, so this call still sees the old state while
            // the next call sees every listed permission as asked.
            asked = asked && CommonUtil.isNotEmpty(ListCacheManager.getInstance().getString("KEY_PERMISSION_ASKED_" + permission));
            ListCacheManager.getInstance().put("KEY_PERMISSION_ASKED_" + permission, "1");
        }
        if (!asked) {
            // Requests every listed permission again, including ones that were asked for before.
            ActivityCompat.requestPermissions(this.activity, permissions, requestCode);
        }
        return !asked;
    }
}
