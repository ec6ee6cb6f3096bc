/* Stand-in for the platform's ways a form is shown: in a new tab of the main page, or as a modal dialog. */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage,
    Modal
}
