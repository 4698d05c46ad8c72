/*
 * Changes a user's nickname and avatar through UpdPersonInfoActivity, then checks the result both
 * locally and on the stub server. pick plays the system side of the avatar flow: it opens the
 * sheet, answers the camera or gallery intent, then answers the crop intent, writing the crop file
 * only when asked, and returns the JPEG bytes it used. The tests compare those bytes with what the
 * stored avatar URL serves. The camera path needs the permissions granted and MediaScan registered
 * before pick runs. The My tab header is rebuilt after MainActivity comes back, so the check reads
 * current data.
 */
package cn.valtetia.test.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.valtetia.test.AppTest;
import cn.valtetia.test.R;
import cn.valtetia.test.activity.my.UpdPersonInfoActivity;
import cn.valtetia.test.activity.util.MainActivity;
import cn.valtetia.test.bean.my.User;
import cn.valtetia.test.database.UserDao;
import cn.valtetia.test.fragment.my.MyFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdPersonInfoTest extends AppTest {
    /** The media scan Android runs on a camera intent's file:// output for apps targeting below R; it keeps the file Uri. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Only call does any work; the other provider methods return empty results, and onCreate
         * reports success.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks sheet item 0 (camera) or 1 (gallery) and hands back the results as the system would: the photo or the picked file, then the crop (its file written only if cropped). */
    static byte[] pick(Activity a, int item, boolean cropped) throws Exception {
        // A one-second advance gives this click a later time than any earlier click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(a, R.id.my_pic);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Sheet items have view ids 101 + item: 101 for the camera, 102 for the gallery.
        sheet.findViewById(101 + item).performClick();
        ShadowActivity.IntentForResult first = shadowOf(a).getNextStartedActivityForResult();
        // A 64×64 RGB JPEG is written into the external cache dir, and its bytes are what both
        // branches hand back.
        File picked = File.createTempFile("picked", ".jpg", a.getExternalCacheDir());
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, first.intent.getAction());
            Uri out = first.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera writes into the Uri the app put in EXTRA_OUTPUT, so the JPEG is copied
            // there and the result carries no data intent.
            Files.copy(picked.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            shadowOf(a).receiveResult(first.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_CHOOSER, first.intent.getAction());
            // The gallery branch returns the picked file as the result's data Uri.
            shadowOf(a).receiveResult(first.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] image = Files.readAllBytes(picked.toPath());
        // When cropped is false, the crop output stays unwritten while RESULT_OK is still
        // returned, which is the failed-crop case.
        if (cropped) Files.write(new File(out.getPath()).toPath(), image);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return image;
    }

    /**
     * Builds row 0 of the My list afresh, with no convertView, so it reflects whatever data the
     * adapter holds now.
     */
    static View header(MainActivity main) {
        ListView list = (ListView) LoginTest.fragment(main, MyFragment.class).getView().findViewById(R.id.list_view);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void updateNameAndAvatar() throws Exception {
        RegTest.register(RegTest.newMobile(), "旧昵称", "abcdef");
        // Granting the camera and storage permissions up front keeps the gallery pick from
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.main_tab_two);
        View header = header(main);
        assertEquals("旧昵称", ((TextView) header.findViewById(R.id.name)).getText().toString());
        header.findViewById(R.id.my_pic).performClick();
        Intent next = nextStarted(main);
        // MainActivity is paused and stopped while the edit screen runs; restart().resume() below
        // brings it back before the header is read again.
        c.pause().stop();

        UpdPersonInfoActivity a = start(UpdPersonInfoActivity.class, next);
        EditText name = (EditText) a.findViewById(R.id.name);
        assertEquals("旧昵称", name.getText().toString());
        name.setText("新昵称");
        byte[] image = pick(a, 1, true);
        // After a successful crop, the chg_pic view is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.chg_pic).getVisibility());
        a.onRightClick();
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        c.restart().resume();
        // The stored user changes only after the save, so the test waits for the new nickname
        // before rebuilding the header.
        waitFor(() -> "新昵称".equals(new UserDao(main).getFirstUser().username));
        header = header(main);
        assertEquals("新昵称", ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.chg_pic).getVisibility());
        // The stored avatar URL must serve exactly the bytes pick handed back.
        assertArrayEquals(image, download(new UserDao(main).getFirstUser().avatar));
    }

    static byte[] download(String url) throws Exception {
        // Reads the whole response body, and try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void cameraPhotoThenFailedCrop() throws Exception {
        String mobile = RegTest.newMobile();
        RegTest.register(mobile, "拍照用户", "abcdef");
        UpdPersonInfoActivity a = start(UpdPersonInfoActivity.class, null);
        click(a, R.id.my_pic);
        // No permissions have been granted yet, so choosing the camera item asks for them instead
        // of starting the camera.
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        assertEquals(2000, shadowOf(a).getLastRequestedPermission().requestCode); // 第一次用相机: 系统授权框
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        byte[] photo = pick(a, 0, true);
        assertTrue(a.imageReady);
        a.onRightClick();
        waitFor(a::isFinishing);
        String avatar = LoginTest.login(mobile, "abcdef").avatar;
        assertArrayEquals(photo, download(avatar));

        // Second pass: the nickname changes, the photo comes from the gallery, and the crop output
        // is left empty.
        UpdPersonInfoActivity b = start(UpdPersonInfoActivity.class, null);
        ((EditText) b.findViewById(R.id.name)).setText("只改昵称");
        pick(b, 1, false);
        // With no crop file, the app shows the "图片超过10M" message and imageReady stays false, so
        // the later save changes only the nickname.
        assertEquals("图片超过10M,请重新选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(b.imageReady);
        b.onRightClick();
        waitFor(b::isFinishing);
        User user = LoginTest.login(mobile, "abcdef");
        assertEquals("只改昵称", user.username);
        // The avatar URL is unchanged from the first pass.
        assertEquals(avatar, user.avatar);
    }
}
