/*
 * Maps stored status and avatar codes to display values, and picks one entry out of a
 * comma-separated string. The three static methods share no state and can be called in any order.
 */
package com.tordetix.charger.utils;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.common.bean.UserAuthEntity;

public class AppUtils {

    //租车用户认证状态
    public static String getRentCarStatus() {

        // Starting at 200 means that when no auth record exists, no case matches and the method
        // falls through to the default "未认证" text.
        int status = 200;
        UserAuthEntity userAuthEntity = AppApplication.getInstance().getRentUserAuth();
        if (userAuthEntity != null)
            status = userAuthEntity.authLicense.status;
        switch (status) {
            case 201://审核中
                return "审核中";
            case 299://已认证
                return "已认证";
            case 202://认证失败
                return "认证失败";
            case 203://认证过期
                return "认证过期";
            default://未认证
                return "未认证";
        }

    }

    /**
     * @param s
     * @param tab
     * @return 逗号分隔的各项中首字符等于 tab 的那一项，没有则返回空串
     */
    public static String getReplaceStr(String s, String tab) {
        // Entries are matched on their first character only, and the first match wins:
        // s="a1,b2,b3" with tab="b" returns "b2". Empty entries are skipped so substring(0,1)
        // cannot fail. A tab longer than one character never matches, and the result is then "".
        String[] sl = s.split(",");
        String replaceS = "";
        for (int i = 0; i < sl.length; i++) {
            if (!sl[i].isEmpty() && sl[i].substring(0, 1).equals(tab)) {
                replaceS = sl[i];
                break;
            }
        }
        return replaceS;
    }

    /**
     * @param avatar
     * @return 头像类型
     */
    public static int getAvatar(int avatar) {
        int icon;
        // Codes 0 to 3 pick the numbered icon one above the code, so 2 gives ic_avatar3. Any other
        // value, negatives included, gets ic_avatar0.
        switch (avatar) {
            case 0:
                icon = R.mipmap.ic_avatar1;
                break;
            case 1:
                icon = R.mipmap.ic_avatar2;
                break;
            case 2:
                icon = R.mipmap.ic_avatar3;
                break;
            case 3:
                icon = R.mipmap.ic_avatar4;
                break;
            default:
                icon = R.mipmap.ic_avatar0;
                break;
        }
        return icon;
    }
}
