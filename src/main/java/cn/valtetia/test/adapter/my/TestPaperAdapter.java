/*
 * Lists TestPaper results, one row per paper, using the adapter_my_mission_task_for_my layout.
 * Each row shows a cover image loaded through CommonUtils.loadListImage, the paper name, the
 * question count, the correct count, the correct rate, the creation time and a completion
 * percentage. Views are found once per inflated row and cached in the inner ViewHolder. When
 * ListView passes in a recycled view, that holder is read back from its tag.
 */
package cn.valtetia.test.adapter.my;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷 adapter
 */
public class TestPaperAdapter extends BaseAdapter {
    public List<TestPaper> papers = new ArrayList<>();
    public Activity activity = null;

    public TestPaperAdapter(Activity activity, List papers) {
        this.activity = activity;
        this.papers = papers;
    }

    @Override
    public int getCount() {
        // Zero rows whenever CommonUtil.isEmpty reports the list empty.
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
        // The paper is fetched before the view work, and every field below is rewritten from it.
        TestPaper paper = papers.get(position);

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_my_mission_task_for_my, null);

            holder = new ViewHolder();
            holder.cover = (CircleImageView) convertView.findViewById(R.id.title_img);
            holder.title = (TextView) convertView.findViewById(R.id.title_info_title);
            holder.num = (TextView) convertView.findViewById(R.id.title_num);
            holder.correctCount = (TextView) convertView.findViewById(R.id.correct_count);
            holder.correctRate = (TextView) convertView.findViewById(R.id.correct_rate);
            holder.time = (TextView) convertView.findViewById(R.id.title_list_time);
            holder.progress = (TextView) convertView.findViewById(R.id.progress);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover goes through loadListImage, unlike the avatar adapters, which call
        // CommonUtil.loadImage with a default resource.
        CommonUtils.loadListImage(activity, paper.cover_url, holder.cover);
        holder.title.setText(paper.test_name);
        holder.num.setText(paper.question_count);
        holder.correctCount.setText(paper.correct_count);
        holder.correctRate.setText(paper.correct_rate);
        holder.time.setText(paper.create_at);
        // Wraps the progress value in a bracketed completion label; a progress of 40 displays
        // "(已完成40%)".
        holder.progress.setText("(已完成" + paper.progress + "%)");
        return convertView;
    }

    /**
     * Caches the seven child views of one paper row.
     */
    public class ViewHolder {
        public CircleImageView cover;
        public TextView title;
        public TextView num;
        public TextView correctCount;
        public TextView correctRate;
        public TextView time;
        public TextView progress;
    }
}
