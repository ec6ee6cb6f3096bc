/*
 * Replacement of the base-data module's control modes of common assists: per account table (the
 * old mode) or per org and book type. This stand-in keeps common assists per org and book type
 * only (see CommonAssistServiceImpl).
 */
package kd.fi.bd.business.service.comassist;

public enum CommonAssistControlMode {

    ACCOUNT_TABLE,
    BOOK
}
