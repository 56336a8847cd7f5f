package zws.repository.ilink3;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ilinktk.IlinkTKServer;
import zws.qx.program.QxInstruction;
import zws.qx.xml.QxXML;

/**
 * Exports object versions of the ilink3 server at an env root into folders, each as its NAME, or
 * lists what an export would copy.
 */
public class Ilink3QxXferInvoker {

    public static QxXML executeQx(String envRoot, String opType, QxXML instruction)
            throws Exception {

        // Opened without taking a license token.
        IlinkTKServer server = Ilink3QxInvoker.open(envRoot, instruction);

        String result = "";

        for (QxInstruction export : instruction.getInstructions("export")) {

            File file = Ilink3QxInvoker.find(server, export);
            // The target takes the export's name attribute, not the NAME,BRANCH,REVISION,VERSION
            // file name.
            File target = new File(export.get("dir"), export.get("name"));

            // Only op-type export copies; any other op-type, such as export-list, just lists the
            // targets.
            result += copy(file, target, "export".equalsIgnoreCase(opType));
        }
        return new QxXML("<result>" + result + "</result>");
    }

    /**
     * Copies the file to the target when asked to; answers the target as a file element.
     */
    static String copy(File file, File target, boolean copy) throws Exception {

        if (copy) {
            // An existing target is replaced; a missing target folder throws NoSuchFileException.
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return "<file path=\"" + QxXML.escape(target.getPath()) + "\"/>";
    }
}
