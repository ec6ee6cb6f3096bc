/*
 * Replacement of the base-data module's common assist as the general ledger sees it: the field key
 * (comassistN), the base-data entity its values come from, the assistant-data type for assistant
 * data, its name, and the flags of the book that keeps it (kept on balances, checked on
 * reciprocal accounts, required on entry). Assists are equal when all of these but the name are.
 */
package kd.fi.bd.vo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistField;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.business.vo.comassist.CommonAssistBook;
import kd.fi.bd.business.vo.comassist.CommonAssistProperty;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;

public class CommonAssist {

    public final String key;
    public final String valueSource;
    public final Long assistType;
    public final boolean isBalanced;
    public final boolean accheck;
    public final boolean isRequired;
    private final LocaleString name;

    private CommonAssist(String key, CommonAssistProperty property, boolean isBalanced, boolean accheck,
            boolean isRequired) {
        this.key = key;
        this.valueSource = property.getValueSource();
        this.assistType = property.getAssistantType();
        this.name = new LocaleString(property.getName());
        this.isBalanced = isBalanced;
        this.accheck = accheck;
        this.isRequired = isRequired;
    }

    /** The assist of a book entry, its property taken from the map by id. */
    public static CommonAssist of(CommonAssistBook.Entry entry, Map<Long, CommonAssistProperty> properties) {
        return new CommonAssist(entry.getKey(), properties.get(entry.getPropertyId()), entry.isBalanced(),
                entry.isAccheck(), entry.isRequired());
    }

    /** The assist of a group field; a group keeps no book's flags, so none is set. */
    public static CommonAssist of(CommonAssistField field) {
        return new CommonAssist(field.getKey(), field.getProperty(), false, false, false);
    }

    /**
     * The assists of an account table. They exist only under account-table control, which the
     * service refuses here, so this fails as the service does.
     */
    @Deprecated
    public static List<CommonAssist> createComAssist(Long acctTableId) {
        BDGLServiceFactory.getService(ICommonAssistService.class).requireTableControl(acctTableId);
        return Collections.emptyList();
    }

    public String getKey() {
        return key;
    }

    public String getValueSource() {
        return valueSource;
    }

    /** The column number: 2 for comassist2. */
    public int getSeq() {
        return CommonAssistGroup.seqOf(key);
    }

    public LocaleString getLocaleName() {
        return name;
    }

    public boolean isAccheck() {
        return accheck;
    }

    public boolean isAssistantSource() {
        return CommonAssistProperty.ASSISTANT_DATA.equals(valueSource);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommonAssist that = (CommonAssist) o;
        return isBalanced == that.isBalanced && accheck == that.accheck && isRequired == that.isRequired
                && Objects.equals(key, that.key) && Objects.equals(valueSource, that.valueSource)
                && Objects.equals(assistType, that.assistType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, valueSource, assistType, isBalanced, accheck, isRequired);
    }

    @Override
    public String toString() {
        return key + ":" + valueSource;
    }
}
