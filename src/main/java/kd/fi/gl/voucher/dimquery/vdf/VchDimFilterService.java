/*
 * Base for per-dimension filter builders, each bound to one dimension property name. Subclasses
 * decide whether the dimension needs an extra filter and how a filter on it maps to the
 * balance-side dimension. The default getVchDimFilter is a plain "in" filter on that property.
 * VDFContext carries the account table id, the common-assist group and the two aligned dimension
 * lists that every builder reads.
 */
package kd.fi.gl.voucher.dimquery.vdf;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.gl.vo.SimpleFilter;

import org.apache.commons.collections4.list.UnmodifiableList;

public abstract class VchDimFilterService {

    private final String vchDim;

    public VchDimFilterService(String vchDim) {
        this.vchDim = vchDim;
    }

    public abstract boolean isExtFilter(List<String> vchQueryDims);

    public abstract Optional<QFilter> getBalDimFilter(VDFContext context, SimpleFilter oriVchFilter);

    /**
     * Used as is by RedundancyVDF; ComAssistVDF overrides it to turn master ids into record ids
     * first.
     */
    public QFilter getVchDimFilter(VDFContext context, Set<Long> values) {
        return new QFilter(vchDim, "in", values);
    }

    public String getVchDim() {
        return vchDim;
    }

    /**
     * Used for dimensions that need no extra filter: isExtFilter is always false and no balance
     * filter is produced.
     */
    public static class RedundancyVDF extends VchDimFilterService {
        public RedundancyVDF(String vchDim) {
            super(vchDim);
        }
        @Override
        public boolean isExtFilter(List<String> vchQueryDims) {
            return false;
        }
        @Override
        public Optional<QFilter> getBalDimFilter(VDFContext context,SimpleFilter oriVchFilter) {
            return Optional.empty();
        }
    }


    /**
     * Shared, read-only inputs for the builders; the lists are wrapped in UnmodifiableList, so
     * callers cannot add or remove entries through the getters.
     */
    public static class VDFContext {
        private final Long acctTableID;
        private final CommonAssistGroup commonAssistGroup;
        private final List<String> vchQueryDims;
        private final List<String> balQueryDims;

        /**
         * Private, so createByVch is the only way to build a context.
         */
        private VDFContext(Long acctTableID, List<String> vchQueryDims, List<String> balQueryDims, CommonAssistGroup commonAssistGroup) {
            this.acctTableID = acctTableID;
            this.vchQueryDims = new UnmodifiableList<>(vchQueryDims);
            this.balQueryDims = new UnmodifiableList<>(balQueryDims);
            this.commonAssistGroup = commonAssistGroup;
        }

        public static VDFContext createByVch(Long acctTableID, List<String> vchQueryDims, CommonAssistGroup commonAssistGroup) {
            // Maps each dimension through VDFFactory.getBalDim in order, so balQueryDims has the
            // same size as vchQueryDims and index i of one matches index i of the other.
            List<String> balQueryDims = vchQueryDims.stream().map(VDFFactory::getBalDim).collect(Collectors.toList());
            return new VDFContext(acctTableID,vchQueryDims, balQueryDims, commonAssistGroup);
        }

        public Long getAcctTableID() {
            return acctTableID;
        }

        public List<String> getVchQueryDims() {
            return vchQueryDims;
        }

        public List<String> getBalQueryDims() {
            return balQueryDims;
        }

        public CommonAssistGroup getCommonAssistGroup() {
            return commonAssistGroup;
        }
    }


}
