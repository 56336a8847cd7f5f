package zws.qx;

import zws.qx.xml.QxXML;

/**
 * A handler that answers an XML instruction, given a context of named values.
 */
public interface Qx {

    /**
     * The context carries values such as op-type and env-root beside the XML.
     */
    QxXML executeQx(QxContext ctx, QxXML instruction);
}
