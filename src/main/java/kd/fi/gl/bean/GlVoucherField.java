/*
 * Builds the list of extra entry columns of gl_voucher when an instance is constructed. It walks
 * the properties of the entries collection in metadata order and keeps those that have a column
 * alias, are not collections and are not among STANDARD_COLUMNS. Each kept column is stored as an
 * EntryFieldInfo. Every new instance reads the metadata again.
 */
package kd.fi.gl.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 凭证分录的扩展字段：gl_voucher 分录（entries）上除标准列以外的字段，按元数据顺序；
 * 分录的合并写入与读取在标准列之后带上这些列
 */
public class GlVoucherField {

    /** 分录表标准列：合并分录的读写固定包含这些列 */
    private static final Set<String> STANDARD_COLUMNS = new HashSet<>(Arrays.asList("fid", "fentryid", "fseq",
            "faccountid", "fassgrpid", "fcurrencyid", "flocalexchangerate", "fmeasureunitid", "fmaincfitemid",
            "fmaincfassgrpid", "fmaincfamount", "fsuppcfitemid", "fsuppcfamount", "foriginaldebit",
            "foriginalcredit", "flocaldebit", "flocalcredit", "fquantity", "fprice", "fdescription", "fentrydc",
            "fexpiredate", "fbusinessnum", "fbiznumrecordid", "forgid", "fperiodid", "fdescflexesid",
            "fdescassgrpid", "fmaincfcurrencyid", "fmaincforiamount", "fsuppcforiamount"));

    /**
     * Filled only by the constructor, in the order the entity metadata lists the properties.
     */
    private final List<EntryFieldInfo> allEntryFieldInfos = new ArrayList<>();

    public GlVoucherField() {
        DynamicProperty entries = EntityMetadataCache.getDataEntityType("gl_voucher").getProperty("entries");
        for (DynamicProperty property : entries.getItemType().getProperties()) {
            String column = property.getAlias();
            // Aliases are lowercased before the lookup because STANDARD_COLUMNS holds lowercase
            // names, so an alias such as FAccountId still counts as standard. The stored alias is
            // lowercased too.
            if (column != null && !property.isCollection() && !STANDARD_COLUMNS.contains(column.toLowerCase())) {
                allEntryFieldInfos.add(new EntryFieldInfo(column.toLowerCase()));
            }
        }
    }

    public List<EntryFieldInfo> getAllEntryFieldInfos() {
        return allEntryFieldInfos;
    }
}
