// Stand-in for the Google Play services task completion source: c sets the result, d fails it, a gives the task.
package e4;

import com.google.android.gms.tasks.TaskCompletionSource;

public class i_2<R> {
    private final TaskCompletionSource<R> source = new TaskCompletionSource<>();

    public void c(R result) {
        source.setResult(result);
    }

    public void d(Exception e) {
        source.setException(e);
    }

    public h_2<R> a() {
        return new h_2<>(source.getTask());
    }
}
