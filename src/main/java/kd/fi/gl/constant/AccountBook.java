/*
 * Collects the field and entity names of the gl_accountbook entity as string constants and
 * inherits further names from GLField. Code uses them when reading or querying account books,
 * including the names of the entry entities and their sub-entries.
 */
package kd.fi.gl.constant;

public class AccountBook extends GLField {
  public static final String ENTITY = "gl_accountbook";
  public static final String PERIOD_TYPE = "periodtype";
  public static final String START_PERIOD = "startperiod";
  public static final String CURPERIOD = "curperiod";
  public static final String ISENDINIT = "isendinit";
  public static final String BOOKSTYPE = "bookstype";
  
  public static final String ISBIZUNIT = "isbizunit";
  public static final String EXRATETABLE = "exratetable";
  public static final String DEFAULTVOUCHERTYPE = "defaultvouchertype";
  public static final String ACCOUNTTABLE = "accounttable";
  public static final String CASH_INITPERIOD = "cashinitperiod";
  public static final String CASH_ISENDINIT = "isendinitcashflow";
  public static final String ACCOUNTING_SYS = "accountingsys";
  /**
   * Dotted path that reaches accounttype through the bookstype reference, giving
   * bookstype.accounttype.
   */
  public static final String BOOKS_TYPE_ACCOUNT_TYPE = BOOKSTYPE + "." + "accounttype";

  public static final String IS_ENABLE = "enable";
  public static final String YEAR_PROFIT_ACCT="yearprofitacct";
  public static final String IS_BUDGET="isbudget";
  public static final String LOCAL_SET="localset";
  public static final String LOCAL_SET_DATE="localsetdate";
  //核算账簿实体
  public static final String B_ENTRY = "b_entry";
  //核算账簿子实体
  public static final String ENTRY_B_APP = "b_app";
  /**
   * Fields of the b_entry entry, declared alongside b_app.
   */
  public static final String ENTRY_B_RELATEBOOK  = "b_relatebook";
  public static final String ENTRY_B_RELATEBOOKSHOW  = "b_relatebookshow";
  //应用组织实体
  public static final String O_ENTRY = "o_entry";
  //应用组织子实体
  public static final String ENTRY_O_APP = "o_app";
  /**
   * Field of the o_entry entry, declared alongside o_app.
   */
  public static final String ENTRY_O_RELATEORG = "o_relateorg";
  //启用多核算本位币
  public static final String MULTIPLE_LOCAL_CURRENCY = "enablemullocalcur";

  /**
   * Names of the common assist entry comasstentryentity and of its isbalance, isrequire and
   * reciprocal columns.
   */
  public static String COMMON_ASSIST = "commonassist";
  public static String BOOK_COMASST_ENTRY = "comasstentryentity";
  public static String BOOK_COMASST_ISBALANCE = "isbalance";
  public static String BOOK_COMASST_ISREQUIRE = "isrequire";
  public static String BOOK_COMASST_ISRECIPROCAL = "reciprocal";
}
