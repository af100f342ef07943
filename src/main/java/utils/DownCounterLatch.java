/*
 * Runs the runnable once the count reaches exactly zero; for example, a count of 2 runs it on the
 * second countDown.
 */
package utils;

public class DownCounterLatch {

    private final Runnable mRunnable;
    private int mCount;

    public DownCounterLatch(int count, Runnable r) {
        mCount = count;
        mRunnable = r;
    }

    public void countDown() {
        if (--mCount == 0) mRunnable.run();
    }

}
