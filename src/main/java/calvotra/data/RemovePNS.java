/*
 * Stores one UID per row in the RemovePNS table; the no-argument constructor and setUid build a
 * row, and the database assigns id on insert.
 */
package calvotra.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A device UID whose push unmapping has not yet gone through; DatabaseManager.check_remove_list
 * retries it.
 */
@Table(name = "RemovePNS")
public class RemovePNS {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "uid")
    private String uid;

    public RemovePNS() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
