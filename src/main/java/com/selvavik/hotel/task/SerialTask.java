/*
 * Runs a fixed list of child tasks one after another while this task holds a worker thread. The
 * constructor links each child to the one before it through setPreTask and turns off the child
 * dialogs. onTaskPrepare starts the first child, and each child's finish callback (onTaskFinish)
 * starts the next one. onTaskLoading blocks on a shared lock until the done flag is set, which
 * happens when the queue runs empty or on cancel. Its own result is always null.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import java.util.LinkedList;

public class SerialTask<Result> extends InnmallTask<Result> implements InnmallTask.OnTaskFinishedListener {
    InnmallTask currentTask;
    Object lock;
    private boolean done;
    private LinkedList<InnmallTask> tasks = new LinkedList<InnmallTask>();

    public SerialTask(Context context, String dialogMSg, InnmallTask... innmallTasks) {
        super(context, dialogMSg);
        // A SerialTask with no children is refused, so the queue starts out non-empty.
        if (innmallTasks == null || innmallTasks.length <= 0) {
            throw new RuntimeException("InnmallTask必须要有子任务");
        }
        InnmallTask sTask = null;
        for (InnmallTask task : innmallTasks) {
            if (sTask == null) {
                sTask = task;
            } else {
                // Each child after the first gets the child before it as its pre-task; the first
                // child gets none.
                task.setPreTask(sTask);
                sTask = task;
            }
            task.setShowDialog(false);
            this.tasks.add(task);
        }
    }

    public static SerialTask build(Context context, String dialogMSg, InnmallTask... innmallTasks) {
        return new SerialTask(context, dialogMSg, innmallTasks);
    }

    /**
     * Takes the next child off the front of the queue, subscribes this task to its finish callback
     * and hands it to TaskManager. Returns false once the queue is empty.
     */
    private boolean executeChildTask() {
        currentTask = tasks.poll();
        if (currentTask != null) {
            currentTask.addOnTaskFinishedListener(this);
            TaskManager.getInstance().executeTask(currentTask);
            return true;
        }
        return false;
    }

    @Override
    protected void onTaskPrepare() {
        if (executeChildTask()) {
            // The lock is created only after a child has been started; when it is null,
            // onTaskLoading returns without waiting.
            lock = new Object();
        }
    }

    @Override
    protected Result onTaskLoading() throws Exception {
        if (lock != null) {
            synchronized (lock) {
                // The loop waits again if a wakeup comes before done is set.
                while (!done) {
                    lock.wait();
                }
            }
        }
        return null;
    }

    @Override
    protected void onTaskCompleted(Result result) {

    }

    @Override
    public void cancel() {
        super.cancel();
        try {
            currentTask.cancel();
            synchronized (lock) {
                done = true;
                lock.notify();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onTaskFinish(Object data, InnmallTask task, Exception be) {
        // After cancel, no further child is started.
        if (isCancelled()) {
            return;
        }
        // When no child remains, this wakes the waiting onTaskLoading so this task can finish.
        if (!executeChildTask()) {
            synchronized (lock) {
                done = true;
                lock.notify();
            }
        }
    }
}
