/*
 * Two widget checks on a bare Activity. One shows, dismisses and reshows an ActionSheetDialog,
 * also closing it with back, and requires it to show each time. The other draws a
 * DrawableCenterButton under several mixes of null and present compound drawables.
 */
package cn.valtetia.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;

import cn.valtetia.test.widget.ActionSheetDialog;
import cn.valtetia.test.widget.DrawableCenterButton;

import static org.junit.Assert.*;

public class WidgetRulesTest extends AppTest {
    @Test
    public void actionSheetReopensAfterDismissAndBackKey() {
        ActionSheetDialog sheet = new ActionSheetDialog(start(Activity.class, null));
        sheet.setCancelText("取消").addItem("拍照").buildItems();
        sheet.showSheet();
        sheet.dismissSheet();
        sheet.showSheet();
        assertTrue(sheet.isShowing());
        // the buttons are not held off-screen by the last exit animation
        View buttons = (View) sheet.findViewById(100).getParent();
        // Passes when the buttons have no animation, or one that does not keep its end state.
        assertFalse(buttons.getAnimation() != null && buttons.getAnimation().getFillAfter());
        sheet.onBackPressed();
        assertFalse(sheet.isShowing());
        sheet.showSheet();
        assertTrue(sheet.isShowing());
    }

    @Test
    public void drawableCenterButtonDrawsWithMissingDrawables() {
        DrawableCenterButton b = new DrawableCenterButton(start(Activity.class, null), null);
        b.setText("按钮");
        b.layout(0, 0, 200, 80);
        Drawable d = new ColorDrawable();
        // Each row is left, top, right, bottom: none, each side alone, then left, top and right
        // together; ColorDrawable reports no intrinsic size.
        Drawable[][] cases = {{null, null, null, null}, {d, null, null, null}, {null, null, d, null},
                {null, d, null, null}, {null, null, null, d}, {d, d, d, null}};
        for (Drawable[] c : cases) {
            b.setCompoundDrawablesWithIntrinsicBounds(c[0], c[1], c[2], c[3]);
            // There is no assertion; the case passes when drawing throws nothing.
            b.draw(new Canvas(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)));
        }
    }
}
