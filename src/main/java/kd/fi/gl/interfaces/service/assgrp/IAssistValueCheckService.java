/*
 * Checks of assist (auxiliary accounting) values, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.assgrp;

/**
 * <p>
 * 核算维度值校验服务
 * </p >
 */
public interface IAssistValueCheckService {
}
