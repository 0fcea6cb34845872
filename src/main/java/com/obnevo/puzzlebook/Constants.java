/*
 * Holds shared constants: three intent extra keys under the app's package prefix, four integer
 * codes for shop update and magazine download outcomes, a custom shop-update broadcast action, and
 * three standard Android system broadcast actions.
 */
package com.obnevo.puzzlebook;

final public class Constants {

    public static final String RESPONSE_SUCCESS_RESULT =
            "com.obnevo.puzzlebook.SUCCESS_RESULT";

    public static final String RESPONSE_MAGAZINE_ID =
            "com.obnevo.puzzlebook.MAGAZINE_ID";

    public static final String RESPONSE_RETURN =
            "com.obnevo.puzzlebook.RESPONSE_RETURN";

    /**
     * The codes are distinct values 0 to 3, so a receiver can tell success from error for each of
     * the two operations.
     */
    public static final int SHOP_UPDATE_COMPLETE = 0;
    public static final int SHOP_UPDATE_ERROR = 1;
    public static final int MAGAZINE_DOWNLOAD_COMPLETE = 2;
    public static final int MAGAZINE_DOWNLOAD_ERROR = 3;

    public static final String BROADCAST_ACTION =
            "com.obnevo.puzzlebook.UPDATE_SHOP";

    public static final String BOOT_COMPLETE = "android.intent.action.BOOT_COMPLETED";

    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";

}
