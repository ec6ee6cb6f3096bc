/*
 * Provides the shared base for aging intermediate results. Subclasses define the column layout and
 * how a reconciliation record becomes a row, while this class holds the builder, the options and
 * the assist group ids collected by add. The non-deprecated constructor looks up the common assist
 * group for the orgs and book type but does not build the layout, so subclasses call initialize
 * after super. joinAssgrp then widens the built dataset with one column per account flex field,
 * filled from the assist group values table.
 */
package kd.fi.gl.business.service.reciprocal.baldeduct.result;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.business.vo.reciprocal.AccountFlexVO;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;

/**
 * 用于构建账龄分析计算过程中，进行账龄计算时的中间结果
 *
 */
public abstract class AgingResult {

    /**
     * dsBuilder and rowMeta stay null until initialize runs.
     */
    protected DataSetBuilder dsBuilder;
    protected RowMeta rowMeta;
    protected List<AccountFlexVO> acctFlexVOs;
    @Deprecated
    protected long accountTableId;
    protected Date expiredate;
    protected boolean showByExpireDate;
    protected boolean isSynCurrency;
    /**
     * Filled by subclasses in add and read by joinAssgrp. Being a set, it queries each repeated id
     * only once.
     */
    protected Set<Long> assgrpIds = new HashSet<>(64);
    /**
     * Stays null in the deprecated constructors, which skip the group lookup, and also when no
     * maximal group is found.
     */
    protected CommonAssistGroup commonAssistGroup=null;

    /**
     * 使用指定的对账口径、待构建的账龄分析结果字段构建账龄分析结果
     *
     * @param accountTableId 对账口径
     * @param accountFlexVOS 待构建的账龄分析结果字段
     */
    @Deprecated
    public AgingResult(Long accountTableId, List<AccountFlexVO> accountFlexVOS) {
        // Delegates with showByExpireDate false and no expiry date, so the expiry-date check
        // cannot fail on this path.
        this(accountTableId, accountFlexVOS, false, null, false);
        initialize();
    }

    @Deprecated
    public AgingResult(Long accountTableId, List<AccountFlexVO> accountFlexVOS, boolean showByExpireDate, Date expiredate, boolean isSynCurrency) {
        this.accountTableId = accountTableId;
        // A null field list becomes an empty one, so later loops over acctFlexVOs add no columns
        // instead of failing.
        acctFlexVOs = Objects.isNull(accountFlexVOS) ? new ArrayList<>(0) : accountFlexVOS;
        this.expiredate = expiredate;
        this.showByExpireDate = showByExpireDate;
        // Guava checkNotNull throws NullPointerException with the localized message when expiry
        // display is requested without a date. With showByExpireDate false, a null date is
        // accepted.
        if (this.showByExpireDate) {
            Preconditions.checkNotNull(expiredate, ResManager.loadKDString("“到期日”不能为空。", "AgingResult_0", "fi-gl-common", new Object[0]));
        }
        this.isSynCurrency = isSynCurrency;
    }

    public AgingResult(Set<Long> orgIds, Long bookTypeId, List<AccountFlexVO> accountFlexVOS, boolean showByExpireDate, Date expiredate, boolean isSynCurrency) {
        acctFlexVOs = Objects.isNull(accountFlexVOS) ? new ArrayList<>(0) : accountFlexVOS;
        this.expiredate = expiredate;
        this.showByExpireDate = showByExpireDate;
        if (this.showByExpireDate) {
            Preconditions.checkNotNull(expiredate, ResManager.loadKDString("“到期日”不能为空。", "AgingResult_0", "fi-gl-common", new Object[0]));
        }
        this.isSynCurrency = isSynCurrency;
        // Runs before any subclass code, so commonAssistGroup is ready when the subclass calls
        // initialize. An empty Optional leaves it null.
        getMaximalGroup(orgIds, bookTypeId).ifPresent(group -> commonAssistGroup = group);
    }

    /**
     * Final, so subclasses cannot change the order: rowMeta must exist before the builder is
     * created from it.
     */
    protected final void initialize() {
        rowMeta = buildRowMeta();
        dsBuilder = RcpWriteOffUtils.dataSetBuilder(rowMeta);
    }

    /**
     * 应收应付账龄分析中间表应关联上核算维度字段的集合值返回
     * @return 账龄分析中间表的值
     */
    protected DataSet joinAssgrp(DataSet dataSet) {
        // Holds a mutable list of the current column names. It grows by one flex field per loop,
        // so each select keeps the columns added earlier.
        List<String> fieldNames = Arrays.stream(dataSet.getRowMeta().getFieldNames()).collect(Collectors.toList());

        // With no recorded assist group ids, the query and join are skipped and the dataset comes
        // back unchanged, without flex columns.
        if (Objects.nonNull(assgrpIds) && assgrpIds.size() > 0) {
            // The lambda receives one batch of ids and builds an IN query on t_gl_assist_bd for
            // it, with 1999 passed as the batch size. try-with-resources closes the queried
            // dataset after the loop.
            try (DataSet assgrpDs = BatchProcessUtil.batchQueryDataSet(1999, assgrpIds, batchIds -> {
                SqlBuilder sql = new SqlBuilder();
                sql.append("select fid,fflexfield,fvalue from t_gl_assist_bd where ");
                sql.appendIn(" fid  ", batchIds.toArray());
                return DB.queryDataSet("assistAccCurrent", DBRoute.of("fi"), sql);
            })) {
                for (AccountFlexVO acctFlexVO : acctFlexVOs) {
                    // Each flex field filters its own copy of the queried rows, so one query
                    // result serves every field.
                    DataSet assgrpFlex = assgrpDs.copy().filter("fflexfield = '" + acctFlexVO.getFlexField() + "'");
                    // The left join keeps rows whose assist group has no value for this flex
                    // field; the new column, named after the flex field, is then null. Example:
                    // with flex fields A then B, the first pass outputs the base columns plus A,
                    // and the second outputs the base columns, A and B.
                    dataSet = dataSet.join(assgrpFlex, JoinType.LEFT)
                        .on("assgrp", "fid")
                        .select(fieldNames.toArray(new String[0]), new String[] {"fvalue " + acctFlexVO.getFlexField()})
                        .finish();
                    fieldNames.add(acctFlexVO.getFlexField());
                }
            }
        }
        return dataSet;
    }

    protected abstract RowMeta buildRowMeta();

    /**
     * 增加一行账龄分析中间结果
     *
     * @param record 对账记录
     */
    public abstract void add(ReciprocalRecord record);

    /**
     * 返回账龄分析中间表的值
     * @return 账龄分析中间表的值
     */
    public abstract DataSet getAgingResult();

    protected RowMeta getRowMeta() {
        return rowMeta;
    }

    protected Optional<CommonAssistGroup> getMaximalGroup(Collection<Long> orgIds, Long bookTypeId) {
        // Wraps the single book type in a set for the collection parameter and looks the group up
        // with the reciprocal option.
        return BDGLServiceFactory.getService(ICommonAssistService.class).getMaximalGroup(orgIds, Collections.singleton(bookTypeId), GroupOption.RECIPROCAL);
    }

}
