/*
 * Declares the single match entry point that AbstractDIffItemMatcher implements.
 */
package kd.fi.gl.govt.business.service;

public interface IDiffItemMatcher {
    // 差异项匹配
    public void match();
}
