/*
 * Builds styled text for one TextView from up to three segments, each with its own colour resource
 * and pixel size. Each public entry point chains part() calls that append to the shared
 * SpannableStringBuilder, then ends with showParts(). showParts() hands the text to the view and
 * replaces the builder with an empty one, so every render starts from nothing. Callers set the
 * public fields first and then call start(), apply() or show(); the three methods read different
 * field sets.
 */
package cn.valtetia.test.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 把几段文字按各自的颜色和大小拼进一个 TextView。颜色是颜色资源 id，大小是像素；为 null 的段跳过。
 */
public class CountDownSpan {
    public String count, prefix, content, text, timeText, suffix;
    public int textColor, textSize, prefixColor, prefixSize, contentColor, contentSize,
            timeColor, timeSize, suffixColor, suffixSize;

    private final Context context;
    private final TextView textView;
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    public CountDownSpan(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * 数字 count（textColor/textSize）在 1 秒内从 0 增加到目标值，后接 suffix
     */
    public void start() {
        // count must parse as a decimal int, or parseInt throws before any animation starts. For
        // example, "120" animates through the values 0 to 120.
        ValueAnimator animator = ValueAnimator.ofInt(0, Integer.parseInt(count));
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame rebuilds number plus suffix from an empty builder, because showParts
                // reset it after the previous frame.
                part(String.valueOf(animation.getAnimatedValue()), textColor, textSize)
                        .part(suffix, suffixColor, suffixSize).showParts();
            }
        });
        animator.start();
    }

    /**
     * 题号 prefix + 题目 content
     */
    public void apply() {
        part(prefix, prefixColor, prefixSize).part(content, contentColor, contentSize).showParts();
    }

    /**
     * text + timeText + suffix，如 "获取验证码(" + "59秒" + ")"；只设 text 时就是原来的按钮文字
     */
    public void show() {
        part(text, textColor, textSize).part(timeText, timeColor, timeSize)
                .part(suffix, suffixColor, suffixSize).showParts();
    }

    private CountDownSpan part(String str, int colorRes, int sizePx) {
        if (str != null) {
            // The spans cover only the newly appended range from start to the current length, so
            // earlier segments keep their own colour and size. EXCLUSIVE_EXCLUSIVE stops later
            // appends from picking up these spans.
            int start = builder.length();
            builder.append(str);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                    start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(sizePx), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    private void showParts() {
        textView.setText(builder);
        // A fresh builder makes the next render start empty instead of appending after this text.
        builder = new SpannableStringBuilder();
    }
}
