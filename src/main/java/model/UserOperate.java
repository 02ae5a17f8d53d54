/*
 * Holds a title, an int iconId, a hasCheckIn flag, a restDataTransfer string and a Runnable
 * command, all public and assigned by the constructor.
 */
package model;

public class UserOperate {
    public String title;
    public int iconId;
    public boolean hasCheckIn;
    public String restDataTransfer;
    public Runnable command;

    public UserOperate(String title, int iconId, boolean hasCheckIn, String restDataTransfer, Runnable command) {
        this.title = title;
        this.iconId = iconId;
        this.hasCheckIn = hasCheckIn;
        this.restDataTransfer = restDataTransfer;
        this.command = command;
    }
}
