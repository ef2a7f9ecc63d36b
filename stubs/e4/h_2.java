// Stand-in for the Google Play services task that collect/ returns: a thin wrapper of the real play-services-tasks Task.
package e4;

import com.google.android.gms.tasks.Task;

public class h_2<R> {
    private final Task<R> task;

    h_2(Task<R> task) {
        this.task = task;
    }

    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    public R getResult() {
        return task.getResult();
    }

    public Exception getException() {
        return task.getException();
    }
}
