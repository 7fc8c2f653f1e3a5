/*
 * Returns fresh mutable lists of package names on each call, so callers may change them without
 * affecting other callers. One list covers system settings, system UI, clock, calendar, store and
 * email packages plus several messaging, mail and social apps; the other covers a dialer and a
 * messaging package.
 */
package com.elnorix.dorvivik.util;

import java.util.ArrayList;
import java.util.List;

public class PackageLists {
    public static List<String> getWhitelistPackages() {
        List<String> pkgList = new ArrayList<>();
        pkgList.add("com.tencent.mobileqq");
        pkgList.add("com.facebook.katana");
        pkgList.add("com.android.vending");
        pkgList.add("com.android.email");
        pkgList.add("com.tencent.mm");
        pkgList.add("com.android.settings");
        pkgList.add("com.pinterest");
        pkgList.add("com.android.deskclock");
        pkgList.add("com.android.calendar");
        pkgList.add("com.android.systemui");
        pkgList.add("com.google.android.apps.plus");
        pkgList.add("com.google.android.gm");
        pkgList.add("com.whatsapp");
        pkgList.add("com.instagram.android");
        // This package was already added above, so size() exceeds the number of distinct names;
        // contains() checks are unaffected.
        pkgList.add("com.google.android.gm");
        pkgList.add("com.google.android.talk");
        pkgList.add("com.yahoo.mobile.client.android.mail");
        pkgList.add("jp.naver.line.android");
        pkgList.add("com.viber.voip");
        pkgList.add("com.twitter.android");
        pkgList.add("com.google.android.apps.messaging");
        return pkgList;
    }

    public static List<String> getCallAndSmsPackages() {
        List<String> pkgList = new ArrayList<>();
        pkgList.add("com.google.android.dialer");
        pkgList.add("com.android.mms");
        return pkgList;
    }
}
