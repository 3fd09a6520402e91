// Stand-in for UpdateAppUtils (packages update, model, listener), which no registry serves here.
// Written from the app's callers only.
package model;

public class UpdateConfig {
    /** Ask before downloading when the device is not on Wi-Fi. */
    private boolean checkWifi;
    /** Install only an APK signed with the same certificate (compared by MD5) as the running app. */
    private boolean needCheckMd5;
    /** Small icon of the download-progress notification (0: no notification). */
    private int notifyImgRes;
    /** A forced update can't be put off: no "later" button, the dialog can't be cancelled. */
    private boolean force;

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public boolean isNeedCheckMd5() {
        return needCheckMd5;
    }

    public void setNotifyImgRes(int notifyImgRes) {
        this.notifyImgRes = notifyImgRes;
    }

    public int getNotifyImgRes() {
        return notifyImgRes;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
