package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Collects a notification's parts and builds a platform Notification on the given channel.
 */
public final class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    /** Holds the small icon and the flags until build(). */
    public final Notification notification = new Notification();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Cuts overly long text, which the notification service would refuse to parcel.
     */
    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        if (cs == null || cs.length() <= MAX_CHARSEQUENCE_LENGTH) return cs;
        return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
    }

    public void setFlag(int mask) {
        notification.flags |= mask;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification built = new Notification.Builder(context, channelId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(notification.icon)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .build();
        built.flags |= notification.flags;
        return built;
    }
}
