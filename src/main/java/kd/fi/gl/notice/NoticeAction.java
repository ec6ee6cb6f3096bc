package kd.fi.gl.notice;

/**
 * 凭证操作引起的往来通知动作：发送通知、撤回通知、不处理
 */
public enum NoticeAction {

    /** 凭证提交、审核、过账等之后，向对方发送往来通知 */
    SEND,

    /** 凭证撤销提交、反审核、作废、删除等之后，撤回已发的往来通知 */
    WITHDRAW,

    /** 不传递 */
    DO_NOTHING
}
