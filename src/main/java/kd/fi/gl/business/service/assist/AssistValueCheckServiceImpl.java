/*
 * Implementation of IAssistValueCheckService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.assist;

import kd.fi.gl.interfaces.service.assgrp.IAssistValueCheckService;

/**
 * <p>
 * 核算维度值校验服务实现
 * </p >
 *
 * @see IAssistValueCheckService
 */
public class AssistValueCheckServiceImpl implements IAssistValueCheckService {
}
