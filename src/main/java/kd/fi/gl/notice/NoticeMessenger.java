/*
 * Passes voucher notice actions on once the surrounding transaction commits. delivery drops empty
 * input or a do-nothing action, then wraps the ids in a de-duplicated set. Inside a transaction a
 * commit listener sends only if there was no rollback; outside one the send happens at once. A
 * single voucher is dispatched directly, while larger batches are serialized to JSON and put on a
 * message queue.
 */
package kd.fi.gl.notice;

import com.google.common.collect.Sets;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * A/R 业务指令传递
 *
 */
public class NoticeMessenger {

	private static final Log logger = LogFactory.getLog(NoticeMessenger.class);

	public static void delivery(Long[] voucherIds, NoticeAction noticeAction) {
		logger.info("begin to delivery, voucherIds={}, action={}", voucherIds, noticeAction);

		// check
		if (ArrayUtils.isEmpty(voucherIds) || noticeAction == null || noticeAction == NoticeAction.DO_NOTHING) {
			return;
		}

		// send msg
		NoticeQueueParam param = new NoticeQueueParam(Sets.newHashSet(voucherIds), noticeAction);
		/* 事务提交后发送消息 */
		NoticeQueuePublisher.publishAfterTx(param);
	}

	private static class NoticeQueuePublisher {
		private static final String QUEUE_NAME = "fi.gl.acnotice_queue";
		private static final String FI = "fi";

		/**
		 * 事务提交后发送消息事件
		 *
		 * @param param 向闭环发送的消息参数
		 */
		private static void publishAfterTx(NoticeQueueParam param) {
			if (TX.inTX()) {
				TX.addCommitListener(new CommitListener() {
					@Override
					public void onEnded(boolean rollbacked) {
						// 单据事务成功提交后再发送MQ
						if (!rollbacked) {
							publish(param);
						}
					}
				});
			} else {
				publish(param);
			}
		}

		private static void publish(NoticeQueueParam param) {
			// Exactly one distinct id goes to NoticeTaskDispatcher; for example ids {7, 7}
			// collapse to one and take this path.
			if (param.getVoucherIdSet().size() == 1) {
				NoticeTaskDispatcher.dispatch(param);
			} else {
				// 创建发送消息的队列（相当于客户端的引用）
				MessagePublisher pulisher = MQFactory.get().createSimplePublisher(FI, QUEUE_NAME);
				try {
					// 构造需要拆包的消息
					String paramStr = SerializationUtils.toJsonString(param);
					pulisher.publish(paramStr);
				} finally {
					// Closing in finally releases the publisher even when serialization or
					// publishing throws.
					if (null != pulisher) {
						pulisher.close();
					}
				}
			}
		}
	}
}
