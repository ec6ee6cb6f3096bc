/*
 * Replacement of the base-data module's group option: which of a book's common assists make up
 * its group (all of them, those kept for reciprocal checking, or those kept on balances).
 */
package kd.fi.bd.business.service.comassist;

import kd.fi.bd.business.vo.comassist.CommonAssistBook;

public enum GroupOption {

    COMMON,
    RECIPROCAL,
    BALANCED;

    public boolean accepts(CommonAssistBook.Entry entry) {
        switch (this) {
            case RECIPROCAL:
                return entry.isAccheck();
            case BALANCED:
                return entry.isBalanced();
            default:
                return true;
        }
    }
}
