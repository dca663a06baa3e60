/*
 * Drains stored items into a sink away from the caller's thread. start queues work on the
 * executor, which has the scheduler run drainItems through runGuarded. That loads every item from
 * the store and submits each to the sink with the value 1.
 */
package unnamed;

import java.util.concurrent.Executor;

public class ItemDispatcher {
  public final Executor executor;
  public final ItemStore store;
  public final ItemSink sink;
  public final Synchronizer scheduler;

  public ItemDispatcher(Executor executor, ItemStore store, ItemSink sink, Synchronizer scheduler) {
    this.executor = executor;
    this.store = store;
    this.sink = sink;
    this.scheduler = scheduler;
  }

  public void start() {
    executor.execute(() -> scheduleDrain());
  }

  private void scheduleDrain() {
    scheduler.runGuarded(() -> drainItems());
  }

  private Object drainItems() {
    Iterable<TransportFactoryBase> items = store.loadItems();
    for (TransportFactoryBase item : items) {
      sink.submit(item, 1);
    }
    return null;
  }
}
