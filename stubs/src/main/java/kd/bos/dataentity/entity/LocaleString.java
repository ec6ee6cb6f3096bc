/*
 * Stand-in for the platform's multi-language text. One language is used here (zh_CN): its text is
 * the value; texts of other languages are kept by setItem and used only when it has none.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString {

    private static final String LANGUAGE = "zh_CN";

    private final Map<String, String> items = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String value = items.get(LANGUAGE);
        return value != null || items.isEmpty() ? value : items.values().iterator().next();
    }

    public void setLocaleValue(String value) {
        setItem(LANGUAGE, value);
    }

    /** Sets the text of one language. */
    public void setItem(String language, String value) {
        items.put(language, value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
