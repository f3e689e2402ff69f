/*
 * Holds one promoted app's title, subtitle and package name, fixed at construction and read
 * through getters; ServerApi builds these from the server's JSON.
 */
package com.quanotra.baselivewallpaper.model;

public class ActionInfo {

    private final String mTitle;
    private final String mSubTitle;
    private final String mPkgName;

    public ActionInfo(String title, String subTitle, String pkgName) {
        mTitle = title;
        mSubTitle = subTitle;
        mPkgName = pkgName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getPkgName() {
        return mPkgName;
    }
}
