/*
 * Drives the request handlers end to end. Ilink3QxService gets a QxContext carrying op-type and
 * env-root plus a request XML, and its answer is read through toString.
 * Ilink3EventWatcherQxService gets watch elements naming a method and a repository. The OLD facade
 * is wired to a listener of its own. Servers are folders under the temporary folder, registered as
 * repositories by register and filled with object versions by change. The server and repository
 * fields carry that state between these helpers within one test.
 */
package zws.qx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.exception.DuplicateName;
import zws.qx.QxContext;
import zws.qx.xml.QxXML;
import zws.repository.Repository;
import zws.repository.ilink3.Ilink3EventListener;
import zws.repository.ilink3.license.IlinkTKLicensePoolSvc;
import zws.service.event.watcher.Ilink3EventWatcherSvcOLD;
import zws.service.repository.RepositoryClient;
import zws.util.KeyValue;

/**
 * The Qx services of the ilink3 repository and its event watcher.
 */
public class Ilink3QxServicesTest {

    /**
     * Gives each test a fresh folder, and servers, export targets and depots are made in it, so
     * nothing outlives the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startReadsSettingsAndAnswersFindAndFolderTree() throws Exception {

        String service = "zws.qx.service.Ilink3QxService env-root=stubs/ilink3 op-type=";
        // Each line is a service class with its env-root and op-type, followed by the request XML.
        // They go through standard input, and one answer line is expected per request.
        String lines = service + "find " + request("<find name='1490_shield.prt' branch='main' "
                + "revision='A' version='0'/>") + "\n" + service + "folder-tree "
                + request("<get-folder-tree/>");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        // The standard streams are swapped only around main and restored in finally, so a failing
        // run leaves no later test reading or writing these buffers.
        try {
            System.setIn(new ByteArrayInputStream(lines.getBytes()));
            System.setOut(new PrintStream(answers, true));
            zws.Test.main(new String[] {"zws.properties"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Carriage returns are dropped so the comparison holds whatever line separator the
        // platform uses.
        assertEquals("<result><object name=\"1490_shield.prt\" branch=\"main\" revision=\"A\" "
                + "version=\"0\" folder=\"parts\"/></result>\n<result><folder path=\"drawings\"/>"
                + "<folder path=\"parts\"/></result>\n", answers.toString().replace("\r", ""));
    }

    @Test
    public void exportCopiesAndExportListOnlyAnswers() throws Exception {

        File target = new File(tmp.getRoot(), "1490_shield.prt");
        String export = request("<export name='1490_shield.prt' branch='main' revision='A' "
                + "version='1' dir='" + tmp.getRoot() + "'/>");
        String answer = "<result><file path=\"" + target + "\"/></result>";

        // Both op-types answer the same file element, but only export writes the target. That is
        // why export-list runs first and the target must still be absent after it.
        assertEquals(answer, execute("export-list", "stubs/ilink3", export));
        assertFalse(target.exists());
        assertEquals(answer, execute("export", "stubs/ilink3", export));
        assertEquals("Shield part 1490, revision A, version 1\n", Files.readString(target.toPath()));
    }

    @Test
    public void storeCopiesIntoDepot() throws Exception {

        // Store keeps the file's own name inside the depot, so zws.properties lands directly in
        // the temporary folder.
        File stored = new File(tmp.getRoot(), "zws.properties");

        assertEquals("<result><file path=\"" + stored + "\"/></result>", execute("store", null,
                "<qx><store file='zws.properties' depot='" + tmp.getRoot() + "'/></qx>"));
        // Files.mismatch answers -1 when the two files are equal byte for byte.
        assertEquals(-1, Files.mismatch(stored.toPath(), new File("zws.properties").toPath()));
    }

    @Test
    public void failuresAnswerExceptionsAndTokensComeBack() throws Exception {

        // The temporary folder is an empty directory, so it opens as a server with no folders and
        // no object versions.
        String root = tmp.getRoot().getPath();
        String folders = request("<get-folder-tree/>");

        // The message is the one Ilink3QxInvoker throws when no pool exists for the env root. The
        // service is expected to ask for a license on folder-tree and to answer the failure as an
        // exception element.
        assertEquals("<exception message='no license pool for " + root + "'/>",
                execute("folder-tree", root, folders));
        // The final assertion only holds if this pool has a single token, which the test later
        // takes by hand.
        IlinkTKLicensePoolSvc.add(new KeyValue(root, "1"));
        try {
            // Pool names are expected to compare ignoring case, so the upper-case root must be
            // refused.
            IlinkTKLicensePoolSvc.initializeTokenPool(root.toUpperCase(), 1);
            fail("a pool name differing only in case is a duplicate");
        } catch (DuplicateName expected) {
        }

        // Each failing request must give its token back, or the later folder-tree would find the
        // pool empty.
        assertEquals("<exception message='unknown op-type bogus'/>", execute("bogus", root, folders));
        assertEquals("<exception message='no object version a,main,A,0'/>", execute("find", root,
                request("<find name='a' branch='main' revision='A' version='0'/>")));
        // The empty server has no folders, so the result element is empty.
        assertEquals("<result></result>", execute("folder-tree", root, folders));

        // Holding the single token by hand makes the next licensed request fail at takeToken.
        IlinkTKLicensePoolSvc.getLicensePool(root).takeToken();
        assertEquals("<exception message='no license token left in pool " + root + "'/>",
                execute("folder-tree", root, folders));
    }

    private static String request(String instructions) {

        // The instructions sit inside open-repository and are still found, since getInstructions
        // searches the whole document by tag name. The username must be non-empty for the server
        // to open.
        return "<?xml version='1.0' encoding='latin1'?><qx><ilink-qx><open-repository "
                + "username='testuser' password='changeme'>" + instructions
                + "</open-repository></ilink-qx></qx>";
    }

    private static String execute(String opType, String envRoot, String request) {

        // Only op-type and env-root are set, and the map stores a null env root as given.
        QxContext ctx = new QxContext();
        ctx.set("op-type", opType);
        ctx.set("env-root", envRoot);
        return new Ilink3QxService().executeQx(ctx, new QxXML(request)).toString();
    }
    /**
     * Path of the current server folder, used by change and expected back as the listener's target
     * queue node.
     */
    private String server;

    /**
     * Name registered by register, sent as repository-name in each watch call.
     */
    private String repository;

    @Test
    public void commandsReachTheListenerInTheirOrderOnly() throws Exception {

        register("watch-states");
        call("START_EVENT_LISTENER");
        // A second start is refused by the listener's state check, and the service is expected to
        // answer null instead of throwing.
        assertNull(call("START_EVENT_LISTENER"));
        // A running listener with no target queue node reports no target.
        assertEquals("no target", call("GET_EVENT_LISTENER_RUNNING_STATE"));

        call("ADD_EVENT_LISTENER_TARGET_QUEUE_NODE");
        assertEquals("[" + server + "]", call("GET_EVENT_LISTENER_TARGET_QUEUE_NODES"));
        // With a node added, running is no longer masked, so pause and resume show paused and
        // running directly.
        call("PAUSE_EVENT_LISTENER");
        assertEquals("paused", call("GET_EVENT_LISTENER_RUNNING_STATE"));
        call("RESUME_EVENT_LISTENER");
        assertEquals("running", call("GET_EVENT_LISTENER_RUNNING_STATE"));

        call("SET_EVENT_LISTENER_RUN_PERIOD", "seconds='5'");
        assertEquals("5", call("GET_EVENT_LISTENER_RUN_PERIOD"));
        call("SET_EVENT_LISTENER_HISTORY_LOG_DURATION", "hours='2'");
        assertEquals("2", call("GET_EVENT_LISTENER_HISTORY_LOG_DURATION"));
        call("IGNORE_EVENT_LISTENER_EVENTS");
        assertEquals("ignoring", call("GET_EVENT_LISTENER_EVENT_FIRING_STATE"));

        // Stopping all listeners stops this one too, so the single stop that follows finds it
        // stopped and answers null.
        call("STOP_ALL_EVENT_LISTENERS");
        assertEquals("stopped", call("GET_EVENT_LISTENER_RUNNING_STATE"));
        assertNull(call("STOP_EVENT_LISTENER"));
        call("REMOVE_EVENT_LISTENER_TARGET_QUEUE_NODE");
        assertEquals("[]", call("GET_EVENT_LISTENER_TARGET_QUEUE_NODES"));
    }

    @Test
    public void runningListenerLogsChangesWhileFiringOnly() throws Exception {

        register("watch-log");
        call("ADD_EVENT_LISTENER_TARGET_QUEUE_NODE");
        // A one-second period makes the worker poll about once a second after start.
        call("SET_EVENT_LISTENER_RUN_PERIOD", "seconds='1'");
        call("START_EVENT_LISTENER");

        // lastPoll was set at start, so a file stamped after it is reported on the next poll while
        // firing.
        change("fired.prt,main,A,0");
        // Checks the log up to 50 times, 100 ms apart, waiting at most about five seconds for the
        // worker.
        for (int i = 0; i < 50 && !call("GET_EVENT_LISTENER_HISTORY_LOG").contains("fired"); i++) {
            Thread.sleep(100);
        }
        // An entry is the instant, node and FOLDER/NAME event separated by spaces, and the
        // collection prints in brackets, so the single entry ends the string.
        assertTrue(call("GET_EVENT_LISTENER_HISTORY_LOG")
                .endsWith(" " + server + " parts/fired.prt,main,A,0]"));

        call("IGNORE_EVENT_LISTENER_EVENTS");
        change("ignored.prt,main,A,0");
        // Waiting 2.5 seconds lets at least two one-second polls pass while ignoring, so a logged
        // change would show.
        Thread.sleep(2500);
        assertFalse(call("GET_EVENT_LISTENER_HISTORY_LOG").contains("ignored"));
        call("STOP_EVENT_LISTENER");
    }

    @Test
    public void oldFacadeReachesItsListenerAndLogDropsOldEntries() throws Exception {

        // This test skips register, and server is only the folder used as target node and by
        // change.
        server = tmp.newFolder().getPath();
        Ilink3EventListener listener = new Ilink3EventListener();
        Ilink3EventWatcherSvcOLD.setEventListner(listener);
        Ilink3EventWatcherSvcOLD.addEventListenerTargetQueueNode(server);

        change("polled.prt,main,A,0");
        // The listener is never started, so the poll is driven by hand. Its lastPoll was set at
        // construction, before the change.
        Ilink3EventWatcherSvcOLD.executePolling();
        assertEquals(1, listener.getHistoryLog().size());

        // A zero-hour duration puts the cutoff at the poll instant itself.
        Ilink3EventWatcherSvcOLD.setEventListenerHistoryLogDuration(0);
        Thread.sleep(5);
        // After the 5 ms sleep, the earlier entry's instant falls before the cutoff and is
        // dropped. No file changed since the last poll, so nothing new is added.
        Ilink3EventWatcherSvcOLD.executePolling();
        assertEquals(0, listener.getHistoryLog().size());
    }

    private void register(String name) throws Exception {

        repository = name;
        server = tmp.newFolder().getPath();
        // Adding to the shared RepositoryService lets the watcher service resolve repository-name.
        // Each test uses a different name, so their repositories don't clash.
        RepositoryClient.getClient().add(new Repository(repository, server));
    }

    /**
     * Writes an object version into the server's parts folder, dated by the precise clock, later
     * than any poll before, rather than by the file system's coarser one.
     */
    private void change(String version) throws Exception {

        File file = new File(server, "parts/" + version);
        // parts becomes a sub-folder of the server, where getEvents and find look.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), version.getBytes());
        Thread.sleep(2);
        file.setLastModified(System.currentTimeMillis());
    }

    private String call(String method, String... attributes) {

        QxXML answer = new Ilink3EventWatcherQxService().executeQx(new QxContext(), new QxXML(
                "<watch method='" + method + "' repository-name='" + repository + "' "
                        + String.join(" ", attributes) + "/>"));
        // A null answer stays null. Otherwise the value attribute of the answer's root element is
        // read, which is null when absent.
        return null == answer ? null : answer.toQxProgram().get("value");
    }
}
