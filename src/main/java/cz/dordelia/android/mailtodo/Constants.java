/*
 * Shared timing values, plus the activity result codes and result extra keys.
 */
package cz.dordelia.android.mailtodo;

import android.app.Activity;

class Constants
{
    /**
     * 600000 ms, which is ten minutes.
     */
    static final int AD_TIMEOUT = 10 * 60 * 1000;
    static final int LENGTH_EXTRA_LONG = 1500 * 5;

    /**
     * The codes start at RESULT_FIRST_USER so they never collide with RESULT_OK or
     * RESULT_CANCELED.
     */
    static final int RESULT_NOCHANGE = Activity.RESULT_FIRST_USER;
    static final int RESULT_CHANGED = Activity.RESULT_FIRST_USER + 1;
    static final int RESULT_RENAMED = Activity.RESULT_FIRST_USER + 2;
    static final int RESULT_NEW = Activity.RESULT_FIRST_USER + 3;
    static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 4;

    static final String EXTRA_RESULT_OLDNAME = "result_oldName";
    static final String EXTRA_RESULT_NEWNAME = "result_newName";
    static final String EXTRA_RESULT_ERROR = "result_error";
}
