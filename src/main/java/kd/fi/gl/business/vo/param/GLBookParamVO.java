/*
 * Persistent row of a key/value parameter held per organization and book type, mapped by ORM
 * annotations to table T_GL_BOOK_PARAM on the gl route. The column mappings sit on the getters,
 * each alias naming the database column, while the setters carry none. Fields are boxed, so any
 * unset column stays null rather than zero. Key and value are both stored as VARCHAR, leaving any
 * typing of the value to callers.
 */
package kd.fi.gl.business.vo.param;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_GL_BOOK_PARAM", dbRouteKey = "gl")
public class GLBookParamVO implements Serializable {

    /**
     * A fixed serial id keeps previously serialized instances readable for as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 7767810459511331077L;

    /**
     * FID is the primary key; the id field is declared below its accessors, which has no effect on
     * the mapping.
     */
    @SimplePropertyAttribute(alias = "FID", dbType = Types.BIGINT, isPrimaryKey = true)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private Long id;

    private Long orgId;

    private Long bookTypeId;

    private String key;

    private String value;

    private Long creatorId;

    private Long modifierId;

    private Date createTime;

    private Date modifyTime;

    @SimplePropertyAttribute(alias = "FORGID", dbType = Types.BIGINT)
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @SimplePropertyAttribute(alias = "FBOOKTYPEID", dbType = Types.BIGINT)
    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    @SimplePropertyAttribute(alias = "FKEY", dbType = Types.VARCHAR)
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute(alias = "FVALUE", dbType = Types.VARCHAR)
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @SimplePropertyAttribute(alias = "FCREATORID", dbType = Types.BIGINT)
    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    @SimplePropertyAttribute(alias = "FMODIFIERID", dbType = Types.BIGINT)
    public Long getModifierId() {
        return modifierId;
    }

    public void setModifierId(Long modifierId) {
        this.modifierId = modifierId;
    }

    /**
     * Creation and modification times map to TIMESTAMP columns through java.util.Date; nothing
     * here fills them, so callers set them alongside creatorId and modifierId.
     */
    @SimplePropertyAttribute(alias = "FCREATETIME", dbType = Types.TIMESTAMP)
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @SimplePropertyAttribute(alias = "FMODIFYTIME", dbType = Types.TIMESTAMP)
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

}
