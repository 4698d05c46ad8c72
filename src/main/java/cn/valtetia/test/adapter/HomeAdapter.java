/*
 * Drives the home screen list, which mixes five kinds of rows: a ranking summary, section titles,
 * a radar chart, test papers and tasks. getItemViewType picks the row kind from each item's
 * runtime class. getViewTypeCount tells the list there are five kinds, so a recycled view is only
 * handed back for the same kind. getView then builds or reuses the matching layout and fills it.
 * Callers own the item list and call refresh after changing it.
 */
package cn.valtetia.test.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.MyRanking;
import cn.valtetia.test.bean.home.TestPaper;
import cn.valtetia.test.bean.home.TestTask;
import cn.valtetia.test.bean.util.TitleSubtitle;
import cn.valtetia.test.util.CommonUtil;
import cn.valtetia.test.util.CommonUtils;
import cn.valtetia.test.util.CountDownSpan;
import cn.valtetia.test.widget.RadarChartView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
    /**
     * Holds objects of several classes, and each entry's class decides its row kind. Rows appear
     * in the order of this list.
     */
    public List items = new ArrayList<>();

    public Activity activity = null;

    /**
     * Each holder caches the child views of one row layout and is stored in that row's tag, so a
     * recycled row skips findViewById.
     */
    public class TaskViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView statusText;
    }

    public class TitleViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public ImageView arrowImage;
    }

    public class RankingViewHolder {
        public TextView rankText;
        public TextView questionCountText;
        public TextView timeText;
        public TextView rankChangeText;
        public TextView questionChangeText;
        public TextView questionChangePercentText;
    }

    public class PaperViewHolder {
        public TextView titleText;
        public TextView questionCountText;
        public TextView userCountText;
        public TextView passRateText;
    }

    /**
     * The caller's list is kept as it is passed in, so changes the caller makes to it show after
     * refresh.
     */
    public HomeAdapter(Activity activity, List _items) {
        this.activity = activity;
        this.items = _items;
    }

    /**
     * Only notifies the list; the caller must already have changed the shared items list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CommonUtil.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value returned by getItemViewType to be below this count; the
        // values used here are 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        // TestTask is tested first. An item that matches none of the four checked classes gets
        // type 3 and is cast to TestPaper in getView.
        if (item instanceof TestTask) {
            return 4;
        } else if (item instanceof MyRanking) {
            return 0;
        } else if (item instanceof TitleSubtitle) {
            return 1;
        } else if (item instanceof List) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);

        // Each branch recomputes the type from the same position, so it handles the same kind the
        // list used when it chose convertView.
        if (getItemViewType(position) == 0) {
            MyRanking myRanking = (MyRanking) item;

            RankingViewHolder viewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_home_ranking, null);

                viewHolder = new RankingViewHolder();
                viewHolder.rankText = (TextView) convertView
                        .findViewById(R.id.home_info_rank);
                viewHolder.questionCountText = (TextView) convertView
                        .findViewById(R.id.home_info_title_num);
                viewHolder.timeText = (TextView) convertView
                        .findViewById(R.id.home_info_time);
                viewHolder.rankChangeText = (TextView) convertView
                        .findViewById(R.id.ranking_change);
                viewHolder.questionChangeText = (TextView) convertView
                        .findViewById(R.id.title_change);
                viewHolder.questionChangePercentText = (TextView) convertView
                        .findViewById(R.id.title_change_percent);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RankingViewHolder) convertView.getTag();
            }

            viewHolder.rankText.setText(myRanking.getRanking());
            // A new CountDownSpan is made and started on every bind, aimed at the question-count
            // text. Its sizes scale with density: at density 3 the number is 80 * 3 = 240 px and
            // the suffix 25 * 3 = 75 px. The colors are given as resource ids.
            CountDownSpan countDownSpan = new CountDownSpan(activity, viewHolder.questionCountText);
            countDownSpan.count = myRanking.getQuestionCount();
            countDownSpan.textColor = R.color.colorAppBlue;
            countDownSpan.textSize = (int) (80 * CommonUtil.getDensity(activity));
            countDownSpan.suffix = "题";
            countDownSpan.suffixColor = R.color.colorAppBlue;
            countDownSpan.suffixSize = (int) (25 * CommonUtil.getDensity(activity));
            countDownSpan.start();
            viewHolder.timeText.setText(myRanking.getTimeDesc());
            viewHolder.rankChangeText.setText(myRanking.getRankingChange());
            viewHolder.questionChangeText.setText(myRanking.getQuestionChange());
            viewHolder.questionChangePercentText.setText(myRanking.getQuestionChangePercent());
        } else if (getItemViewType(position) == 2) {
            // The radius is a quarter of the screen width after removing the big margin on both
            // sides. Example: a 1080 px screen with a 30 px margin gives (1080 - 60) / 4 = 255.
            int chartRadius = (int) ((CommonUtil.getScreenWidth(activity) - activity.getResources().getDimension(R.dimen.margin_big) * 2) / 4);
            // This branch always inflates a new layout and ignores convertView, so every bind adds
            // its chart to an empty container.
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_home_capacity, null);

            LinearLayout chartLayout = (LinearLayout) convertView.findViewById(R.id.home_capacity);

            int textHeight = (int) activity.getResources().getDimension(R.dimen._30);
            // Example: chart radius 255 and text height 30 give a height of 255 * 2 + 30 * 1.8 =
            // 564 px.
            chartLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (chartRadius * 2 + textHeight * 1.8)));

            // The item is passed to the chart as a raw List, together with the radius and text
            // height that size the chart.
            RadarChartView radarChartView = new RadarChartView(activity, chartRadius, textHeight, (List) item);
            radarChartView.invalidate();

            chartLayout.addView(radarChartView);
        } else if (getItemViewType(position) == 3) {
            TestPaper testPaper = (TestPaper) item;

            PaperViewHolder viewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_home_hot_test, null);

                viewHolder = new PaperViewHolder();
                viewHolder.titleText = (TextView) convertView
                        .findViewById(R.id.title_info_title);
                viewHolder.questionCountText = (TextView) convertView
                        .findViewById(R.id.title_num);
                viewHolder.userCountText = (TextView) convertView
                        .findViewById(R.id.tester_num);
                viewHolder.passRateText = (TextView) convertView
                        .findViewById(R.id.right_percent);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PaperViewHolder) convertView.getTag();
            }

            viewHolder.titleText.setText(testPaper.test_name);
            // Both counts pass through formatCount before display.
            viewHolder.questionCountText.setText(CommonUtils.formatCount(testPaper.question_count));
            viewHolder.userCountText.setText(CommonUtils.formatCount(testPaper.user_count));
            viewHolder.passRateText.setText(testPaper.pass_rate);
        } else if (getItemViewType(position) == 4) {
            TestTask task = (TestTask) item;

            TaskViewHolder viewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_my_mission_for_home, null);

                viewHolder = new TaskViewHolder();
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.mission_name);
                viewHolder.timeText = (TextView) convertView
                        .findViewById(R.id.mission_time);
                viewHolder.statusText = (TextView) convertView
                        .findViewById(R.id.finish_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TaskViewHolder) convertView.getTag();
            }

            viewHolder.nameText.setText(task.test_name);
            // With no source, only the creation time is shown; otherwise the source and time are
            // joined by a spaced middle dot.
            if (CommonUtil.isEmpty(task.from)) {
                viewHolder.timeText.setText(task.create_at);
            } else {
                viewHolder.timeText.setText(task.from + "  ·  " + task.create_at);
            }
            // progress_rate is inserted exactly as stored, inside the parenthesised text.
            viewHolder.statusText.setText("(已完成" + task.progress_rate + ")");
        } else {
            // Reached for type 1, the only type the branches above do not handle, so the item is a
            // TitleSubtitle.
            TitleSubtitle titleSubtitle = (TitleSubtitle) item;
            TitleViewHolder viewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_home_title, null);

                viewHolder = new TitleViewHolder();
                viewHolder.titleText = (TextView) convertView
                        .findViewById(R.id.home_title_title);
                viewHolder.subtitleText = (TextView) convertView
                        .findViewById(R.id.home_title_subtitle);
                viewHolder.arrowImage = (ImageView) convertView
                        .findViewById(R.id.home_right_arrow);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TitleViewHolder) convertView.getTag();
            }

            viewHolder.titleText.setText(titleSubtitle.title);
            viewHolder.subtitleText.setText(titleSubtitle.subtitle);
            // INVISIBLE hides the arrow but keeps its space, so the title row's layout does not
            // shift between rows with and without a subtitle.
            if (CommonUtil.isEmpty(titleSubtitle.subtitle)) {
                viewHolder.arrowImage.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
