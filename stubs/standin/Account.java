// Stand-in for the app's API server (the real server can't be had); not the real thing.
// One account of the stand-in's in-memory store. The non-transient fields are sent to the app
// as its FrontUserInfo; the transient ones stay on the server.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Account {
    public String Id;
    public String Sk;
    public String Username = "";
    public boolean HasReadFeedback = true;
    public Date ByteLimitlessEndTime = new Date(0);
    public Date MonthPayEndTime = new Date(0);
    public long DataTransferForever;
    public long DataTransferMonth;
    public int CheckInComboCount;
    public String GeneratedInviteCode;
    public Date LastCheckInComboTime;
    public int AcceleratorFor1Day;
    public int AcceleratorFor3Day;
    public int AcceleratorFor7Day;

    public transient String Password = "";
    public transient String Email = "";
    public transient String DeviceId = "";
    public transient Date LastShareRewardTime;
    public transient String LastDeviceReport;
    public transient final List<String> Feedback = new ArrayList<>();
    public transient final List<String> FeedbackImages = new ArrayList<>();
    public transient final List<String> LineApplications = new ArrayList<>();
}
