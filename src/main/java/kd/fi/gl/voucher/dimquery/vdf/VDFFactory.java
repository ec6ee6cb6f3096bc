/*
 * Maps voucher dimensions to balance dimensions and back, and creates the filter service for a
 * balance dimension. Common assist dimensions are mapped by dropping or adding the entries.
 * prefix; the others come from the two tables filled by the static block.
 */
package kd.fi.gl.voucher.dimquery.vdf;

import java.util.HashMap;
import java.util.Map;

/**
 * 凭证维度与余额维度的对应，及各余额维度的过滤条件服务：
 * 公共核算维度（entries.comassistN ↔ comassistN）按主档转换，其余维度在两边取同一值（冗余维度）；
 * 余额的科目是科目主档，故与之对应的是凭证分录科目的主档（entries.account.masterid）
 */
public class VDFFactory {

    private static final String ENTRY_PREFIX = "entries.";

    private static final String COM_ASSIST = "comassist";

    /**
     * 凭证维度 → 余额维度（公共核算维度之外）
     */
    private static final Map<String, String> VCH_TO_BAL = new HashMap<>();

    /**
     * 余额维度 → 凭证维度
     */
    private static final Map<String, String> BAL_TO_VCH = new HashMap<>();

    static {
        put("org", "org");
        put("period", "period");
        put("booktype", "booktype");
        put("entries.account.masterid", "account");
        put("entries.currency", "currency");
        put("entries.measureunit", "measureunit");
    }

    private VDFFactory() {
    }

    /**
     * Writes both directions together so the two maps always stay inverses of each other.
     */
    private static void put(String vchDim, String balDim) {
        VCH_TO_BAL.put(vchDim, balDim);
        BAL_TO_VCH.put(balDim, vchDim);
    }

    /**
     * 凭证维度对应的余额维度；余额上没有对应维度时为 null
     */
    public static String getBalDim(String vchDim) {
        if (vchDim == null) {
            return null;
        }
        // Any property under entries.comassist maps by dropping the entries. prefix, e.g.
        // entries.comassist1 gives comassist1.
        if (vchDim.startsWith(ENTRY_PREFIX + COM_ASSIST)) {
            return vchDim.substring(ENTRY_PREFIX.length());
        }
        // Properties not in the table, such as other entry fields, give null, which sends a query
        // down the custom filter path.
        return VCH_TO_BAL.get(vchDim);
    }

    /**
     * 余额维度的过滤条件服务（绑定其凭证维度）
     *
     * @throws IllegalArgumentException 余额维度不在对应之列
     */
    public static VchDimFilterService getVDFServiceByBalDim(String balDim) {
        // Rebuilds the voucher dimension by putting the entries. prefix back, e.g. comassist2
        // gives entries.comassist2.
        if (balDim.startsWith(COM_ASSIST)) {
            return new ComAssistVDF(ENTRY_PREFIX + balDim);
        }
        String vchDim = BAL_TO_VCH.get(balDim);
        if (vchDim == null) {
            throw new IllegalArgumentException("no voucher dimension for balance dimension " + balDim);
        }
        return new VchDimFilterService.RedundancyVDF(vchDim);
    }
}
