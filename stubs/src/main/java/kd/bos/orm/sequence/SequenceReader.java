/* Stand-in for the platform's sequence reader: ids of a named sequence, here all from the one id sequence of the database. */
package kd.bos.orm.sequence;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SequenceReader {

    public SequenceReader(DBRoute route) {
    }

    /** Fills the array with count new ids and gives it back. */
    public Long[] getSequences(Long[] ids, String sequenceName, int count) {
        long[] next = DB.genLongIds(sequenceName, count);
        for (int i = 0; i < count; i++) {
            ids[i] = next[i];
        }
        return ids;
    }
}
