/*
 * Field names of the voucher (gl_voucher); a reference's id field through id_ (org gives org_id).
 */
package kd.fi.gl.constant;

/**
 * 凭证字段
 */
public class Voucher extends GLField {
}
