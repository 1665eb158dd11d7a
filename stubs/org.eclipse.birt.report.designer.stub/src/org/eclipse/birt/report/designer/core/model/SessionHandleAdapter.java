/* Stand-in for the BIRT report designer's SessionHandleAdapter (not the real product): the design session and the current report. */
package org.eclipse.birt.report.designer.core.model;

import com.ibm.icu.util.ULocale;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.SessionHandle;

/** Holds the one design session of the program and the report module last set as current. */
public final class SessionHandleAdapter {

    private static final SessionHandleAdapter INSTANCE = new SessionHandleAdapter();

    private SessionHandle m_session;

    private ModuleHandle m_module;

    private SessionHandleAdapter() {
    }

    /**
     * @return the single instance
     */
    public static SessionHandleAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * @return the design session, created on first use
     */
    public synchronized SessionHandle getSessionHandle() {
        if (m_session == null) {
            m_session = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.getDefault());
        }
        return m_session;
    }

    /**
     * @param module the current report module, or null for none
     */
    public void setModule(final ModuleHandle module) {
        m_module = module;
    }

    /**
     * @return the current report module, or null
     */
    public ModuleHandle getModule() {
        return m_module;
    }
}
