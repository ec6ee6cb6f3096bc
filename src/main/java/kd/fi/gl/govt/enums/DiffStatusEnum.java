/*
 * Pairs each difference-processing status with the string value that getValue returns.
 */
package kd.fi.gl.govt.enums;

public enum  DiffStatusEnum {
    NO("0"),NOTYET("1"),YES("2"),EOR("-1");
    private String value;
    
    DiffStatusEnum(String value){
        this.value=value;
    }
    
    public String getValue(){
        return value;
    }
}
