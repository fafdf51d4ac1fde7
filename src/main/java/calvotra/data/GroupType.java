/*
 * Keeps one row per device type with its device count. The two-argument constructor starts the
 * count at 1, addDevNumber and subtractDevNumber move it by one, and the no-argument constructor
 * serves the database layer when it reads rows back.
 */
package calvotra.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One group per device type on the home screen, with the number of paired devices of that type.
 * A new group counts its first device; the row is deleted once the count drops to zero.
 */
@Table(name = "GroupType")
public class GroupType {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "groupName")
    private String groupName;

    @Column(name = "deviceType")
    private int deviceType;

    @Column(name = "devNumber")
    private int devNumber;

    public GroupType() {
    }

    public GroupType(String groupName, int deviceType) {
        this.groupName = groupName;
        this.deviceType = deviceType;
        this.devNumber = 1;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getDevNumber() {
        return devNumber;
    }

    public void addDevNumber() {
        devNumber++;
    }

    /**
     * Decrements without a check, so deleting the row when the count reaches 0 is left to the
     * caller.
     */
    public void subtractDevNumber() {
        devNumber--;
    }
}
