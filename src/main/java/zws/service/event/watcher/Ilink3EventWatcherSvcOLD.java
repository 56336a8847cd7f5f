/*
 * Static front for one shared Ilink3EventListener. setEventListner stores it, and every other
 * static method forwards a single call to it and returns any result. Until setEventListner is
 * called the field is null, so those methods throw NullPointerException. setRunPeriod,
 * getEventFiringState and getHistoryLog make the same calls as their longer-named counterparts.
 */
package zws.service.event.watcher;

import java.util.Collection;

import zws.exception.InvalidState;
import zws.repository.ilink3.Ilink3EventListener;

public class Ilink3EventWatcherSvcOLD {
    
    public Ilink3EventWatcherSvcOLD() {

    }

    
    public static void setEventListner(Ilink3EventListener e) {
    	// Because the field is static, the listener set here replaces the one used by every
    	// caller.
    	eventListener = e;
    }

    protected void initializeThreadExecution() {
    }

    protected boolean sleepConditionExists() {

        // The states are compared with equals, so state text in another case or with extra spaces
        // does not count as the sleep condition.
        return NO_TARGET.equals(eventListener.getRunningState());
    }

    public static void pauseEventListener() throws InvalidState {

        eventListener.suspend();

    }

    public static void resumeEventListener() throws InvalidState {

        eventListener.resume();

    }

    public static void stopEventListener() throws InvalidState {

        eventListener.stop();

    }

    public static void startEventListener() throws InvalidState {

        eventListener.start();

    }

    public static String getEventListenerRunningState() {

        return eventListener.getRunningState();
    }

    public static String getEventListenerEventFiringState() {

        return eventListener.getEventFiringState();
    }

    public static void ignoreEventListenerEvents() {

        eventListener.ignoreEvents();
    }

    public static void fireEventListenerEvents() {

        eventListener.fireEvents();
    }

    public static Collection getEventListenerHistoryLog() {

        return eventListener.getHistoryLog();
    }

    public static int getEventListenerHistoryLogDuration() {

        return eventListener.getHistoryLogDuration();

    }

    public static void setEventListenerHistoryLogDuration(int hours) {

        // The hours value is forwarded as given, with no range check here.
        eventListener.setHistoryLogDuration(hours);

    }

    public static int getEventListenerRunPeriod() {

        return eventListener.getRunPeriod();
    }

    public static void setEventListenerRunPeriod(int seconds) {

        // Seconds are forwarded without a range check, the same call that setRunPeriod makes.
        eventListener.setRunPeriod(seconds);
    }

    public static Collection getEventListenerTargetQueueNodes() {

        return eventListener.getTargetQueueNodes();

    }

    public static void addEventListenerTargetQueueNode(String serverNode) {

        eventListener.addTargetQueueNode(serverNode);

    }

    public static void removeEventListenerTargetQueueNode(String serverNode) {

        eventListener.removeTargetQueueNode(serverNode);

    }

    public static void executePolling() throws Exception{
        // Any exception from polling passes straight to the caller, since nothing is caught here.
        eventListener.executePolling();
    }

    public static void setRunPeriod(int seconds) {

        eventListener.setRunPeriod(seconds);
    }

    public static String getEventFiringState() {

        return eventListener.getEventFiringState();
    }

    public static Collection getHistoryLog() {

        return eventListener.getHistoryLog();
    }
    
    

    private static Ilink3EventListener eventListener;


    // CONSTANTS

    private static String NO_TARGET = "no target";

}
