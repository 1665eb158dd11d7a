/* Stand-in for the workflow platform's PortObject (not the real product). */
package org.knime.core.node.port;

/** Data a node holds or passes on. */
public interface PortObject {
}
