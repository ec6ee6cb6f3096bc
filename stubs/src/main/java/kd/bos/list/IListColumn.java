/* Stand-in for the platform's list column contract: caption and visibility (0 hidden, other values shown). */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public interface IListColumn {

    void setCaption(LocaleString caption);

    void setVisible(int visible);
}
