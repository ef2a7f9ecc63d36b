package work;

import android.content.Context;

import java.util.UUID;

public interface WorkStarter {

    /**
     * The Void type argument means the result carries no value.
     */
    m4.a_2<Void> startWork(Context context, UUID uuid, WorkRequest workRequest);

}
