/*
 * Finds balance end periods left over from a book's earlier period type. It looks up the book for
 * the organization and book type, then queries the distinct end periods of that book's balance
 * rows whose period type differs from the book's current one.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * 结转期间：账簿改用另一期间类型后，旧期间类型下仍作为余额结束期间的期间
 */
public class CarryPeriodUtil {

    /**
     * Parameters in order: organization, book type, and the book's current period type.
     */
    private static final String SQL = "select distinct b.fendperiodid from t_gl_balance b"
            + " inner join t_bd_period p on p.fid = b.fendperiodid"
            + " where b.forgid = ? and b.fbooktypeid = ? and p.fperiodtypeid <> ?";

    private CarryPeriodUtil() {
    }

    /**
     * 账簿余额中不属于账簿当前期间类型的结束期间；没有账簿时为空
     */
    public static List<Long> loadCarryPeriod(long orgId, long bookTypeId) {
        List<Long> periodIds = new ArrayList<>();
        AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        // Without a book there is no period type to compare against, so an empty list is returned
        // and no query runs.
        if (book == null) {
            return periodIds;
        }
        // try-with-resources closes the data set once every row is read.
        try (DataSet ds = DB.queryDataSet(CarryPeriodUtil.class.getName(), DBRoute.of("gl"), SQL,
                new Object[] { orgId, bookTypeId, book.getPeriodTypeId() })) {
            for (Row row : ds) {
                periodIds.add(row.getLong(0));
            }
        }
        return periodIds;
    }
}
