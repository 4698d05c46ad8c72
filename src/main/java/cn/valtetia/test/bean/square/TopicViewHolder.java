/*
 * Holds references to the views of one topic row so they can be reused instead of looked up again.
 */
package cn.valtetia.test.bean.square;

import android.widget.Button;
import android.widget.TextView;

import cn.valtetia.test.bean.util.BaseBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class TopicViewHolder extends BaseBean {

    /**
     * The avatar is shown in a CircleImageView.
     */
    public CircleImageView picIV;
    public TextView nameTV;
    public TextView timeTV;
    /**
     * The follow button is the only Button here; every other view is a TextView.
     */
    public Button focusBtn;
    public TextView qaTV;
    public TextView answerTV;
    public TextView responseNumTV;
    public TextView loveNumTV;
    public TextView focusNumTV;

}
