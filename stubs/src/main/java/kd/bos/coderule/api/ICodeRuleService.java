/*
 * Stand-in for the platform's code-rule service. Its data are tables of the stand-in: the rules and
 * their segments in bos_coderule (ruleentry) and the broken (given back) serial numbers per rule and
 * sort-item value in T_CR_IntermitNO; the module reads them itself, so the service has no call here.
 */
package kd.bos.coderule.api;

public interface ICodeRuleService {
}
