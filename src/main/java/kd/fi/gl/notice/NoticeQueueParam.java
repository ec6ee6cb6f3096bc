/*
 * Carries a set of voucher ids and one notice action that applies to all of them, passed as JSON
 * between producer and consumer.
 */
package kd.fi.gl.notice;

import java.io.Serializable;
import java.util.Set;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 往来通知消息：凭证 id 与通知动作，以 JSON 经消息队列传递
 */
public class NoticeQueueParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<Long> voucherIdSet;
    private final NoticeAction noticeAction;

    /**
     * JSONCreator makes fastjson build the object through this constructor, matching keys by the
     * JSONField names, because the fields are final and have no setters.
     */
    @JSONCreator
    public NoticeQueueParam(@JSONField(name = "voucherIdSet") Set<Long> voucherIdSet,
            @JSONField(name = "noticeAction") NoticeAction noticeAction) {
        this.voucherIdSet = voucherIdSet;
        this.noticeAction = noticeAction;
    }

    public Set<Long> getVoucherIdSet() {
        return voucherIdSet;
    }

    public NoticeAction getNoticeAction() {
        return noticeAction;
    }
}
