/* Stand-in for the workflow platform's NodeID (not the real product). */
package org.knime.core.node.workflow;

/** Identifies a node by its index in the workflow. */
public final class NodeID {

    private final int m_index;

    /** @param index the node's index */
    public NodeID(final int index) {
        m_index = index;
    }

    /** @return the node's index */
    public int getIndex() {
        return m_index;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof NodeID && ((NodeID)o).m_index == m_index;
    }

    @Override
    public int hashCode() {
        return m_index;
    }

    @Override
    public String toString() {
        return "#" + m_index;
    }
}
