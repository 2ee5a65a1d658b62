package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for ArcGIS Runtime's future (see README): the stand-in's work is done before the
 * future is returned, so it is always complete and a done listener runs at once.
 */
public class ListenableFuture<V> implements Future<V> {
  private final V result;

  public ListenableFuture(V result) {
    this.result = result;
  }

  public void addDoneListener(Runnable listener) {
    listener.run();
  }

  public void removeDoneListener(Runnable listener) {
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return false;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public boolean isDone() {
    return true;
  }

  @Override
  public V get() throws InterruptedException, ExecutionException {
    return result;
  }

  @Override
  public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
    return result;
  }
}
