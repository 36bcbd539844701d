package com.selvavik.hotel.task;

/**
 * A cancellable Runnable whose taskMode value selects TaskManager's parallel pool or its serial
 * queue.
 */
public interface Task<Result> extends Runnable {
    public static final int MODE_ASYNC = 0; // 异步
    public static final int MODE_SERIAL = 1; //顺序

    public Result doTask();

    public void cancel();

    public boolean isCancelled();

    public int taskMode();
}
