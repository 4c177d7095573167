package it.selsalix.informacittadino.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseHelper
{
    private static final String TOPIC_ALL = "all";

    /**
     * Subscribes to the topic every device receives. The outcome is logged under the caller's tag.
     *
     * @throws IllegalStateException when Firebase is not initialised
     */
    public static void subscribeToAllTopic(Context context, final String tag)
    {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALL).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                Log.d(tag, task.isSuccessful() ? "Subscribed to topic " + TOPIC_ALL : "Could not subscribe to topic " + TOPIC_ALL);
            }
        });
    }
}
