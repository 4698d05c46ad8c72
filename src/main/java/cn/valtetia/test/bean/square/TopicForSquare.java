package cn.valtetia.test.bean.square;

import cn.valtetia.test.bean.util.BaseBean;

public class TopicForSquare extends BaseBean {

    public int type;
    public Topic topic;

    /**
     * Pairs a Topic with the int type passed in; neither is checked.
     */
    public TopicForSquare(int type, Topic topic) {
        this.type = type;
        this.topic = topic;
    }
}
