package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's Android client (cn.jpush.android.api.JPushInterface), which no registry here
 * serves. It only keeps what the app tells it (tags, alias) so that a run can read it back; nothing is
 * sent anywhere and no push ever arrives.
 */
public class JPushInterface {

    private static Set<String> tags = Collections.emptySet();
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** Read-back for a run: the tags last set. */
    public static Set<String> getTags() {
        return tags;
    }

    /** Read-back for a run: the alias last set. */
    public static String getAlias() {
        return alias;
    }
}
