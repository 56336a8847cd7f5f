/*
 * Sends a QX instruction to one of three invokers, chosen by the context's "op-type" compared
 * ignoring case. Export and export-list go to the transfer invoker with the environment root, and
 * store goes to the file depot invoker. Every other value, null included, goes to the general
 * invoker with a license requested.
 */
package zws.qx.service;

import zws.qx.Qx;
import zws.qx.QxContext;
import zws.qx.xml.QxXML;
import zws.repository.ilink3.Ilink3Constants;
import zws.repository.ilink3.Ilink3QxFileDepotXferInvoker;
import zws.repository.ilink3.Ilink3QxInvoker;
import zws.repository.ilink3.Ilink3QxXferInvoker;

public class Ilink3QxService implements Qx {

    public QxXML executeQx(QxContext ctx, QxXML instruction) {

        QxXML xml = emptyXML;

        try {

            String envRoot = lookupEnvRoot(ctx);

            String opType = ctx.get("op-type");

            if ("export".equalsIgnoreCase(opType) || "export-list".equalsIgnoreCase(opType)) {

                xml = Ilink3QxXferInvoker.executeQx(envRoot, opType, instruction);

            } else if ("store".equalsIgnoreCase(opType)) {

                xml = Ilink3QxFileDepotXferInvoker.executeQx(instruction);

            } else {

                boolean acquireLicense = true;

                xml = Ilink3QxInvoker.executeQx(envRoot, opType, instruction, acquireLicense);
            }

        } catch (Exception e) {

            // Any failure becomes an exception element that carries the escaped message inside
            // single quotes.
            xml = new QxXML("<exception message='" + QxXML.escape(e.getMessage()) + "'/>");
        }

        return xml;

    }

    private String lookupEnvRoot(QxContext ctx) {

        return ctx.get(Ilink3Constants.ENV_ROOT);

    }

    private static final QxXML emptyXML = new QxXML("<empty/>");
}
