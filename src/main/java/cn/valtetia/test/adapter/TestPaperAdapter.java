/*
 * Lists test papers, binding each paper's cover image, name, counts, pass rate and creation time
 * into one row. A row's child views are looked up once, when it is inflated, and kept in a
 * TestPaperViewHolder set as the view's tag. Recycled rows are then refilled without new lookups.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.home.TestPaperViewHolder;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TestPaperAdapter extends BaseAdapter {
    public List<TestPaper> papers = new ArrayList<TestPaper>();

    public Activity activity = null;

    public TestPaperAdapter(Activity activity, List _papers) {
        this.activity = activity;

        papers = _papers;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no rows.
        return CommonUtil.isEmpty(papers) ? 0 : papers.size();
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestPaperViewHolder viewHolder;

        // The paper is read before the view is prepared; positions the list passes in come from
        // the range set by getCount.
        TestPaper paper = papers.get(position);
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_test_paper_list, null);

            viewHolder = new TestPaperViewHolder();
            viewHolder.imgIV = (CircleImageView) convertView
                    .findViewById(R.id.title_img);
            viewHolder.testNameTV = (TextView) convertView
                    .findViewById(R.id.title_info_title);
            viewHolder.questionCountTV = (TextView) convertView
                    .findViewById(R.id.title_num);
            viewHolder.userCountTV = (TextView) convertView
                    .findViewById(R.id.tester_num);
            viewHolder.passRateTV = (TextView) convertView
                    .findViewById(R.id.right_percent);
            viewHolder.timeTV = (TextView) convertView
                    .findViewById(R.id.title_list_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TestPaperViewHolder) convertView.getTag();
        }

        // Image loading is handed to loadListImage with the activity and the target view. Every
        // bind sets all six holder fields, so a recycled row shows nothing left over from the
        // previous paper.
        CommonUtils.loadListImage(activity, paper.cover_url, viewHolder.imgIV);
        viewHolder.testNameTV.setText(paper.test_name);
        // The counts are set without passing through formatCount, unlike the paper rows in
        // HomeAdapter.
        viewHolder.questionCountTV.setText(paper.question_count);
        viewHolder.userCountTV.setText(paper.user_count);
        viewHolder.passRateTV.setText(paper.pass_rate);
        viewHolder.timeTV.setText(paper.create_at);

        return convertView;
    }
}
