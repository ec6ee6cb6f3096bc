/*
 * Base for the deprecated aging result builders. The constructor keeps the maximal group that the
 * common-assist service returns, if any, then builds the subclass's row layout through buildRowMeta,
 * opens a DataSetBuilder on that layout and records the scheme's assist field keys.
 * Subclasses then receive records through add and produce the final DataSet through agingResult,
 * sharing the row builder, the flex field list and the group-key cache.
 */
package kd.fi.gl.reciprocal.simulate.balance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.RowMeta;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.service.comassist.GroupOption;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalRecord;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.util.MultiIndexTreeCache;

/**
 * 账龄构造结果父类
 *
 */
@Deprecated
public abstract class AgingResult {
    /**
     * Must stay declared above assgrpKeyCache. Instance initializers run in declaration order and
     * the cache reads this value as its size limit, so below it the cache would be built with 0.
     */
    protected int LIMIT_SIZE = 100000;
    protected final MultiIndexTreeCache<Boolean> assgrpKeyCache = new MultiIndexTreeCache<>("assgrpKeyCache", LIMIT_SIZE);
    protected ReciprocalScheme scheme;
    protected DataSetBuilder dsBuilder;

    protected RowMeta rowMeta;
    protected List<String> flexFields;

    protected CommonAssistGroup commonAssistGroup = null;

    public AgingResult(ReciprocalScheme scheme) {
        this.scheme = scheme;
        initialize();
    }

    private void initialize() {
        // 获取最大辅助核算项；
        // It comes first, as the layout built next has a column for each of its fields.
        this.getMaximalGroup(scheme.getChildOrgs(), scheme.getBookType())
                .ifPresent(group -> this.commonAssistGroup = group);

        // buildRowMeta is an overridable call made while this base constructor runs, so subclass
        // instance fields are not yet initialized inside it; an override must take everything from
        // the scheme argument and base state.
        rowMeta = this.buildRowMeta(this.scheme);
        dsBuilder = RcpWriteOffUtils.dataSetBuilder(this.rowMeta);
        flexFields = new ArrayList<>(scheme.getAssistVOMap().keySet());
    }

    protected abstract RowMeta buildRowMeta(ReciprocalScheme scheme);

    public abstract boolean add(ReciprocalRecord unWrite, boolean resultGroup);

    public abstract DataSet agingResult();

    /**
     * 获取模拟对账方案内的最大核算项；
     *
     * @param orgIds     具体组织；
     * @param bookTypeId 账簿类型;
     * @return 模拟对账方案中的最大核算项;
     */
    protected Optional<CommonAssistGroup> getMaximalGroup(Collection<Long> orgIds, Long bookTypeId) {
        return BDGLServiceFactory.getService(ICommonAssistService.class)
                .getMaximalGroup(orgIds, Collections.singleton(bookTypeId), GroupOption.RECIPROCAL);
    }
}
