package work;

import android.content.Context;

import java.util.UUID;

public interface WorkLauncher {

    /**
     * As in WorkStarter, the Void type argument carries no value.
     */
    m4.a_2<Void> launch(Context context, UUID uuid, androidx.work.b_2 inputs);

}
