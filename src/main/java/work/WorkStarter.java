/*
 * Contract for starting a WorkRequest under a given UUID and Context, returning a ListenableFuture
 * of Void that signals completion.
 */
package work;

import android.content.Context;
import androidx.work.WorkRequest;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkStarter {

    ListenableFuture<Void> startWork(Context context, UUID uuid, WorkRequest workRequest);

}
