/* Stand-in for GEF's Request (not the real product): a request of a type sent to an element's provider. */
package org.eclipse.gef;

/** A request of a given type. */
public class Request {

    private final Object m_type;

    /**
     * @param type the request type, e.g. "edit"
     */
    public Request(final Object type) {
        m_type = type;
    }

    /**
     * @return the request type
     */
    public Object getType() {
        return m_type;
    }
}
