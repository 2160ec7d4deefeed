/*
 * A cancel flag: cancel sets done and isDone reads it. volatile lets another thread see the change
 * at once.
 */
package task;

/** A request of the VOD page under way; the page cancels it when its view goes. */
public class RequestTask {
    private volatile boolean done;

    public boolean isDone() {
        return done;
    }

    public void cancel() {
        done = true;
    }
}
