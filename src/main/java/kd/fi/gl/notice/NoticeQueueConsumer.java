/*
 * Turns each queue message, expected to be a JSON string, into a NoticeQueueParam and hands it to
 * NoticeTaskDispatcher, which records the tasks.
 */
package kd.fi.gl.notice;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mq.MessageConsumer;

/**
 * 往来通知队列（fi.gl.acnotice_queue）的消费者：把消息还原为通知参数后分派
 */
public class NoticeQueueConsumer implements MessageConsumer {

    @Override
    public void onMessage(Object message, String messageId) {
        NoticeTaskDispatcher.dispatch(SerializationUtils.fromJsonString((String) message, NoticeQueueParam.class));
    }
}
