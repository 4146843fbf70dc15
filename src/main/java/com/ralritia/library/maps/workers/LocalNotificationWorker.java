/*
 * Background job run by WorkManager that reads title, msg and page from its input data and posts
 * them with JCMapsUtils.sendNotification.
 */
package com.ralritia.library.maps.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralritia.library.maps.utils.JCMapsUtils;

public class LocalNotificationWorker extends Worker {

    Context mContext;
    public LocalNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) { super(context, params); mContext = context; }

    @NonNull
    @Override
    public Result doWork() {
        Data data = this.getInputData();
        String title = data.getString("title");
        String msg = data.getString("msg");
        String page = data.getString("page");
        JCMapsUtils.sendNotification(mContext, title, msg, page);
        // Success is reported even when sendNotification skipped the post, so WorkManager never
        // retries the job.
        return Result.success();
    }

}
