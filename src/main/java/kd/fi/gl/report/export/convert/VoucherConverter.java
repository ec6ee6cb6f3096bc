/*
 * Turns one voucher-entry row of the multi-org subsidiary ledger
 * (SubsidiaryReportDatasetBuilder.buildVoucherSource) into a voucher row ("2"), as the
 * assist-dimension ledger's converter does, the ledger having no dimensions.
 */
package kd.fi.gl.report.export.convert;

/**
 * 明细账凭证行转换器
 */
public class VoucherConverter extends AuxVoucherConverter {
}
