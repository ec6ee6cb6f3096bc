/*
 * Pairs each permission type with the permission item id that a check requires; VIEW takes its id
 * from PermItemEnum.VIEW.
 */
package kd.fi.gl.util;

import kd.fi.gl.enums.PermItemEnum;

/**
 * 权限类型及其权限项
 */
public enum PermissonType {

    VIEW(PermItemEnum.VIEW);

    private final String permId;

    PermissonType(String permId) {
        this.permId = permId;
    }

    /**
     * 权限项 ID
     */
    public String getPermId() {
        return permId;
    }
}
