/*
 * Answers a find or folder-tree request against the server opened at envRoot, using the
 * open-repository credentials, as a result element holding object or folder elements. When asked,
 * it takes a token from the env root's license pool before opening. It gives the token back in a
 * finally block, so a request that fails after the take still returns it. A missing or empty pool
 * throws before any server work. open and find are also called by the export invoker.
 */
package zws.repository.ilink3;

import java.io.File;

import ilinktk.IlinkTKServer;
import zws.qx.program.QxInstruction;
import zws.qx.xml.QxXML;
import zws.repository.ilink3.license.IlinkTKLicensePool;
import zws.repository.ilink3.license.IlinkTKLicensePoolSvc;

/**
 * Runs the find and folder-tree requests on the ilink3 server at an env root, holding a license
 * token of that env root's pool while it runs when asked to.
 */
public class Ilink3QxInvoker {

    public static QxXML executeQx(String envRoot, String opType, QxXML instruction,
            boolean acquireLicense) throws Exception {

        IlinkTKLicensePool pool = null;

        if (acquireLicense) {

            pool = IlinkTKLicensePoolSvc.getLicensePool(envRoot);
            if (null == pool) {
                throw new Exception("no license pool for " + envRoot);
            }
            // takeToken does not wait. With no token left it throws InvalidState, and because this
            // happens before the try, no token is given back for it.
            pool.takeToken();
        }

        try {

            IlinkTKServer server = open(envRoot, instruction);
            String result = "";

            if ("find".equalsIgnoreCase(opType)) {

                for (QxInstruction find : instruction.getInstructions("find")) {

                    File file = find(server, find);
                    // The file name is NAME,BRANCH,REVISION,VERSION, so 1490_shield.prt,main,A,0
                    // splits into the four attribute values. Escaping first keeps the values fit
                    // for attributes, since escape leaves commas alone.
                    String[] version = QxXML.escape(file.getName()).split(",");

                    result += "<object name=\"" + version[0] + "\" branch=\"" + version[1]
                            + "\" revision=\"" + version[2] + "\" version=\"" + version[3]
                            + "\" folder=\"" + QxXML.escape(file.getParentFile().getName())
                            + "\"/>";
                }

            } else if ("folder-tree".equalsIgnoreCase(opType)) {

                for (String folder : server.getFolders()) {
                    result += "<folder path=\"" + QxXML.escape(folder) + "\"/>";
                }

            } else {
                throw new Exception("unknown op-type " + opType);
            }

            return new QxXML("<result>" + result + "</result>");

        } finally {
            // pool is non-null whenever acquireLicense is set, because a null pool threw before
            // the try.
            if (acquireLicense) {
                pool.giveBackToken();
            }
        }
    }

    /**
     * Opens the server at envRoot with the credentials of the instruction's open-repository.
     */
    static IlinkTKServer open(String envRoot, QxXML instruction) throws Exception {

        // Only the first open-repository element is read, and with none, get(0) throws.
        QxInstruction open = instruction.getInstructions("open-repository").get(0);

        return new IlinkTKServer(envRoot, open.get("username"), open.get("password"));
    }

    /**
     * The file of the object version that the instruction names; no such version throws.
     */
    static File find(IlinkTKServer server, QxInstruction object) throws Exception {

        String name = object.get("name");
        String branch = object.get("branch");
        String revision = object.get("revision");
        String version = object.get("version");
        File file = server.find(name, branch, revision, version);

        if (null == file) {
            throw new Exception("no object version " + name + "," + branch + "," + revision + ","
                    + version);
        }
        return file;
    }
}
