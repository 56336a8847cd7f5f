package zws.repository.ilink3;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ilinktk.IlinkTKServer;
import zws.exception.InvalidState;

/**
 * Polls the servers of its target queue nodes for changed object versions and, while firing,
 * keeps each in a history log for a number of hours.
 */
public class Ilink3EventListener implements Runnable {

    /**
     * Only from stopped, so a second start throws and the running worker stays. Polling counts
     * changes from now on, not from before the start.
     */
    public synchronized void start() throws InvalidState {

        change(STOPPED, RUNNING);
        lastPoll = System.currentTimeMillis();
        worker = new Thread(this);
        // A daemon, so a listener left running does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void suspend() throws InvalidState {

        change(RUNNING, PAUSED);
    }

    public synchronized void resume() throws InvalidState {

        change(PAUSED, RUNNING);
    }

    public synchronized void stop() throws InvalidState {

        // From running or paused; stopped is refused as not running.
        change(STOPPED.equals(runningState) ? RUNNING : runningState, STOPPED);
        // Clearing the worker ends the run loop at its next tick; the thread is not interrupted.
        worker = null;
    }

    public synchronized String getRunningState() {

        // Running with no target reports no target, and then run does not poll.
        return RUNNING.equals(runningState) && targetQueueNodes.isEmpty() ? "no target" : runningState;
    }

    public String getEventFiringState() {

        return eventFiringState;
    }

    public void fireEvents() {

        eventFiringState = FIRING;
    }

    public void ignoreEvents() {

        eventFiringState = "ignoring";
    }

    public int getRunPeriod() {

        return runPeriod;
    }

    /**
     * Run reads this each second. A value of 1 or less polls every second.
     */
    public void setRunPeriod(int seconds) {

        runPeriod = seconds;
    }

    public int getHistoryLogDuration() {

        return historyLogDuration;
    }

    /**
     * Zero keeps only the entries made at the latest poll's instant.
     */
    public void setHistoryLogDuration(int hours) {

        historyLogDuration = hours;
    }

    /**
     * How many minutes the servers' clocks are ahead of this machine's.
     */
    public void setServerMinutesOffset(int minutes) {

        serverMinutesOffset = minutes;
    }

    public synchronized Collection getHistoryLog() {

        // A copy, so callers can iterate while the worker polls.
        return new ArrayList(historyLog);
    }

    public synchronized Collection getTargetQueueNodes() {

        return new ArrayList(targetQueueNodes);
    }

    public synchronized void addTargetQueueNode(String serverNode) {

        // A set: adding a node twice keeps one entry, in first-added order.
        targetQueueNodes.add(serverNode);
    }

    public synchronized void removeTargetQueueNode(String serverNode) {

        targetQueueNodes.remove(serverNode);
    }

    /**
     * Logs, while firing, each object version that changed on a target node's server since the
     * last poll, then drops the entries older than the history log duration.
     */
    public synchronized void executePolling() throws Exception {

        long now = System.currentTimeMillis();
        // For example, an offset of 2 with lastPoll 1000000 gives since 1120000.
        long since = lastPoll + serverMinutesOffset * 60000L;
        // This moves before the servers are asked. Changes made while ignoring are therefore never
        // logged later, and a failed poll does not ask again for its window.
        lastPoll = now;

        if (FIRING.equals(eventFiringState)) {
            for (String node : targetQueueNodes) {
                for (String event : IlinkTKServer.getEvents(node, since)) {
                    // Entries are instant, node and event, separated by spaces. The pruning parses
                    // the first field, so it must stay first and contain no space.
                    historyLog.add(Instant.ofEpochMilli(now) + " " + node + " " + event);
                }
            }
        }
        // For example, 24 hours keeps the entries of the last 86400 seconds, whether firing or
        // not.
        Instant oldest = Instant.ofEpochMilli(now).minusSeconds(historyLogDuration * 3600L);
        historyLog.removeIf(entry -> Instant.parse(entry.split(" ")[0]).isBefore(oldest));
    }

    /**
     * Polls each run period seconds, counted a second at a time, until another thread or none is
     * the worker; not while paused or with no target.
     */
    public void run() {

        // This loop ends once stop clears the worker or start replaces it with a new thread.
        for (int seconds = 0; worker == Thread.currentThread();) {
            try {
                Thread.sleep(1000);
                // Seconds keep counting while paused, so a resume after a full period polls at the
                // next tick.
                if (++seconds >= runPeriod && RUNNING.equals(getRunningState())) {
                    seconds = 0;
                    executePolling();
                }
            } catch (Exception e) {
                // A failed poll is printed and the loop goes on. Seconds were already reset, so
                // the next poll waits a full period.
                e.printStackTrace();
            }
        }
    }

    private void change(String from, String to) throws InvalidState {

        // The check comes before the set, so a refused change leaves the state as it was.
        if (!from.equals(runningState)) {
            throw new InvalidState("event listener is " + runningState + ", not " + from);
        }
        runningState = to;
    }

    /**
     * Volatile, so run sees the null set by stop without holding the lock.
     */
    private volatile Thread worker;

    private String runningState = STOPPED;

    private volatile String eventFiringState = FIRING;

    private volatile int runPeriod = 60;

    private volatile int historyLogDuration = 24;

    private int serverMinutesOffset;

    private long lastPoll = System.currentTimeMillis();

    private Set<String> targetQueueNodes = new LinkedHashSet<String>();

    private List<String> historyLog = new ArrayList<String>();

    private static final String RUNNING = "running";

    private static final String PAUSED = "paused";

    private static final String STOPPED = "stopped";

    private static final String FIRING = "firing";
}
