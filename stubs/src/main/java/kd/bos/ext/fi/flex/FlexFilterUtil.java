/*
 * Stand-in for the platform's filters of assist-dimension values. Bank accounts (entity
 * bd_accountbanks) get their own filter: the accounts the org may use (the entity's use range, as
 * BaseDataServiceHelper gives it); the book type, the source kind and the two lists of the caller
 * do not narrow it here.
 */
package kd.bos.ext.fi.flex;

import java.util.List;

import kd.bos.ext.fi.gl.flexplugin.FilterInfo;
import kd.bos.ext.fi.gl.flexplugin.SourceType;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class FlexFilterUtil {

    private static final String BANK_ACCOUNT = "bd_accountbanks";

    public static boolean isBankAccount(String entity) {
        return BANK_ACCOUNT.equals(entity);
    }

    public static FilterInfo getBankQFilter(long orgId, long bookTypeId, String entity, SourceType sourceType,
            List<?> first, List<?> second) {
        return new FilterInfo(BaseDataServiceHelper.getBaseDataFilter(entity, orgId));
    }
}
