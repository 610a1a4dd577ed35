package us.dalsano.chat.imageloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Work done off the main thread: onPreExecute and onPostExecute run on the main thread,
 * doInBackground on a worker. A task runs once; a cancelled task skips onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Four worker threads shared by all tasks; more tasks wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Volatile: written on one thread and read on another, e.g. isCancelled from doInBackground.
     */
    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled;
    private Future<?> mFuture;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("A task runs only once");
        }
        mStatus = Status.RUNNING;
        // onPreExecute runs on the thread that calls execute, so call execute from the main
        // thread.
        onPreExecute();
        mFuture = EXECUTOR.submit(() -> {
            Result result = doInBackground(params);
            // An exception from doInBackground stays in the Future, so finish is never posted.
            MAIN.post(() -> finish(result));
        });
        return this;
    }

    private void finish(Result result) {
        if (!mCancelled) {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    /** Stops the task; with mayInterruptIfRunning a running doInBackground is interrupted. */
    public final void cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        // Before execute only the flag is set; a task already done leaves its status to finish.
        if (mFuture != null && mFuture.cancel(mayInterruptIfRunning)) {
            mStatus = Status.FINISHED;
        }
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final Status getStatus() {
        return mStatus;
    }
}
