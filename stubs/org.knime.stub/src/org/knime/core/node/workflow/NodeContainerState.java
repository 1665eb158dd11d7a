/* Stand-in for the workflow platform's NodeContainerState (not the real product). */
package org.knime.core.node.workflow;

/** Execution state of a node. */
public enum NodeContainerState {
    /** Not executed. */
    IDLE,
    /** Executed. */
    EXECUTED;

    /** @return true when executed */
    public boolean isExecuted() {
        return this == EXECUTED;
    }
}
