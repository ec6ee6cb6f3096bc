/* Stand-in for the platform's context of a list's controls: the query filter parameter the client set. */
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;

public class ControlContext {

    private final FilterParameter clientQueryFilterParameter = new FilterParameter();

    public FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }
}
