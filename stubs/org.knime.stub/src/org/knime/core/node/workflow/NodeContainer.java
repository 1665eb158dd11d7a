/* Stand-in for the workflow platform's NodeContainer (not the real product). */
package org.knime.core.node.workflow;

/** A node or a workflow. */
public abstract class NodeContainer {

    private final NodeID m_id;

    private final String m_customName;

    /**
     * @param id the id
     * @param customName the name the user gave, or null
     */
    NodeContainer(final NodeID id, final String customName) {
        m_id = id;
        m_customName = customName;
    }

    /** @return the id */
    public NodeID getID() {
        return m_id;
    }

    /** @return the name the user gave, or null */
    public String getCustomName() {
        return m_customName;
    }

    /** @return the execution state */
    public abstract NodeContainerState getNodeContainerState();

    /** @return a label for messages */
    public abstract String getDisplayLabel();
}
