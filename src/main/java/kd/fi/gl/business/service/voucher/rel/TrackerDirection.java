/*
 * Direction of a business-flow (BOTP) lookup from a bill: towards the bills it was made from, or
 * towards the bills made from it.
 */
package kd.fi.gl.business.service.voucher.rel;

/**
 * <p>
 * 单据追溯方向
 * </p >
 */
public enum TrackerDirection {
    /**
     * 上查源单
     */
    SOURCE,
    /**
     * 下查目标单
     */
    TARGET
}
