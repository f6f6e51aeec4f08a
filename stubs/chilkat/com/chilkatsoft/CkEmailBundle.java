// Stands in for CkEmailBundle of the Chilkat mail library (com.chilkatsoft), which no package
// registry serves: the list of mails that CkImap.FetchHeaders returns.
package com.chilkatsoft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CkEmailBundle {
    final List<CkEmail> emails = new ArrayList<CkEmail>();

    public int get_MessageCount() {
        return emails.size();
    }

    /** The mail at index, or null when index is out of range. */
    public CkEmail GetEmail(int index) {
        if (index < 0 || index >= emails.size()) {
            return null;
        }
        return emails.get(index);
    }

    /** Sorts by date, oldest first when ascending, else newest first. Mails without a date go last. */
    public void SortByDate(final boolean ascending) {
        Collections.sort(emails, new Comparator<CkEmail>() {
            @Override
            public int compare(CkEmail a, CkEmail b) {
                if (a.date == null || b.date == null) {
                    return a.date == null ? (b.date == null ? 0 : 1) : -1;
                }
                return ascending ? a.date.compareTo(b.date) : b.date.compareTo(a.date);
            }
        });
    }
}
