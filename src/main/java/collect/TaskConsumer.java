package collect;

import android.os.RemoteException;

/**
 * Runs the wrapped call and passes its failure to the task completion source.
 */
final class TaskConsumer implements p2.j_2 {
  private final p2.j_2 delegate;

  TaskConsumer(p2.j_2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void a(Object client, Object completer) {
    p2.j_2 delegate = this.delegate;
    k3.k_2 typedClient = (k3.k_2) client;
    e4.i_2 typedResultHolder = (e4.i_2) completer;
    try {
      delegate.a(typedClient, typedResultHolder);
    } catch (RemoteException | SecurityException e) {
      typedResultHolder.d(e);
    }
  }
}
