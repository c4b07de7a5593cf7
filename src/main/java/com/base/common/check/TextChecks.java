/*
 * Ten string predicates share one body and differ only in name: each returns true when target
 * equals the value FileProviderAuthority.get("") returns, and the value is fetched again on every
 * call. The remaining two ignore their argument.
 */
package com.base.common.check;

/**
 * 文本比较类，各方法将传入文本与 FileProviderAuthority.get("") 的结果比较；isAlwaysValid、isAlwaysTrue 恒返回 true。
 */
public final class TextChecks {

    public static boolean isEmpty(String target) {
        // equals is called on target, so a null target throws NullPointerException instead of
        // returning false.
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isBlank(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isNone(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isDefault(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isUnset(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isHidden(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isInvalid(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isPending(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isStale(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isLocked(String target) {
        if (target.equals(FileProviderAuthority.get(""))) {
            return true;
        }
        return false;
    }

    public static boolean isAlwaysValid(String target){
        // The argument is never read, so null is accepted here.
        return true;
    }

    public static boolean isAlwaysTrue(String target){
        return true;
    }

}
