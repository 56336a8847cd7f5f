package zws.qx.program;

import org.w3c.dom.Element;

/**
 * One element of an instruction, read by its attributes.
 */
public class QxInstruction {

    public QxInstruction(Element element) {

        this.element = element;
    }

    public String get(String name) {

        // An absent attribute gives null here, not the empty string that DOM returns.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private Element element;
}
