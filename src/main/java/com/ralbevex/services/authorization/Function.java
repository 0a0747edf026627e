package com.ralbevex.services.authorization;

/**
 * Function name list.
 * <ul>
 * <code>public static final String</code> list<br>
 * put here for reference and to keep track of spelling/capitalization.
 * </ul>
 */

public final class Function {

    public static final String            accesscheck   = "accesscheck";
    public static final String            approve       = "approve";
    public static final String            checkin       = "checkin";
    public static final String            checkout      = "checkout";
    public static final String            copy          = "copy";
    public static final String            delete        = "delete";
    public static final String            edit          = "edit";
    public static final String            inspect       = "inspect";
    public static final String            placepage     = "placepage";
    public static final String            preview       = "preview";
    public static final String            rollback      = "rollback";
    public static final String            share         = "share";
    public static final String            showstatus    = "showstatus";
    public static final String            showversion   = "showversion";
    public static final String            translate     = "translate";
    public static final String            undocheckout  = "undocheckout";

    /**
     * Userdefined try to check access permission using as much information it's
     * got.
     */
    public static final String            safe          = "safe";
    public static final String            authorize     = "authorize";

    private Function() {
        // static
    }
}
