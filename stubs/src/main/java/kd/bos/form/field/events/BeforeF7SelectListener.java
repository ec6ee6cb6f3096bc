/* Stand-in for the platform's listener called before a base-data selector (F7) opens. */
package kd.bos.form.field.events;

@FunctionalInterface
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
