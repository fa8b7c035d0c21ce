/*
 * Pairs a background task id with the platform that issued it, so endBackgroundTask can end that
 * task there.
 */
package appfront.application;

import com.lanrotro.appfront.ApplicationPlatform;

import javax.annotation.Nonnull;

public class BackgroundTaskRegistration
{
    private int taskId;
    @Nonnull private ApplicationPlatform handler;

    BackgroundTaskRegistration(int taskId, @Nonnull ApplicationPlatform handler)
    {
        this.taskId = taskId;
        this.handler = handler;
    }

    public void endBackgroundTask()
    {
        handler.endBackgroundTask(taskId);
    }
}
