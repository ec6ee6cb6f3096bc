/*
 * Stand-in for the platform's resource manager: one language here, so the text is returned as given,
 * with the arguments (when there are any) put in its placeholders (%s, %1$s).
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
