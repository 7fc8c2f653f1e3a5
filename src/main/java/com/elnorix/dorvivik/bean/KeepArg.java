/*
 * Carries the arguments of one page request: a trigger, a package name, a page name and a hint.
 */
package com.elnorix.dorvivik.bean;

public class KeepArg {

    private String trigger;

    private String pkgName;

    private String pageName;

    private String hint;

    public String getPageName() {
        return pageName;
    }


    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    /**
     * Used in log lines; any field that was never set prints as null.
     */
    @Override
    public String toString() {
        return "KeepArg{" +
                "trigger='" + trigger + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", pageName='" + pageName + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

}
