/*
 * The device's job scheduler, as far as the host runs queued work: Robolectric's JobScheduler
 * keeps the jobs but drops the work items that JobIntentService enqueues (ACRA's SenderService
 * among them); this keeps them, so the test or the start can hand each to its service, as the
 * system does. See stubs/README.md.
 */
package stubs;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowHostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /** The work enqueued and not yet taken, oldest first. */
    public static final List<JobWorkItem> WORK = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work);
        return super.enqueue(job, work);
    }
}
