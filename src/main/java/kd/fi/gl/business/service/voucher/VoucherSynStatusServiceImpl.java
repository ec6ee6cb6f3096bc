/*
 * Turns a voucher's sync status value into platform operations and runs each one on gl_voucher,
 * stopping with a business exception at the first failure. The single-voucher form runs options in
 * the order VoucherSynStatusVO returns them. The batch form first groups voucher ids by option. It
 * then runs the options in ascending execute order and makes one operation call per option over
 * all of that option's ids.
 */
package kd.fi.gl.business.service.voucher;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.bd.util.BDUtil;
import kd.fi.gl.enums.voucher.VoucherSynOption;
import kd.fi.gl.interfaces.service.voucher.IVoucherSynStatusService;
import kd.fi.gl.voucher.vo.VoucherSynStatusVO;

/**
 * <p>
 * 同步凭证状态服务
 * </p >
 *
 * @see IVoucherSynStatusService
 */
public class VoucherSynStatusServiceImpl implements IVoucherSynStatusService {

    @Override
    public void synVoucherStatus(long id, int synStatusValue) {
        VoucherSynStatusVO voucherSynStatusVO = new VoucherSynStatusVO(id, synStatusValue);
        List<VoucherSynOption> executeOptions = voucherSynStatusVO.getExecuteOptions();
        // One option object is shared by every operation call in the loop.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignoreNonCurTenantValidator", "true");

        for (VoucherSynOption executeOption : executeOptions) {
            OperationResult result = OperationServiceHelper
                    .executeOperate(executeOption.getOptionName(), "gl_voucher",
                            new Long[]{id}, operateOption);
            // A failure throws at once, so later options are not run for this voucher, and this
            // method does not undo operations that already ran.
            if (!result.isSuccess()) {
                throw new KDBizException(result.getMessage());
            }
        }
    }

    @Override
    public void synVoucherStatus(Map<Long, Integer> vchIdToSynStatusMap) {

        // A bucket is pre-created for every option after sorting, and LinkedHashMap keeps that
        // order, so the later forEach runs options by ascending getExecuteOrder.
        Map<VoucherSynOption, Set<Long>> optionToVchIdMap = new LinkedHashMap<>(7);
        VoucherSynOption[] allOption = VoucherSynOption.values();
        Arrays.sort(allOption, Comparator.comparingInt(VoucherSynOption::getExecuteOrder));
        for (VoucherSynOption value : allOption) {
            optionToVchIdMap.put(value, new HashSet<>(8));
        }

        vchIdToSynStatusMap.forEach((id, synStatusValue) -> {
            VoucherSynStatusVO voucherSynStatusVO = new VoucherSynStatusVO(id, synStatusValue);
            // A voucher whose status yields several options lands in several buckets, and the Set
            // absorbs a repeated id.
            voucherSynStatusVO.getExecuteOptions().forEach(option -> optionToVchIdMap.get(option).add(id));
        });

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignoreNonCurTenantValidator", "true");
        // Unlike the single-voucher form, batch calls also set deleteSynRelation.
        operateOption.setVariableValue("deleteSynRelation", "true");
        optionToVchIdMap.forEach(
                (executeOption, vchIdSet) -> {
                    // Options that no voucher needs are skipped, so no empty operation call is
                    // made.
                    if (vchIdSet.isEmpty()) {
                        return;
                    }
                    OperationResult result = OperationServiceHelper
                            .executeOperate(executeOption.getOptionName(), "gl_voucher",
                                    vchIdSet.toArray(new Long[0]), operateOption);
                    if (!result.isSuccess()) {
                        // The message is built by BDUtil from the whole result, and options after
                        // the failing one are not run.
                        throw new KDBizException(BDUtil.buildOperationResultFailedMsg(result, false));
                    }
                }
        );
    }
}
