/*
 * Counts down from millisInFuture, calling onTick at intervals and then onFinish. Every callback
 * is posted to a main-looper Handler. start fixes an end time on the uptime clock, and each tick
 * works out the time left from that clock. cancel sets a volatile flag and removes the pending
 * tick, so a tick already queued stops early. Because start and cancel are synchronized, neither
 * interleaves with another start or cancel.
 */
package entity;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：可在任意线程（包括没有 Looper 的 SDK 回调线程）启动和取消，onTick/onFinish 在主线程回调
 */
public abstract class CountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * Bound to the main looper, so even a thread without a Looper can schedule ticks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counted on the uptime clock, which does not advance during deep sleep.
     */
    private long mStopTimeInFuture;
    /**
     * Volatile, so a cancel made on another thread is seen by the main-thread tick.
     */
    private volatile boolean mCancelled;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCancelled) {
                return;
            }
            // The time left is measured from the clock rather than counted down in steps, so a
            // late tick does not add drift.
            long left = mStopTimeInFuture - SystemClock.uptimeMillis();
            if (left <= 0) {
                onFinish();
                return;
            }
            onTick(left);
            if (!mCancelled) {
                // The next tick is scheduled after the shorter of the time left and the interval.
                // Take 10000 ms at 3000 ms steps. Ticks come at about 10000, 7000, 4000 and 1000
                // ms left, and the next run sees 0 or less and calls onFinish. The flag is checked
                // again first, so an onTick that calls cancel stops the chain.
                mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        mCancelled = false;
        // A restart always counts the full length again from now.
        mStopTimeInFuture = SystemClock.uptimeMillis() + mMillisInFuture;
        // Any pending tick is removed first, so restarting never leaves two chains running.
        mHandler.removeCallbacks(mTick);
        // The first tick runs right away, with nearly the full time left.
        mHandler.post(mTick);
        return this;
    }

    public synchronized void cancel() {
        // The flag covers a tick already running when cancel is called. removeCallbacks drops any
        // tick still queued.
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }
}
