package zws.repository.ilink3;

import java.io.File;

import zws.qx.program.QxInstruction;
import zws.qx.xml.QxXML;

/**
 * Stores files into file depot folders.
 */
public class Ilink3QxFileDepotXferInvoker {

    /**
     * Each store element copies its file into its depot folder.
     */
    public static QxXML executeQx(QxXML instruction) throws Exception {

        String result = "";

        for (QxInstruction store : instruction.getInstructions("store")) {

            File file = new File(store.get("file"));

            // This always copies, replacing any file of that name in the depot; the answer lists
            // the target path.
            result += Ilink3QxXferInvoker.copy(file, new File(store.get("depot"), file.getName()),
                    true);
        }
        return new QxXML("<result>" + result + "</result>");
    }
}
