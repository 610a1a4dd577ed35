package us.dalsano.chat.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes bitmaps off the main thread and puts each into its ImageView; a newer load into the same
 * view replaces an older one still running. While work is paused (a list being flung) no new
 * bitmap is made.
 */
public abstract class ImageWorker {

    public interface ImageListener {
        void onGetImageSuccess(Bitmap bitmap);

        void onGetImageFailure();
    }

    /**
     * Weak keys, so a view that is gone does not keep its entry; only the newest task of a view is
     * kept.
     */
    private final Map<ImageView, BitmapWorkerTask> mTasks = new WeakHashMap<>();
    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork;

    /** The bitmap for data, at least width x height where the source allows; null when there is none. */
    protected abstract Bitmap processBitmap(Object data, int width, int height);

    /** listener, when given, is told how the load ended. */
    protected void loadBitmap(Object data, ImageView imageView, int width, int height, ImageListener listener) {
        BitmapWorkerTask running = mTasks.get(imageView);
        if (running != null) {
            // Interrupts a task waiting on the pause so it ends at once; a cancelled task never
            // reaches onPostExecute.
            running.cancel(true);
        }
        BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, width, height, listener);
        mTasks.put(imageView, task);
        task.execute();
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                // Wakes every task waiting in doInBackground.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        private final ImageView mImageView;
        private final int mWidth;
        private final int mHeight;
        private final ImageListener mListener;

        BitmapWorkerTask(Object data, ImageView imageView, int width, int height, ImageListener listener) {
            mData = data;
            mImageView = imageView;
            mWidth = width;
            mHeight = height;
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                try {
                    // A loop because wait can wake without a notify; a cancelled task is
                    // interrupted out of the wait.
                    while (mPauseWork && !isCancelled()) {
                        mPauseWorkLock.wait();
                    }
                } catch (InterruptedException e) {
                    return null;
                }
            }
            // Checked again since the task may have been cancelled while it waited.
            return isCancelled() ? null : processBitmap(mData, mWidth, mHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Only the task still current for the view gets here, since a newer load cancels it
            // first, so this removes no newer entry.
            mTasks.remove(mImageView);
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            }
            if (mListener == null) {
                return;
            }
            if (bitmap == null) {
                mListener.onGetImageFailure();
            } else {
                mListener.onGetImageSuccess(bitmap);
            }
        }
    }
}
