/* Stand-in for the platform's running-instance information: the app name, from setting gl.app. */
package kd.bos.instance;

public class Instance {

    public static String getAppName() {
        return System.getProperty("gl.app", "gl");
    }
}
