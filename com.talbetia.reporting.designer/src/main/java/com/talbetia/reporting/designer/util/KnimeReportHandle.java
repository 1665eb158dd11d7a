package com.talbetia.reporting.designer.util;

import com.ibm.icu.util.ULocale;
import com.talbetia.oda.driver.Connection;
import com.talbetia.oda.driver.ConnectionDelegate;
import com.talbetia.oda.driver.ResultSetMetaData;
import com.talbetia.oda.ui.util.KnimeDataSourceUtil;
import com.talbetia.reporting.designer.ReportDesignerPlugin;
import com.talbetia.reporting.designer.dialogs.ChangesConfirmationDialog;
import com.talbetia.reporting.designer.dialogs.ConfirmSaveDialog;
import com.talbetia.reporting.designer.preferences.ReportingPreferencesInitializer;
import com.talbetia.reporting.designer.util.changes.AbstractReportParameterChange;
import com.talbetia.reporting.designer.util.changes.CreateNewDataSetChange;
import com.talbetia.reporting.designer.util.changes.CreateReportParameterChange;
import com.talbetia.reporting.designer.util.changes.DeleteDataSetChange;
import com.talbetia.reporting.designer.util.changes.DeleteReportParameterChange;
import com.talbetia.reporting.designer.util.changes.DummyReportParameter;
import com.talbetia.reporting.designer.util.changes.IChange;
import com.talbetia.reporting.designer.util.changes.UpdateDataSetChange;
import com.talbetia.reporting.designer.util.changes.UpdateDataSetNameChange;
import com.talbetia.reporting.designer.util.changes.UpdateReportParameterChange;
import com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.birt.report.designer.core.model.SessionHandleAdapter;
import org.eclipse.birt.report.designer.data.ui.util.Utility;
import org.eclipse.birt.report.designer.internal.ui.editors.FileReportProvider;
import org.eclipse.birt.report.designer.internal.ui.ide.adapters.PathEditorInputFactory;
import org.eclipse.birt.report.designer.internal.ui.util.UIUtil;
import org.eclipse.birt.report.designer.ui.editors.IPathEditorInputFactory;
import org.eclipse.birt.report.designer.ui.editors.MultiPageReportEditor;
import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSetParameterHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.elements.structures.ConfigVariable;
import org.eclipse.birt.report.model.api.elements.structures.ResultSetColumn;
import org.eclipse.birt.report.model.metadata.NamePropertyType;
import org.eclipse.core.internal.filesystem.local.LocalFileSystem;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.IDE;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.workflow.FlowVariable;
import org.knime.core.node.workflow.NativeNodeContainer;
import org.knime.core.node.workflow.NodeContainer;
import org.knime.core.node.workflow.NodeID;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.core.util.pathresolve.ResolverUtil;
import org.knime.workbench.editor2.WorkflowEditor;
import org.knime.workbench.explorer.filesystem.TmpLocalExplorerFile;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;

/**
 * Collects changes made to a model in KNIME and synchronizes with the {@link ModuleHandle} of the BIRT designer.
 *
 *
 */
public class KnimeReportHandle {

    /** Possible options in the confirmation dialogs of Report Designer */
    public static enum ThreeStateResult {
        /** Yes option */
        Yes,
        /** No option */
        No,
        /** Cancel option */
        Cancel
    }


    private static final NodeLogger LOGGER = NodeLogger.getLogger(KnimeReportHandle.class);


    /** Report name used, in case there is none yet. */
    private static final String DEFAULT_REPORT_NAME = "default_report";

    /**
     * The class is a singleton, so all state below is shared by every caller of getInstance().
     */
    private KnimeReportHandle() {
        //
    }

    /** the singleton instance. can be accessed by getInstance() */
    private final static KnimeReportHandle instance = new KnimeReportHandle();

    /**
     * Singleton instance of this class.
     *
     * @return the instance.
     */
    public static KnimeReportHandle getInstance() {
        return instance;
    }

    /**
     * Determines if only changes that are likely to break the report should be shown to the end-user. This flag is set
     * by the user through the change confirmation dialog.
     */
    private static boolean reportOnlyCritical = ReportDesignerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(
            ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL);



    /** URI to workflow dir. */
    private URI m_workflowUri;


    /**
     * @return the workflowUri
     */
    public URI getWorkflowUri() {
        return m_workflowUri;
    }

    /** Underlying workflow. */
    private WorkflowManager m_workflowManager;

    /** Current report of the active BIRT editor. */
    private ModuleHandle m_reportHandle;

    /** The report file of the workflow. */
    private File m_reportFileHandle;

    /** Collection of changes that are not applied yet. */
    private final Collection<IChange> m_changes = new ArrayList<>();

    /** Cache of the current editor input. Helps to identify the currently active report. */
    private IURIEditorInput m_input;


    /**
     * The listeners are notified in the order they were added; adding the same listener twice has
     * no effect.
     */
    private final Set<IKnimeReportHandleListener> m_listeners = new LinkedHashSet<>();

    /**
     * Add a new listener.
     *
     * @param listener new listener.
     * @return true if list changed as a result of this call.
     */
    public boolean addReportChangeListener(final IKnimeReportHandleListener listener) {
        return m_listeners.add(listener);
    }

    /**
     * Remove listener.
     *
     * @param listener to remove.
     * @return true if list changed as a result of this call.
     */
    public boolean removeReportChangeListener(final IKnimeReportHandleListener listener) {
        return m_listeners.remove(listener);
    }

    private void notifyListeners() {
        for (IKnimeReportHandleListener l : m_listeners) {
            l.reportHasChanged();
        }
    }

    /**
     * @return the reportHandle
     */
    public ModuleHandle getReportHandle() {
        return m_reportHandle;
    }


    /**
     * The name of the currently used workflow. This is the name of the folder this workflow is in.
     *
     * @return workflow name
     */
    public String getWorkflowName() {
        // Path drops a trailing separator, so file:/ws/MyFlow/ gives "MyFlow".
        return new Path(m_workflowUri.getPath()).lastSegment();
    }


    /**
     * Configures the handle to only report changes that are likely to break the report.
     *
     * @param criticalOnly true to report only critical changes
     */
    public static void setReportOnlyCritical(final boolean criticalOnly) {
        reportOnlyCritical = criticalOnly;
    }

    /**
     * Initialize this handle for the current default report and the given workflow directory.
     *
     * @param workflowURI absolute path for the workflow dir.
     * @throws Exception if report or workflow loading cannot be performed.
     * @return true if the workflow contains toReport nodes, false otherwise
     */
    public boolean initializeFrom(final URI workflowURI) throws Exception {
        // A workflow that is already open is reused; it is loaded from disk only when it is not
        // registered.
        m_workflowManager = (WorkflowManager)ProjectWorkflowMap.getWorkflow(workflowURI);
        if (m_workflowManager == null) {
            m_workflowManager = ConnectionDelegate.loadWorkflow(workflowURI);
        }

        //only support workflows with data to report nodes.
        if (getReportingNodes(false).isEmpty()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "No \"Data to Report\"!",
                    "No \"Data to Report\" found in workflow!" + " These nodes provide the data for the report"
                            + " template. Add a \"Data to Report\" node in"
                            + " order to use data from the workflow within the report template!");
            return false;
        }

        m_reportFileHandle = findExistingReport(workflowURI);
        if (m_reportFileHandle == null) {
            m_reportFileHandle = createReport(workflowURI);
        }

        //check if a report is already open and if this is the same report
        ModuleHandle utilityReport = m_reportHandle;
        // An already loaded report is reused only if it is the same file as the report for this
        // workflow. Otherwise the model is loaded from the editor input below.
        if (utilityReport == null) {
            utilityReport = Utility.getReportModuleHandle();
        }
        if (utilityReport != null) {
            File reportFile = new File(utilityReport.getFileName());
            if (reportFile.equals(m_reportFileHandle)) {
                setReportHandle(utilityReport);
            } else {
                //ensure that the report is loaded later in a correct way
                m_reportHandle = null;
            }
        }

        //load report model if the current active report is not the current reportFileHandle
        if (utilityReport == null || m_reportHandle == null) {
            //use fileReportProvider so that we might get a pooled report model
            FileReportProvider provider = new FileReportProvider();
            setReportHandle(provider.getReportModuleHandle(getEditorInput()));
        }

        // Registration happens only after a report model has been set, so a workflow without "Data
        // to Report" nodes is never registered.
        ProjectWorkflowMap.registerClientTo(workflowURI, this);
        Connection.setCurrentWorkflow(workflowURI);
        return true;
    }


    /**
     * Further initializes this handle to work with the given report.
     *
     * @param currentReportHandle the active report to store report changes in.
     * @throws Exception on error.
     */
    private void setReportHandle(final ModuleHandle currentReportHandle) throws Exception {
        // Ensure, that the current report and active workflow match
        if (currentReportHandle == null) {
            return;
        }
        File reportFile = new File(currentReportHandle.getFileName());
        //use local file so that the correct workflow is produced
        URI wfURI = reportFile.getParentFile().toURI();
        WorkflowManager manager = (WorkflowManager)ProjectWorkflowMap.getWorkflow(wfURI);
        if (manager == null) {
            manager = ConnectionDelegate.loadWorkflow(wfURI);
        }
        if (manager == null) {
            // Throws when no workflow can be found for the report's directory.
            throw new IllegalArgumentException("No workflow found for " + reportFile.getName());
        }
        m_workflowManager = manager;

        this.m_workflowUri = wfURI;

        m_reportHandle = currentReportHandle;
        Connection.setCurrentWorkflow(m_workflowUri);

        //Set the report handle in the SessionHandleAdapter so when we edit the report we get the current
        SessionHandleAdapter.getInstance().setModule(m_reportHandle);
    }

    /**
     * Loads default editor input for the currently used report in this handle.
     *
     * @return editor input for the current report.
     */
    public IEditorInput getEditorInput() {
        // Requires initializeFrom to have set the report file first.
        return getEditorInput(new Path(m_reportFileHandle.getAbsolutePath()));
    }

    /**
     * Loads default editor input for the given report path.
     *
     * @param file file used for this editor
     * @return editor input for the given file.
     */
    public static IEditorInput getEditorInput(final IPath file) {
        // get already initialized factory
        IPathEditorInputFactory ipeif =
            (IPathEditorInputFactory)new PathEditorInputFactory().getAdapter(null, IPathEditorInputFactory.class);
        // create input from path
        return ipeif.create(file);
    }

    /**
     * Find the report file for the given workflow dir
     *
     * @param workflowDir the workflow dir to find the report file for
     * @return the reportfile if one exists, null otherwise
     * @throws IOException if the workflow dir cannot be resolved to a local file
     */
    private File findExistingReport(final URI workflowDir) throws IOException {

        File wfDir = ResolverUtil.resolveURItoLocalFile(workflowDir);
        File[] files = wfDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            // the workflow directory cannot be listed
            LOGGER.error("Workflow directory " + workflowDir + " is not accessible");
            return null; // null signals to create a new report
        }

        for (File f : files) {
            // The first file ending in .rptdesign, compared case-insensitively, is used. Which one
            // comes first depends on the order returned by listFiles, which is not specified.
            if (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(".rptdesign".toLowerCase())) {
                return f;
            }
        }

        return null;
    }

    /**
     * Creates a new report in the given workflow dir and returns access to it. if a default tempalte exists, the report
     * is created based on this template.
     *
     * @param workflowDir the workflowDir to create the file in
     * @return an open reference to the newly created report file.
     * @throws Exception on error.
     */
    private File createReport(final URI workflowDir) throws Exception {
        String reportFileName = DEFAULT_REPORT_NAME + ".rptdesign";
        File wfDir = ResolverUtil.resolveURItoLocalFile(workflowDir);
        File reportFile = new File(wfDir, reportFileName);
        // create report
        ReportDesignHandle handle = null;
        File template = KnimeReportUtil.getReportTemplate();

        if (template != null && template.getAbsolutePath() != null) {
            handle = SessionHandleAdapter.getInstance().getSessionHandle()
                    .createDesignFromTemplate(template.getAbsolutePath());
        } else {
            handle = SessionHandleAdapter.getInstance().getSessionHandle().createDesign(reportFileName);
        }
        handle.setCreatedBy("KNIME Report Designer");
        ElementFactory factory = handle.getElementFactory();
        // create the Data Source and add it to the Report Design's Data Sources list
        OdaDataSourceHandle dataSourceHandle =
                factory.newOdaDataSource(new Path(workflowDir.getPath()).lastSegment(),
                        KnimeDataSourceUtil.DATA_SOURCE_ID);
        SlotHandle slotHandle = handle.getDataSources();
        slotHandle.add(dataSourceHandle);

        // The design is saved and closed here; the returned file is loaded again later through an
        // editor input.
        handle.saveAs(reportFile.getAbsolutePath());
        handle.close();

        IContainer[] containers =
            ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(workflowDir);
        // Only the first workspace container mapped to the workflow directory is refreshed, one
        // level deep, so that the new report file appears in the workspace.
        if (containers.length > 0) {
            containers[0].refreshLocal(IContainer.DEPTH_ONE, new NullProgressMonitor());
        }
        return reportFile;
    }

    /**
     * Takes collected changes and applies them to the report file.
     *
     * @throws Exception on error.
     */
    private void update() throws Exception {


        // Every change counts as applied, even when its status is not OK. The error is shown once
        // and the change is removed, not retried. The report is saved only after all changes have
        // run.
        Collection<IChange> appliedChanges = new ArrayList<>();
        for (IChange change : m_changes) {
            LOGGER.debug("applying " + change.getDescription() + " to " + m_reportHandle + " -> "
                    + m_reportHandle.getFileName());
            IStatus status = change.apply(m_reportHandle);

            appliedChanges.add(change);
            if (!status.isOK()) {
                MessageDialog.openError(null, "Error while processing updates", status.getMessage());
            }
        }

        m_changes.removeAll(appliedChanges);
        //save
        m_reportHandle.save();
        // if a report editor is open, save it
        FormEditor reportEditor = UIUtil.getActiveReportEditor();
        if (reportEditor != null) {
            reportEditor.doSave(new NullProgressMonitor());
        }

        // Listeners are notified only after the model and the open editor have been saved.
        notifyListeners();
    }


    /**
     * If any changes were detected, a change confirmation dialog is opened, and all user decisions are processed. If
     * the user wants to cancel the change, no changes are applied.
     */
    private void openChangeConfirmationDialog() {
        try {
            if (hasChanges()) {

                Collection<IChange> allChanges = getChanges();
                List<IChange> criticalChanges = new ArrayList<>();

                // When only critical changes are shown and none exist, no dialog opens, but all
                // changes, including the non-critical ones, are still applied.
                if (reportOnlyCritical) {
                    for (IChange change : allChanges) {
                        if (change.isCritical()) {
                            criticalChanges.add(change);
                        }
                    }
                } else {
                    criticalChanges.addAll(allChanges);
                }

                boolean confirmed = true;
                if (!criticalChanges.isEmpty()) {
                    ChangesConfirmationDialog dialog = new ChangesConfirmationDialog(
                        Display.getDefault().getActiveShell(), criticalChanges);
                    int returnCode = dialog.open();
                    // The toggle state is saved as the preference value, but the static flag above
                    // is not updated here.
                    ReportDesignerPlugin.getDefault().getPreferenceStore()
                    .setValue(ReportingPreferencesInitializer.PREF_CONFIRM_CRITICAL, dialog.getToggleState());
                    // Cancel switches back to the workflow, Skip does not apply the changes
                    if (returnCode == IDialogConstants.CANCEL_ID) {
                        backToWorkflow();
                        return;
                    } else if (returnCode == ChangesConfirmationDialog.SKIP_ID) {
                        confirmed = false;
                    }
                }
                //apply the changes unless the user declined them
                if (confirmed) {
                    update();
                }
            }
        } catch (Exception e) {
            ErrorDialog.openError(Display.getDefault().getActiveShell(), "Input error", null, new Status(IStatus.ERROR,
                    ReportDesignerPlugin.PLUGIN_ID, "Error while synchronizing "
                            + m_reportFileHandle.getName(), e));
            LOGGER.error("Error while synchronizing report " + m_reportFileHandle.getName(), e);
        }
    }

    /**
     * Ensures that the WorkflowManager or Editor for the current active Report handle is shown..
     *
     */
    private void backToWorkflow() {
        if (m_workflowUri != null) {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            NodeContainer workflow = ProjectWorkflowMap.getWorkflow(m_workflowUri);
            if (workflow != null) {
                for (IEditorReference editorRef : page.getEditorReferences()) {
                    // getEditor(true) restores editors that are not yet loaded, so every open
                    // workflow editor is checked.
                    IEditorPart editor = editorRef.getEditor(true);
                    if (editor instanceof WorkflowEditor) {
                        WorkflowEditor wEditor = (WorkflowEditor)editor;
                        if (wEditor.getWorkflowManager().equals(workflow)) {
                            page.activate(wEditor);
                            return;
                        }
                    }
                }
            }

            // When no open editor shows the workflow, its workflow.knime file is opened in a new
            // editor.
            File workflowFile = new File(new File(m_workflowUri), "workflow.knime");
            TmpLocalExplorerFile lf = new TmpLocalExplorerFile(workflowFile);

            IEditorPart editor = null;
            try {
                editor = IDE.openEditorOnFileStore(page, lf);
            } catch (PartInitException e) {
                LOGGER.debug("No editor found for workflow " + m_workflowUri + ". Unable to switch back to workflow.");
            }
            if (editor != null) {
                page.activate(editor);
            }
        }
    }

    /**
     * Re-initializes this handle if the active editor is a report editor showing a different report than before, and
     * synchronizes the report with its workflow.
     */
    public void handleEditorSwitch() {

        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (!(editor instanceof ReportEditorProxy)) {
            return;
        }

        LOGGER.debug("handle editor switch. Stored input: " + m_input + " editor input: " + editor.getEditorInput());

        // Reinitializes only when the editor input differs from the stored one. Switching back to
        // the same report does nothing.
        if (!editor.getEditorInput().equals(m_input)) {
            // This expects every report editor input to be an IURIEditorInput.
            m_input = (IURIEditorInput)editor.getEditorInput();
        } else {
            return;
        }

        File reportFile = new File(m_input.getURI());
        File workflowDir = reportFile.getParentFile();
        try {
            if (!initializeFrom(workflowDir.toURI())) {
                return;
            }
            assert m_workflowUri != null;
        } catch (Exception e) {
            LOGGER.error("Error while handling editor switch!", e);
            // Initialization errors are logged and then rethrown unchecked to the caller of the
            // editor switch.
            throw new RuntimeException(e);
        }
        //set the name of the editor part to workflow name
        KnimeReportUtil.setPartName((ReportEditorProxy)editor, getWorkflowName());
        synchronize();
    }

    /**
     * Opens a change detection dialog and handles user interaction if changes were detected.
     *
     */
    public void synchronize() {
        // synchronize only with open report editor
        if (UIUtil.getActiveReportEditor() != null) {
            // The model of the active editor replaces the stored report handle, so changes go into
            // the model the user is editing.
            MultiPageReportEditor editor = (MultiPageReportEditor)UIUtil.getActiveReportEditor();
            m_reportHandle = editor.getModel();
            //Set the report handle in the SessionHandleAdapter so when we edit the report we get the current
            SessionHandleAdapter.getInstance().setModule(m_reportHandle);

            int returnCode = KnimeReportUtil.ensureWorkflowEditorSaved(m_workflowUri);
            // Cancel aborts before any changes are collected or written.
            if (returnCode == ConfirmSaveDialog.CUSTOM_CANCEL_ID) {
                //back to workflow cancels the synchronize operation, activates the workflow editor and returns
                backToWorkflow();
                return;
            }
            // Parameter positions are fixed before changes are collected, so the comparison and
            // the changes work on the renumbered model.
            updateParameterIndices();
            collectChanges();
            openChangeConfirmationDialog();
            notifyListeners();
            // write config file
            try {
                // A failure while writing the config file is only logged and does not undo the
                // applied changes.
                writeReportConfigFile();
            } catch (Exception se) {
                LOGGER.error("Error while trying to write the config file for " + getWorkflowName(), se);
            }
        }

    }

    /**
     * Needed to update old report intances, which did not set the parameter position property in the report model.
     *
     */
    @SuppressWarnings("unchecked")
    private void updateParameterIndices() {

        List<OdaDataSetHandle> dataSets = m_reportHandle.getAllDataSets();
        if (dataSets.isEmpty()) {
            return;
        }
        PropertyHandle paramProp = dataSets.get(0).getPropertyHandle(OdaDataSetHandle.PARAMETERS_PROP);
        // The value is null when the first data set has no parameters, and then nothing is
        // renumbered.
        Object paramValue = paramProp.get(0);
        if (paramValue == null) {
            return;
        }

        // Only the first parameter of the first data set decides whether renumbering is needed. A
        // position of 0 or less renumbers every KNIME data set's parameters 1..n in order; for
        // example, three parameters get 1, 2 and 3.
        if (((OdaDataSetParameterHandle)paramValue).getPosition() <= 0) {
            LOGGER.debug("Updating parameter indices of pre 2.6 BIRT version");
            for (Object o : m_reportHandle.getAllDataSets()) {
                if (KnimeDataSourceUtil.isKnimeDataSet(o)) {
                    OdaDataSetHandle datasetHandle = (OdaDataSetHandle)o;
                    PropertyHandle odaDataSetParameterProp =
                        datasetHandle.getPropertyHandle(OdaDataSetHandle.PARAMETERS_PROP);
                    int pos = 1; // NOTE: The position is one-based
                    for (Iterator<OdaDataSetParameterHandle> iter = odaDataSetParameterProp.iterator(); iter.hasNext();) {
                        OdaDataSetParameterHandle odaDataSetParameterHandle = iter.next();
                        odaDataSetParameterHandle.setPosition(pos++);
                    }

                }
            }
        }
    }

    /**
     * Will create the renderOption file for the report. The file's content and location is required to be in a certain
     * format.
     */
    private void writeReportConfigFile() throws Exception {
        // A separate, unsaved design serves only as a container for the config variables; the
        // report itself is not modified.
        SessionHandle sessionHandle = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.US);
        ReportDesignHandle handle = sessionHandle.createDesign();
        String configFileName = m_reportHandle.getFileName();
        // The config file sits next to the report and shares its name, e.g.
        // default_report.rptdesign becomes default_report.rptconfig. replace() changes every
        // occurrence of ".rptdesign" in the path.
        configFileName = configFileName.replace(".rptdesign", ".rptconfig");
        File configFile = new File(configFileName);

        // Any previous config file is removed first, so the saved file reflects only the current
        // parameters.
        if (configFile.exists()) {
            configFile.delete();
        }

        Iterator itr = m_reportHandle.getParameters().iterator();
        // create an arbitrary index
        int i = 0;
        // visibility specification
        while (itr.hasNext()) {
            ConfigVariable configVar = new ConfigVariable();
            ScalarParameterHandle parameter = (ScalarParameterHandle)itr.next();
            configVar.setName(
                    "__isdisplay__" + parameter.getName() + "_" + parameter.getID() + "_" + (i++));
            configVar.setValue(parameter.getDefaultValue());
            handle.addConfigVariable(configVar);
        }
        itr = m_reportHandle.getParameters().iterator();

        // default values, and parameter types
        while (itr.hasNext()) {
            ScalarParameterHandle parameter = (ScalarParameterHandle)itr.next();
            ConfigVariable configVar = new ConfigVariable();
            configVar.setName(parameter.getName() + "_" + parameter.getID() + "_" + (i++));
            configVar.setValue(parameter.getDefaultValue());
            handle.addConfigVariable(configVar);

            ConfigVariable typeVar = new ConfigVariable();
            typeVar.setName(parameter.getName() + "_" + parameter.getID() + "_type_");
            typeVar.setValue(parameter.getDataType());
            handle.addConfigVariable(typeVar);
        }

        handle.saveAs(configFileName);
    }


    /**
     * Resets the state of this handle and notifies the listeners.
     *
     */
    private void close() {

        m_workflowManager = null;
        m_reportFileHandle = null;
        m_workflowUri = null;
        m_reportHandle = null;
        m_input = null;
        notifyListeners();
        LOGGER.debug("Closed Report Handle");
    }


    /**
     * Closes the report editor for the given editor input
     *
     * @param input editor input to close the reportHandle for.
     */
    public void handleCloseReportEditor(final IURIEditorInput input) {
        // The parent of the report file is taken as the workflow directory.
        URI wfDir = LocalFileSystem.getInstance().getStore(input.getURI()).getParent().toURI();
        ProjectWorkflowMap.unregisterClientFrom(wfDir, this);
        ProjectWorkflowMap.remove(wfDir);
        Connection.removeFromCache(wfDir);
        // Reset the report model set in the SessionHandleAdapter otherwise we try to use this report with a not
        // loaded workflow.
        if ((m_input != null) && m_input.equals(input)) {
            close();
        }
    }

    /**
     * Checks if the given workflow contains unexecuted toReport nodes and asks to execute these.
     *
     * @param offerCancelOption if true the confirmation dialog will offer an additional Cancel option
     * @return The ThreeStateResult giving the user answer
     */
    public ThreeStateResult confirmNotExecutedNodes(final boolean offerCancelOption) {
        Collection<NodeContainer> reportingNodes = getReportingNodes(false);
        List<NodeID> notExecutedReportingNodes = reportingNodes.stream()
            .filter(n -> !n.getNodeContainerState().isExecuted())
            .map(n -> n.getID())
            .collect(Collectors.toList());

        // No is also returned when there is nothing to execute, so callers cannot tell that case
        // apart from a user's No.
        if (notExecutedReportingNodes.isEmpty()) {
            return ThreeStateResult.No;
        }

        String messageTitle = "Unexecuted \"Data to Report\" nodes";
        String message = "There are unexecuted \"Data to Report\" nodes in the workflow.\n"
                + "\nExecute \"Data to Report\" nodes to make the data available in the report?";

        List<String> options =
                new ArrayList<>(Arrays.asList(IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL));
        if (offerCancelOption) {
            options.add(IDialogConstants.CANCEL_LABEL);
        }
        MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), messageTitle, null, // windows' title image
                message, MessageDialog.NONE, options.toArray(new String[options.size()]), 0);
        int selected = dialog.open();

        ThreeStateResult result;
        // Index 0 is Yes and 1 is No. Any other value, including the one returned when the dialog
        // is closed without a button, becomes Cancel, even if no Cancel button was offered.
        switch (selected) {
            case 0:
                result = ThreeStateResult.Yes;
                break;
            case 1:
                result = ThreeStateResult.No;
                break;
            default:
                result = ThreeStateResult.Cancel;
        }

        if (ThreeStateResult.Yes == result) {
            NodeID[] nodeIds = new NodeID[notExecutedReportingNodes.size()];
            nodeIds = notExecutedReportingNodes.toArray(nodeIds);
            // Only the unexecuted "Data to Report" nodes and their predecessors are executed.
            m_workflowManager.executeUpToHere(nodeIds);
        }
        return result;
    }


    /**
     * Compares the current model and the report and fills the change collection.
     *
     */
    @SuppressWarnings("unchecked")
    private void collectChanges() {
        // The changes are rebuilt from scratch on every call, so stale changes never carry over.
        m_changes.clear();
        if (m_workflowManager == null) {
            return;
        }
        List<FlowVariable> variables = m_workflowManager.getWorkflowVariables();
        // Only executed nodes are collected here. A data set whose node exists but is not executed
        // therefore has no matching index, and findDataSetDeletions queues it for deletion.
        Collection<NodeContainer> nodes = getReportingNodes(true);

        List dataSources = m_reportHandle.getAllDataSources();
        // This expects exactly one data source in the report. Each additional KNIME data source
        // would run the whole search again and add its changes a second time.
        assert dataSources.size() == 1;
        for (Object o : m_reportHandle.getAllDataSources()) {
            if (KnimeDataSourceUtil.isKnimeDataSource(o)) {
                // provide a Report Designer handle to the data source
                DataSourceHandle dataSrc = (DataSourceHandle)o;
                // Changes are added in this order: parameters, data set updates, creations,
                // deletions. update() applies them in that same order.
                m_changes.addAll(findReportParameterChanges(variables));

                m_changes.addAll(findDataSetUpdates(nodes));

                m_changes.addAll(findDataSetCreations(nodes, dataSrc.getName()));

                m_changes.addAll(findDataSetDeletions(nodes));
            }
        }
    }

    /**
     * @return true if changes are available
     */
    public boolean hasChanges() {
        if (m_changes.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return an unmodifiable collection of changes
     */
    public Collection<IChange> getChanges() {
        return Collections.unmodifiableCollection(m_changes);
    }

    /**
     * @param executedOnly load only nodes that are in the EXECUTED state
     * @return returns a collection of all considered Data-to-Report nodes in the current workflow - possibly limited
     *         only to executed once (executedOnly).
     */
    private Collection<NodeContainer> getReportingNodes(final boolean executedOnly) {
        // find all report-relevant nodes
        List<NodeContainer> reportingNodes = new ArrayList<>();
        Set<NodeID> nodeIds = m_workflowManager.findNodes(ReportingDataSetNodeModel.class, false).keySet();
        for (NodeID id : nodeIds) {
            NodeContainer node = m_workflowManager.getNodeContainer(id);
            // Equivalent to: every node when executedOnly is false, only executed nodes otherwise.
            if ((executedOnly && node.getNodeContainerState().isExecuted()) || !executedOnly) {
                reportingNodes.add(node);
            }
        }
        return reportingNodes;
    }


    private Collection<CreateNewDataSetChange> findDataSetCreations(final Collection<NodeContainer> toReportNodes,
            final String dataSourceName) {
        Collection<CreateNewDataSetChange> newDataSets = new ArrayList<>();

        for (NodeContainer node : toReportNodes) {
            boolean exists = (existsAsDataSet(node) != null);

            if (!exists) {
                newDataSets.add(new CreateNewDataSetChange(node, dataSourceName));
            }
        }
        return newDataSets;
    }

    private OdaDataSetHandle existsAsDataSet(final NodeContainer node) {
        for (Object o : m_reportHandle.getAllDataSets()) {
            if (KnimeDataSourceUtil.isKnimeDataSet(o)) {
                OdaDataSetHandle dataSet = (OdaDataSetHandle)o;
                String query = dataSet.getQueryText();
                // The query text of a KNIME data set holds the node index as a decimal number.
                // Text that is not a number makes parseInt throw NumberFormatException.
                int existingNodeIdx = Integer.parseInt(query);

                // Matching uses only the node index within the workflow, not the full NodeID.
                if (node.getID().getIndex() == existingNodeIdx) {
                    return dataSet;
                }
            }
        }
        return null;
    }


    /**
     * @return returns a collection of all needed updates of existing data sets.
     */
    private Collection<IChange> findDataSetUpdates(final Collection<NodeContainer> toReportNodes) {
        Collection<IChange> changes = new ArrayList<>();

        for (NodeContainer node : toReportNodes) {

            OdaDataSetHandle dataSetHandle = existsAsDataSet(node);

            if (dataSetHandle == null) {
                continue;
            }

            String nameForNode = getDataSetNameFor(node);
            String dataSetName = dataSetHandle.getDisplayName();

            //Check if the data set name has changed. changing the name requires
            //also to change all elements that are mapped to the data set (groups etc.)
            if (!nameForNode.equals(dataSetName)) {
                // A rename is queued before the structure check, so one node can yield both a name
                // change and a data set update.
                changes.add(new UpdateDataSetNameChange(dataSetName, nameForNode));
            }

            //make sure the toReport node holds its data table
            PortObject[] bdts = ((NativeNodeContainer)node).getInternalHeldPortObjects();
            // A node that holds no single table gets no structure check; the remaining nodes are
            // still checked.
            if ((bdts == null) || (bdts.length != 1) || (bdts[0] == null)) {
                LOGGER.error("No data in Data to Report node: " + node.getDisplayLabel());
                continue;
            }

            if (hasDataSetStructureChanged((BufferedDataTable)bdts[0], dataSetHandle)) {
                changes.add(new UpdateDataSetChange(dataSetHandle));
            }
        }
        return changes;
    }

    /**
     *
     * @param table the BufferedDataTable to compare to the result set definition of the dataSetHandle
     * @param dataSetHandle the OdaDataSetHandle to compare to BufferedDataTable
     * @return true if the structure of the dataSetHandle and the table are different
     */
    @SuppressWarnings("unchecked")
    private boolean hasDataSetStructureChanged(final BufferedDataTable table, final DataSetHandle dataSetHandle) {
        DataTableSpec spec = table.getDataTableSpec();
        // The spec is read before the null checks on the data set handle.
        if ((spec == null) && (dataSetHandle == null)) {
            return false;
        }
        if ((spec == null) && (dataSetHandle != null)) {
            return true;
        }
        if ((spec != null) && (dataSetHandle == null)) {
            return true;
        }
        Object propVal = dataSetHandle.getProperty(OdaDataSetHandle.RESULT_SET_PROP);

        // A data set without a stored result set definition always needs an update.
        if (propVal == null) {
            return true;
        }

        Collection resultSet = (Collection)propVal;

        // The result set always holds one more column than the table, because index 0 is the "Row
        // ID" column. A table with 3 columns therefore needs 4 result set columns, and any other
        // count counts as a structure change.
        if (resultSet.size() != spec.getNumColumns() + 1) {
            return true;
        }
        ResultSetMetaData metaData = new ResultSetMetaData(table);

        int i = 0;
        for (Object colObj : resultSet) {
            ResultSetColumn col = (ResultSetColumn)colObj;

            if (i == 0) {
                assert "Row ID".equals(col.getColumnName());
            } else {
                // Result set column i corresponds to table column i - 1, since the row ID column
                // occupies index 0. For example, result set column 2 is compared with table column
                // 1.
                DataColumnSpec colSpec = spec.getColumnSpec(i - 1);
                if (!col.getColumnName().equals(colSpec.getName())) {
                    return true;
                }
                try {
                    int typeCode = metaData.getColumnType(col.getPosition());
                    int existingTypeCode = DataTypePropertyToOdaScalarType.getTypeCodeFor(col.getDataType());
                    // The native data type of the stored column is overwritten with the type code
                    // derived from its data type before the comparison. This happens even when the
                    // method then reports no change.
                    col.setNativeDataType(existingTypeCode);

                    if (typeCode != existingTypeCode) {
                        return true;
                    }
                } catch (Exception e) {
                    LOGGER.error("Error while looking for changes in " + col.getColumnName(), e);
                    // Any failure while reading a column type is treated as a structure change, so
                    // the data set is offered for update rather than silently kept.
                    return true;
                }
            }
            i++;
        }
        return false;
    }

    /**
     * Check if all needed data sets still exist in the workflow as toReport nodes. All removed toReport nodes will have
     * their data sets removed in the report. A change per data set is created that can be applied in the
     * {@link #update()} method
     *
     * @param nodes A collection of all toReport nodes in the workflow that are connected and executed (in this sequence
     *            of checks)
     * @return a delete change for each data set without a toReport node
     */
    @SuppressWarnings("unchecked")
    private Collection<DeleteDataSetChange> findDataSetDeletions(final Collection<NodeContainer> nodes) {
        SlotHandle dataSets = m_reportHandle.getDataSets();
        Set<Integer> ids = new HashSet<>();
        for (NodeContainer node : nodes) {
            ids.add(node.getID().getIndex());
        }

        Collection<OdaDataSetHandle> toBeRemoved = new ArrayList<>();
        for (Iterator itr = dataSets.iterator(); itr.hasNext();) {
            Object o = itr.next();
            if (KnimeDataSourceUtil.isKnimeDataSet(o)) {
                OdaDataSetHandle dataSetHandle = (OdaDataSetHandle)o;
                // Non-numeric query text throws NumberFormatException here as well.
                Integer dataSetId = Integer.parseInt(dataSetHandle.getQueryText());
                if (!ids.contains(dataSetId)) {
                    toBeRemoved.add(dataSetHandle);
                }
            }
        }

        Collection<DeleteDataSetChange> changes = new ArrayList<>();
        // The deletions are collected first and wrapped afterwards, so the slot is not changed
        // while it is being iterated.
        for (OdaDataSetHandle toBeDeleted : toBeRemoved) {
            changes.add(new DeleteDataSetChange(toBeDeleted));
        }
        return changes;
    }


    /**
     * Compare the flow variables with the report parameters. For each flow variable that is not a report parameter yet
     * create a CreateReportParameterChange. For each existing parameter whose name, data type or default value
     * differs from its flow variable create an UpdateReportParameterChange. For each report parameter without a flow
     * variable create a DeleteReportParameterChange.
     *
     * @param variables all available FlowVariables in the current workflow.
     * @return a list of create, update and delete changes for the report parameters.
     */
    @SuppressWarnings("unchecked")
    private Collection<IChange> findReportParameterChanges(final Collection<FlowVariable> variables) {
        Collection<IChange> changes = new ArrayList<>();

        // find all flow variables that are not yet parameters
        for (FlowVariable var : variables) {

            // The parameter is looked up by the flow variable's name.
            ScalarParameterHandle existingParamHandle =
                    (ScalarParameterHandle)m_reportHandle.findParameter(var.getName());
            if (existingParamHandle == null) {
                changes.add(new CreateReportParameterChange(var));
            } else {
                try {
                    // A parameter built from the flow variable supplies the data type and default
                    // value to compare against the existing parameter.
                    DummyReportParameter paramHandleClone =
                            AbstractReportParameterChange.createReportParameterFrom(var);
                    boolean hasChanged = false;

                    // check if the parameter name has changed
                    hasChanged |= !var.getName().equals(existingParamHandle.getName());

                    // get data type
                    hasChanged |= !paramHandleClone.getDataType().equals(existingParamHandle.getDataType());

                    // check if the parameter value has changed
                    hasChanged |= !paramHandleClone.getDefaultValue().equals(existingParamHandle.getDefaultValue());

                    if (hasChanged) {
                        changes.add(new UpdateReportParameterChange(existingParamHandle, var));
                    }
                } catch (Exception e) {
                    // A failed comparison is only logged, and this variable then yields no change.
                    LOGGER.error("Error while checking for report parameter changes!", e);
                }
            }
        }

        // find all report parameters that have no flow var
        List reportParameters = m_reportHandle.getAllParameters();
        for (Object o : reportParameters) {
            // Every parameter without a flow variable of the same name is deleted, not only scalar
            // ones.
            if (o instanceof ParameterHandle) {
                ParameterHandle reportParam = (ParameterHandle)o;

                String existingReportParameterName = reportParam.getName();

                boolean existsAsFlowVar = false;
                for (FlowVariable var : variables) {
                    if (var.getName().equals(existingReportParameterName)) {
                        existsAsFlowVar = true;
                        break;
                    }
                }
                if (!existsAsFlowVar) {
                    changes.add(new DeleteReportParameterChange(reportParam));
                }
            }
        }
        return changes;
    }

    /**
     * @param toReportNode a toReport node
     * @return the name of the data set for a report node.
     */
    public static String getDataSetNameFor(final NodeContainer toReportNode) {
        String dataSetName = toReportNode.getCustomName();

        // A null or blank custom name falls back to the node index; for example, node index 5
        // gives "toReport_5".
        if ((dataSetName == null) || (dataSetName.trim().length() == 0)) {
            dataSetName = "toReport_" + toReportNode.getID().getIndex();
        }
        // The name is passed through the BIRT name validation before use, so it may differ from
        // the custom name.
        return NamePropertyType.validateName(dataSetName);
    }
}
