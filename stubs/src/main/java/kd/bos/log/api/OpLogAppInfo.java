/* Stand-in for the platform's operation log record: an application log with a keyword and an operation. */
package kd.bos.log.api;

public class OpLogAppInfo extends AppLogInfo {

    private String keyWord;
    private String opKey;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getOpKey() {
        return opKey;
    }

    /** The operation's key and its shown name. */
    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        setOpNameText(opName);
    }
}
