/* Stand-in for the platform's listener called when a filter column's selectable values are filtered. */
package kd.bos.filter;

@FunctionalInterface
public interface SetFilterListener {

    void setFilter(SetFilterEvent evt);
}
