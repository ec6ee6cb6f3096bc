/*
 * Carries the display settings for a tree-style assist item: a show type, entity and assist
 * property, a level range (from/to) and a category ID. It is a Serializable bean with plain
 * getters and setters and no checks on the values.
 */
package kd.fi.gl.vo;

import java.io.Serializable;

import kd.sdk.annotation.SdkDeprecated;

public class AssistTreeStyleVO implements Serializable {
    /**
     * 显示类型
     */
    private int showType;
    private String entityId;
    private String assistProp;
    /**
     * 显示层次从
     */
    private int startSpecificLevel;
    /**
     * 显示层次到
     */
    private int specificLevel;
    /**
     * Boxed Long, so this can be null, while the int fields default to 0.
     */
    private Long category;

    @SdkDeprecated
    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    @SdkDeprecated
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getAssistProp() {
        return assistProp;
    }

    public void setAssistProp(String assistProp) {
        this.assistProp = assistProp;
    }

    public int getStartSpecificLevel() {
        return startSpecificLevel;
    }

    public void setStartSpecificLevel(int startSpecificLevel) {
        this.startSpecificLevel = startSpecificLevel;
    }

    @SdkDeprecated
    public int getSpecificLevel() {
        return specificLevel;
    }

    public void setSpecificLevel(int specificLevel) {
        this.specificLevel = specificLevel;
    }

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }
}
