// Stands in for CkMessageSet of the Chilkat mail library (com.chilkatsoft), which no package
// registry serves: the message ids that an IMAP search found, as UIDs or as sequence numbers.
package com.chilkatsoft;

import java.util.ArrayList;
import java.util.List;

public class CkMessageSet {
    final List<Long> ids = new ArrayList<Long>();
    boolean hasUids;

    public int get_Count() {
        return ids.size();
    }

    /** The id at index, or -1 when index is out of range. */
    public int GetId(int index) {
        if (index < 0 || index >= ids.size()) {
            return -1;
        }
        return (int) (long) ids.get(index);
    }
}
