/*
 * Draws a seven-axis radar chart: five concentric heptagon rings, spokes from the center, a label
 * with a dot beside each outer vertex, and a filled polygon for the category scores. The
 * constructor keeps the list only when it has exactly seven categories and otherwise substitutes
 * seven default names. onDraw relies on that count because labels are placed by fixed indexes 0 to
 * 6. The center is at (2 × radius, radius + padding), and the ring points collected in the first
 * loop feed both the spokes and the label anchors.
 */
package cn.valtetia.test.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import cn.valtetia.test.R;
import cn.valtetia.test.bean.home.MyCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 雷达图的自定义的视图对象
 *
 */
public class RadarChartView extends View {
    // 切面与切面的顶尖的放射半径
    private int radius = 0;
    // 中心点纵向偏移的间距
    private int padding = 0;
    // 控件的默认值进行赋值
    private List<MyCategory> categories = new ArrayList<MyCategory>();

    public RadarChartView(Context context, int radius, int padding, List<MyCategory> categories) {
        super(context);
        this.radius = radius;
        this.padding = padding;
        this.categories = categories;
        // A null list or any size other than seven is replaced, so a caller's scores are only
        // drawn when exactly seven categories are passed.
        if(categories == null || categories.size() != 7) {
            this.categories = new ArrayList<MyCategory>();
            this.categories.add(new MyCategory("质量保证"));
            this.categories.add(new MyCategory("质量控制"));
            this.categories.add(new MyCategory("生产管理"));
            this.categories.add(new MyCategory("物料管理"));
            this.categories.add(new MyCategory("设备设施"));
            this.categories.add(new MyCategory("包装标签"));
            this.categories.add(new MyCategory("药政注册"));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This paint is reused three times: stroked for rings and spokes, reset for label text,
        // then set up again for the score polygon.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.colorC3));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f);
        // 向每个肩头上存放坐标点,包括中心点的坐标与顶点的坐标
        int size = categories.size();
        // 同时从第一象限的起始位置开始
        double angle = 2 * Math.PI / size;
        // 使用path进行组装
        Path path = new Path();
        // 使用一个坐标系对象，将控制点的坐标点存储起来
        Map<Integer, List<Point>> points = new HashMap<Integer, List<Point>>();
        // 层数
        int ringCount = 5;
        // 用于存储最外层顶点坐标点对象
        List<Point> vertexPoints = new ArrayList<Point>();
        // 将雷达图分成五层，所以先进行整除操作
        for (int i = ringCount; i > 0; i--) {
            // 设置顶点的坐标信息
            for (int j = 0; j < size; j++) {
                // Ring i has radius radius × i / 5 and is drawn from the outer ring inward. x adds
                // sin and y subtracts cos, so spoke 0 points straight up and the later spokes go
                // clockwise. With radius 100 and padding 20 the center is (200, 120), outer vertex
                // 0 is (200, 20), and vertex 1 is (278, 57) after truncating 278.2 and 57.7.
                int loc_x = (int) (radius * 2 + Math.sin(angle * j) * radius * i
                        / ringCount);
                int loc_y = (int) ((radius + padding) - Math.cos(angle * j) * radius
                        * i / ringCount);
                // moveTo starts a new subpath for each ring. path is never reset, so each drawPath
                // also repaints the rings added earlier.
                if (j == 0) {
                    path.moveTo(loc_x, loc_y);
                } else {
                    path.lineTo(loc_x, loc_y);
                }
                Point point = new Point(loc_x, loc_y);
                List<Point> dataPoints = new ArrayList<Point>();
                // points maps spoke index j to the center, inserted on first sight, followed by
                // that spoke's ring points from outer to inner, giving six points per spoke.
                if (points.containsKey(j)) {
                    dataPoints = points.get(j);
                } else {
                    // 添加中心点对象坐标
                    dataPoints.add(new Point((int) (radius * 2),
                            (int) (radius + padding)));
                    points.put(j, dataPoints);
                }
                dataPoints.add(point);
                // Only outer-ring points become label anchors, stored in spoke order 0 to 6.
                if (i == ringCount) {
                    vertexPoints.add(point);
                }
            }
            path.close();
            canvas.drawPath(path, p);
        }
        // Each spoke runs from the center to the outer vertex and back inward through the inner
        // ring points on the same line, so the HashMap's key order does not change what is drawn.
        Iterator<Integer> it = points.keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            List<Point> list = points.get(key);
            for (int i = 0; i < list.size(); i++) {
                Point point = list.get(i);
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            canvas.drawPath(path, p);
        }
        // 开始绘制文本对象与小圆点对象
        // 确定每个文本的大小，与文本和圆点之间的间隔尺寸
        float basicSize = getResources().getDimension(
                R.dimen._13);
        float smallSize = getResources().getDimension(
                R.dimen.margin_little);
        float pointRadius = getResources().getDimension(
                R.dimen.point_radius);
        // 进行画笔的重新初始化操作
        p.reset();
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.colorBlack));
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(basicSize);
        // 小圆点画笔的初始化操作
        Paint pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(getResources().getColor(R.color.colorAppBlue));
        pointPaint.setStyle(Paint.Style.FILL);
        // 为顶点进行文本描述数据
        Rect r = new Rect();
        // Offsets differ per anchor because index 0 sits at the top, 1 and 2 on the right, 3 and 4
        // at the bottom, and 5 and 6 on the left.
        String name = categories.get(0).category_name;
        Point point = vertexPoints.get(0);
        p.getTextBounds(name, 0, name.length(), r);
        // 绘制文本与下面的小圆点
        canvas.drawText(name, point.x - r.width() / 2, point.y
                - smallSize, p);
        canvas.drawCircle(point.x - r.width() / 2 - smallSize, point.y - smallSize * 3 / 2, pointRadius,
                pointPaint);
        // Right-side labels start right of their dot, so their width is not measured.
        name = categories.get(1).category_name;
        point = vertexPoints.get(1);
        // 打印位于右侧的文本
        canvas.drawText(name, point.x + smallSize * 2 + pointRadius, point.y + smallSize, p);
        canvas.drawCircle(point.x + smallSize + pointRadius, point.y + smallSize / 2, pointRadius,
                pointPaint);
        // 打印的第三个位置的文本内容
        name = categories.get(2).category_name;
        point = vertexPoints.get(2);
        // 进行文本的平移操作
        canvas.drawText(name, point.x + smallSize * 2 + pointRadius, point.y + smallSize, p);
        canvas.drawCircle(point.x + smallSize + pointRadius, point.y + smallSize / 2, pointRadius,
                pointPaint);
        // 第四个位置的文本的打印操作
        name = categories.get(3).category_name;
        point = vertexPoints.get(3);
        p.getTextBounds(name, 0, name.length(), r);
        // Bottom labels drop below the vertex by the text height plus smallSize. The lower-right
        // label is shifted right and the lower-left one shifted left.
        canvas.drawText(name, point.x - r.width() / 2 + smallSize * 3, point.y + r.height() + smallSize, p);
        canvas.drawCircle(point.x - r.width() / 2 + smallSize * 2, point.y + r.height() + smallSize / 2, pointRadius,
                pointPaint);
        // 第五个位置的文本的打印操作
        name = categories.get(4).category_name;
        point = vertexPoints.get(4);
        p.getTextBounds(name, 0, name.length(), r);
        canvas.drawText(name, point.x - r.width() / 2 - smallSize * 3, point.y + r.height() + smallSize, p);
        canvas.drawCircle(point.x - r.width() / 2 - smallSize * 4, point.y + r.height() + smallSize / 2, pointRadius,
                pointPaint);
        // 对左下角的文本进行描述
        name = categories.get(5).category_name;
        point = vertexPoints.get(5);
        p.getTextBounds(name, 0, name.length(), r);
        // Left-side labels end left of the vertex, so the full text width is subtracted, and the
        // dot is placed just before the text.
        canvas.drawText(name, point.x - r.width() - smallSize, point.y + smallSize, p);
        canvas.drawCircle(point.x - r.width() - smallSize * 2, point.y + smallSize / 2, pointRadius,
                pointPaint);
        // 对左上角的文本的数据进行描述
        name = categories.get(6).category_name;
        point = vertexPoints.get(6);
        p.getTextBounds(name, 0, name.length(), r);
        canvas.drawText(name, point.x - r.width() - smallSize, point.y + smallSize, p);
        canvas.drawCircle(point.x - r.width() - smallSize * 2, point.y + smallSize / 2, pointRadius,
                pointPaint);
        // 继续指定画笔的颜色设置操作
        p.setStrokeWidth(2f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // FILL_AND_STROKE paints both the interior and a 2-pixel outline in one drawPath call.
        p.setColor(getResources().getColor(R.color.colorRed99));
        // 新的一轮path操作
        Path pathNew = new Path();
        for (int i = 0; i < size; i++) {
            // Scores use the same ring step, so a score of 5 lands on the outer ring and 2 on the
            // second ring out; larger scores reach past the outer ring.
            int loc_x = (int) (radius * 2 + Math.sin(angle * i) * radius * categories.get(i).category_score / ringCount);
            int loc_y = (int) ((radius + padding) - Math.cos(angle * i) * radius * categories.get(i).category_score / ringCount);
            if (i == 0) {
                pathNew.moveTo(loc_x, loc_y);
            } else {
                pathNew.lineTo(loc_x, loc_y);
            }
            // Closing after the last vertex joins it back to vertex 0 so the area fills.
            if (i == size - 1) {
                pathNew.close();
            }
        }
        canvas.drawPath(pathNew, p);
    }
}
