/*
 * Lists the difference types, each with a type code and a dc sign. The two totals use the combined
 * codes "13" and "24" and carry dc "0".
 */
package kd.fi.gl.govt.enums;

public enum DiffTypeEnum {
    
    /**财政收入**/
    FI_IN("1", "1"),
    /**预算支出*/
    BG_OUT("2", "1"),
    /**预算收入*/
    BG_IN("3", "-1"), 
    /**财政支出*/
    FI_OUT("4", "-1"),
    /**其他产生的差异*/
    OTHER("5", "1"),
    /**收入合计*/
    TOTAL_IN("13", "0"), 
    /**支出合计*/
    TOTAL_OUT("24", "0");
    
    private String type;
    private String dc;
    DiffTypeEnum(String type, String dc){
        this.type = type;
        this.dc = dc;
    }
    
    public String getValue(){
        return type;
    }
    
    public String getDc(){
        return dc;
    }
    
    /**
     * 获取枚举值
     *  枚举值分为两类: 
     *   1)实际类(实际存在的类)
     *   2)概念枚举(收入合计和支出合计,本身不存在)
     */
    public static DiffTypeEnum getEnumByType(final String type) {
        for (DiffTypeEnum value : values()) {
            if (value.getValue().equals(type)) {
                return value;
            }
        }
        return null;
    }

}
