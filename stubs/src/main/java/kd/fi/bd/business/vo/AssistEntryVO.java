/* Replacement of the base-data module's assist entry of a cash-flow item: the assist type it carries. */
package kd.fi.bd.business.vo;

public class AssistEntryVO {

    private final Long assistTypeId;

    public AssistEntryVO(Long assistTypeId) {
        this.assistTypeId = assistTypeId;
    }

    /** The id of the assist type (bd_asstacttype). */
    public Long getAssistTypeId() {
        return assistTypeId;
    }
}
