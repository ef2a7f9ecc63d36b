/*
 * Contract for starting work identified by a UUID with Data inputs, with completion reported
 * through a ListenableFuture that carries no value.
 */
package work;

import android.content.Context;
import androidx.work.Data;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkLauncher {

    ListenableFuture<Void> launch(Context context, UUID uuid, Data inputs);

}
