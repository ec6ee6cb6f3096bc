/*
 * Reads the links between bills and the vouchers generated from them, as kept by the platform's
 * accounting-integration (DAP) service in t_ai_daptracker (bill type, bill id, voucher id), and
 * hands them back as a BillToVchRelationDto. An empty id set gives an empty result.
 */
package kd.fi.gl.business.service.dap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.v2.fah.dto.BillToVchRelationDto;
import kd.fi.gl.interfaces.service.dap.IDAPService;

/**
 * <p>
 * 会计平台（DAP）服务实现
 * </p >
 *
 * @see IDAPService
 */
public class DAPServiceImpl implements IDAPService {

    private static final DBRoute AI_ROUTE = DBRoute.of("ai");

    private static final String SELECT = "SELECT fbilltype, fbillid, fvoucherid FROM t_ai_daptracker WHERE ";

    @Override
    public BillToVchRelationDto getBillToVchRelationDtoByVchIDSet(Set<Long> voucherIds) {
        if (voucherIds == null || voucherIds.isEmpty()) {
            return new BillToVchRelationDto(new ArrayList<>(0));
        }
        return query(new SqlBuilder().append(SELECT).appendIn("fvoucherid", voucherIds));
    }

    @Override
    public BillToVchRelationDto getBillToVchReDtoByBillTypeAndIds(String billType, Set<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return new BillToVchRelationDto(new ArrayList<>(0));
        }
        SqlBuilder sql = new SqlBuilder().append(SELECT).appendIn("fbillid", billIds);
        if (billType != null && !billType.trim().isEmpty()) {
            sql.append(" AND fbilltype = ?", billType);
        }
        return query(sql);
    }

    private static BillToVchRelationDto query(SqlBuilder sql) {
        List<BillToVchRelationDto.BillToVoucherRelation> relations = DB.query(AI_ROUTE, sql, rs -> {
            List<BillToVchRelationDto.BillToVoucherRelation> list = new ArrayList<>(16);
            while (rs.next()) {
                list.add(new BillToVchRelationDto.BillToVoucherRelation(rs.getString("fbilltype"),
                        rs.getLong("fbillid"), rs.getLong("fvoucherid")));
            }
            return list;
        });
        return new BillToVchRelationDto(relations);
    }
}
