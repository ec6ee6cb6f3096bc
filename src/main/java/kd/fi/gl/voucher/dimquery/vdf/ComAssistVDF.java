/*
 * Converts filters on a common-assist dimension, a property such as DEBITGROUP.comassist0 whose
 * part after the dot is the field key, between record ids and master ids. getVchDimFilter loads
 * the records whose masterid is in the given set and filters vchDim by their ids; getBalDimFilter
 * loads the records the incoming id filter selects and filters the field key by their masterids.
 * Both find the field by key in the context's common-assist group and read records of its
 * value-source entity through the cache.
 */
package kd.fi.gl.voucher.dimquery.vdf;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.gl.vo.SimpleFilter;

public class ComAssistVDF extends VchDimFilterService {

    /**
     * The check requires "comassist" anywhere in the name; both filter methods also need a dot, or
     * split(...)[1] throws.
     */
    protected ComAssistVDF(String vchDim) {
        super(vchDim);
        //like DEBITGROUP.comassist0
        Preconditions.checkArgument(vchDim.contains("comassist"));
    }

    @Override
    public boolean isExtFilter(List<String> vchQueryDims) {
        // Returns true whatever dimensions are queried.
        return true;
    }

    @Override
    public QFilter getVchDimFilter(VDFContext context, Set<Long> mids) {
        String comAssistKey = getVchDim().split("\\.")[1];
        Optional<CommonAssistField> commonAssistField = context.getCommonAssistGroup().getFields().stream().filter(f -> f.getKey().equals(comAssistKey))
                .findFirst();
        // get() throws NoSuchElementException when the group has no field with this key.
        String comAssistEntity = commonAssistField.get().getProperty().getValueSource();
        Set<Object> ids = BusinessDataServiceHelper.loadFromCache(comAssistEntity,"id",new QFilter("masterid","in",mids).toArray()).keySet();
        return new QFilter(getVchDim(), "in", ids);
    }
    @Override
    public Optional<QFilter> getBalDimFilter(VDFContext context, SimpleFilter oriVchFilter) {
        // Only a filter on this same property is accepted; its compare operator and value are
        // reused on id below.
        Preconditions.checkArgument(oriVchFilter.getProperty().equals(getVchDim()));
        String comAssistKey = getVchDim().split("\\.")[1];
        Optional<CommonAssistField> commonAssistField = context.getCommonAssistGroup().getFields().stream().filter(f -> f.getKey().equals(comAssistKey))
                .findFirst();
        String comAssistEntity = commonAssistField.get().getProperty().getValueSource();
        Set<Long> mids = BusinessDataServiceHelper.loadFromCache(comAssistEntity,"masterid",new QFilter("id",oriVchFilter.getCP(), oriVchFilter.getValue()).toArray())
                .values()
                .stream()
                .map(dyo -> dyo.getLong("masterid"))
                .collect(Collectors.toSet());

        return Optional.of(new QFilter(comAssistKey,"in",mids));
    }
}
