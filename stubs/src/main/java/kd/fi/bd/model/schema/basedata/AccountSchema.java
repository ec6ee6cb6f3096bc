/* Replacement of the base-data module's schema of accounts (bd_accountview); no property of it is read here. */
package kd.fi.bd.model.schema.basedata;

public class AccountSchema {
}
