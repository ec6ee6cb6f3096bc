/*
 * Constants name cache modules; name() returns their mixed-case spellings as written, so string
 * lookups must match exactly.
 */
package kd.fi.gl.cache;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 缓存模块
 */
@SdkDeprecated
public enum CacheModule {

    reciEndInit,

    book,

    bookVersion,

    ISBIZVOUCHER,

    periodClose,

    accSys,

    blockChain,

    report,

    init,

    writeoff,

    cashflowps,
    
    acnotice,

    RestFull_Voucher_List,
    
    Balance;
}
