/*
 * Groups the views of one test paper list row: a round image view and five text views for the
 * name, counts, pass rate and time.
 */
package cn.valtetia.test.bean.home;

import android.widget.TextView;

import cn.valtetia.test.bean.util.BaseBean;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 试卷列表项的ViewHolder
 */
public class TestPaperViewHolder extends BaseBean
{
    public CircleImageView imgIV;
    public TextView testNameTV;
    public TextView questionCountTV;
    public TextView userCountTV;
    public TextView passRateTV;
    public TextView timeTV;
}
