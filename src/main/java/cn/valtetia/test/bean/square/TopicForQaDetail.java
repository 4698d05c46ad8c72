package cn.valtetia.test.bean.square;

import cn.valtetia.test.bean.util.BaseBean;

public class TopicForQaDetail extends BaseBean {

    public int type;
    public Topic topic;

    /**
     * The type value is stored as given and this class gives it no meaning.
     */
    public TopicForQaDetail(int type, Topic topic) {
        this.type = type;
        this.topic = topic;
    }
}
