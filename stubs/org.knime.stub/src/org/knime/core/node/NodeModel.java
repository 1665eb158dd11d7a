/* Stand-in for the workflow platform's NodeModel (not the real product). */
package org.knime.core.node;

import org.knime.core.node.port.PortObject;

/** Base of node models; subclasses need a public no-argument constructor (the stand-in loads them by name). */
public abstract class NodeModel {

    /**
     * Runs the node.
     *
     * @param inData the input tables
     * @throws Exception if the node fails
     */
    public abstract void execute(BufferedDataTable[] inData) throws Exception;

    /** @return what the node holds after it has run */
    public abstract PortObject[] getInternalPortObjects();
}
