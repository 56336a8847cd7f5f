/*
 * Carries out one event-listener command named in a QX instruction against the listener that
 * EventWatcherSvc keeps for a repository. executeQx reads the method, repository name, hours and
 * seconds from the instruction, resolves the repository and its listener, then runs the branch
 * whose constant equals the method. Each branch answers with a single result element whose value
 * attribute holds either a completion message or the value asked for. An unknown or missing
 * method, or any exception, yields null.
 */
package zws.qx.service;

import java.util.Collection;

import zws.qx.Qx;
import zws.qx.QxContext;
import zws.qx.program.QxInstruction;
import zws.qx.xml.QxXML;
import zws.repository.Repository;
import zws.repository.ilink3.Ilink3EventListener;
import zws.repository.ilink3.event.watcher.client.ILink3EventWatcherClient;
import zws.service.event.watcher.EventWatcherSvc;
import zws.service.repository.RepositoryClient;

public class Ilink3EventWatcherQxService implements Qx {

    public QxXML executeQx(QxContext ctx, QxXML dataInstruction) {

        QxXML result = null;

        try {

            // Hours is used only by the history log duration setter, and seconds only by the run
            // period setter.
            QxInstruction qxInstr = dataInstruction.toQxProgram();

            String methodName = qxInstr.get(ILink3EventWatcherClient.METHOD);

            String repositoryName = qxInstr
                    .get(ILink3EventWatcherClient.REPOSITORY_NAME);

            String hours = qxInstr.get(ILink3EventWatcherClient.HOURS);

            String seconds = qxInstr.get(ILink3EventWatcherClient.SECONDS);

            // The repository and listener are looked up before the method is examined, so every
            // command, stop-all included, needs a repository name that resolves. A failure here
            // leaves the result null.
            Repository rep = RepositoryClient.getClient().findRepository(repositoryName);

            Ilink3EventListener listener = EventWatcherSvc.find(rep.getName());

            // Methods are matched by exact equality with the client constants, and the first match
            // wins. A null method matches none of them.
            if (ILink3EventWatcherClient.START_EVENT_LISTENER
                    .equals(methodName)) {

                listener.start();

                result = new QxXML("<result value=\"START_EVENT_LISTENER "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.PAUSE_EVENT_LISTENER
                    .equals(methodName)) {

                listener.suspend();

                result = new QxXML("<result value=\" PAUSE_EVENT_LISTENER "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.RESUME_EVENT_LISTENER
                    .equals(methodName)) {

                listener.resume();

                result = new QxXML("<result value=\" RESUME_EVENT_LISTENER "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.STOP_EVENT_LISTENER
                    .equals(methodName)) {

                listener.stop();

                result = new QxXML("<result value=\" STOP_EVENT_LISTENER "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.STOP_ALL_EVENT_LISTENERS
                    .equals(methodName)) {

                // Stops every listener that is running or paused.
                for (Ilink3EventListener each : EventWatcherSvc.findAll()) {

                    // Only a state string exactly equal to "stopped" is skipped. Any other state,
                    // including an unrecognised one, gets stop called.
                    if (!"stopped".equals(each.getRunningState())) {
                        each.stop();
                    }
                }

                result = new QxXML("<result value=\" STOP_ALL_EVENT_LISTENERS "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.FIRE_EVENT_LISTENER_EVENTS
                    .equals(methodName)) {

                listener.fireEvents();

                result = new QxXML("<result value=\" FIRE_EVENT_LISTENER_EVENTS "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.IGNORE_EVENT_LISTENER_EVENTS
                    .equals(methodName)) {

                listener.ignoreEvents();

                result = new QxXML("<result value=\" IGNORE_EVENT_LISTENER_EVENTS "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.GET_EVENT_LISTENER_RUN_PERIOD
                    .equals(methodName)) {

                // The int period is written as plain decimal text, so a period of 30 gives <result
                // value="30"/>.
                result = new QxXML("<result value=\"" + listener.getRunPeriod() + "\"/>");

            } else if (ILink3EventWatcherClient.SET_EVENT_LISTENER_RUN_PERIOD
                    .equals(methodName)) {

                // Integer.valueOf throws NumberFormatException on a missing or non-numeric seconds
                // value, which ends in the catch and a null result.
                listener.setRunPeriod(Integer.valueOf(seconds));

                result = new QxXML("<result value=\" SET_EVENT_LISTENER_RUN_PERIOD "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.GET_EVENT_LISTENER_RUNNING_STATE
                    .equals(methodName)) {

                // The state text goes into the attribute unescaped, while the collection answers
                // below go through QxXML.escape.
                result = new QxXML("<result value=\"" + listener.getRunningState() + "\"/>");

            }

            else if (ILink3EventWatcherClient.GET_EVENT_LISTENER_EVENT_FIRING_STATE
                    .equals(methodName)) {

                result = new QxXML("<result value=\"" + listener.getEventFiringState() + "\"/>");

            } else if (ILink3EventWatcherClient.GET_EVENT_LISTENER_HISTORY_LOG
                    .equals(methodName)) {

                // The history log is sent back as the collection's toString form inside the
                // attribute.
                Collection c = listener.getHistoryLog();

                result = new QxXML("<result value=\"" + QxXML.escape(c) + "\"/>");

            } else if (ILink3EventWatcherClient.ADD_EVENT_LISTENER_TARGET_QUEUE_NODE
                    .equals(methodName)) {

                // The node added is the repository's server name, not a value taken from the
                // instruction. The removal branch below uses the same name.
                listener.addTargetQueueNode(rep.getServerName());

                result = new QxXML("<result value=\" "
                        + "ADD_EVENT_LISTENER_TARGET_QUEUE_NODE "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.GET_EVENT_LISTENER_TARGET_QUEUE_NODES
                    .equals(methodName)) {

                Collection c = listener.getTargetQueueNodes();

                result = new QxXML("<result value=\"" + QxXML.escape(c) + "\"/>");

            } else if (ILink3EventWatcherClient.REMOVE_EVENT_LISTENER_TARGET_QUEUE_NODE
                    .equals(methodName)) {

                listener.removeTargetQueueNode(rep.getServerName());

                result = new QxXML("<result value=\" "
                        + "REMOVE_EVENT_LISTENER_TARGET_QUEUE_NODE "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.SET_EVENT_LISTENER_HISTORY_LOG_DURATION
                    .equals(methodName)) {

                // Hours is parsed the same way as seconds, so a missing or non-numeric value also
                // gives a null result.
                listener.setHistoryLogDuration(Integer.valueOf(hours));

                result = new QxXML("<result value=\" "
                        + "SET_EVENT_LISTENER_HISTORY_LOG_DURATION "
                        + "completed\"/>");

            } else if (ILink3EventWatcherClient.GET_EVENT_LISTENER_HISTORY_LOG_DURATION
                    .equals(methodName)) {

                // The duration is sent back in hours as a plain decimal string, like the run
                // period.
                result = new QxXML("<result value=\"" + listener.getHistoryLogDuration() + "\"/>");

            }

        } catch (Exception exp) {
            // The exception is only printed, so the caller gets null and cannot tell a failure
            // from an unknown method.
            exp.printStackTrace();
        }
        return result;

    }

    /**
     * Lazily creates a single event listener with no server minutes offset.
     */
    private Ilink3EventListener lookupListner(Repository rep) {

        if (null == eventListener) {

            eventListener = new Ilink3EventListener();

            eventListener.setServerMinutesOffset(0);
        }

        return eventListener;

    }

    /**
     * Created on the first lookupListner call and reused by this instance afterwards.
     */
    private Ilink3EventListener eventListener = null;

}
