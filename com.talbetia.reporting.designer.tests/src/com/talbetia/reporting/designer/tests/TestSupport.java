package com.talbetia.reporting.designer.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.knime.core.node.workflow.NodeID;
import org.knime.core.node.workflow.WorkflowManager;

import com.ibm.icu.util.ULocale;
import com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel;

/** Workflow projects, dialog answers and waiting for the running workbench. */
public abstract class TestSupport {

    static final String NODE = "com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel";

    static final String EDIT_REPORT = "com.talbetia.reporting.designer.commands.editReport";

    static final String SWITCH_TO_WORKFLOW = "com.talbetia.reporting.designer.commands.switchToWorkflow";

    static final String UPDATE_REPORT = "com.talbetia.reporting.designer.commands.updateReport";

    static final String VIEW_ID = "com.talbetia.reporting.designer.views.datasets.DataSetExplorerView";

    private static int count;

    /** Raised at clean-up so that dialog watchers of an ended test stop. */
    private static int generation;

    /** Texts of the table rows of the last dialog answered with {@link #answer}. */
    final List<String> m_listed = new ArrayList<>();

    /** Titles of the dialogs answered so far. */
    final List<String> m_answered = new ArrayList<>();

    /** Closes every editor unsaved and deletes the test projects. */
    @AfterEach
    public void cleanUp() throws CoreException {
        generation++;
        page().closeAllEditors(false);
        for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            p.delete(true, true, null);
        }
    }

    static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * A project that is a workflow: its {@code workflow.knime} holds the given lines; files come as name, content
     * pairs.
     */
    static IProject workflow(final String workflow, final String... files) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Flow" + (++count));
        project.create(null);
        project.open(null);
        write(project.getFile("workflow.knime"), workflow);
        for (int i = 0; i < files.length; i += 2) {
            write(project.getFile(files[i]), files[i + 1]);
        }
        return project;
    }

    /** A workflow with a string and an integer variable and one Data to Report node named Sales. */
    static IProject salesWorkflow() throws CoreException {
        return workflow("variable title string Q1\nvariable year integer 2024\nnode 1 " + NODE + " a.csv Sales\n",
            "a.csv", "id,amount,name\n1,2.5,x\n2,3,y\n");
    }

    static void write(final IFile file, final String content) throws CoreException {
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
    }

    static IEditorPart openWorkflowEditor(final IProject project) throws CoreException {
        return IDE.openEditor(page(), project.getFile("workflow.knime"), true);
    }

    /** Clicks Edit Report in the Project Explorer's context menu on the project. */
    static void editReport(final IProject project) throws CoreException {
        CommonNavigator explorer = (CommonNavigator)page().showView("org.eclipse.ui.navigator.ProjectExplorer");
        explorer.getCommonViewer().refresh();
        explorer.selectReveal(new StructuredSelection(project));
        click(explorer.getCommonViewer().getControl().getMenu(), "Edit Report");
    }

    /** Opens the project's report, answering the first synchronization with the button. */
    ReportEditorProxy openReport(final IProject project, final String button) throws CoreException {
        answer("Confirm Changes", button);
        editReport(project);
        return (ReportEditorProxy)page().getActiveEditor();
    }

    /** Shows the context menu and returns its item texts, selecting the item with the text, if any. */
    static List<String> click(final Menu menu, final String text) {
        List<String> texts = new ArrayList<>();
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText());
            if (item.getText().equals(text)) {
                item.notifyListeners(SWT.Selection, null);
            }
        }
        menu.notifyListeners(SWT.Hide, null);
        return texts;
    }

    /** Reads the project's workflow anew, runs its Data to Report nodes and waits for them. */
    static WorkflowManager executed(final IProject project) throws Exception {
        WorkflowManager wfm = WorkflowManager.loadProject(project.getLocation().toFile());
        wfm.load();
        wfm.executeUpToHere(wfm.findNodes(ReportingDataSetNodeModel.class, false).keySet().toArray(new NodeID[0]));
        wfm.waitWhileInExecution(20, TimeUnit.SECONDS);
        return wfm;
    }

    /** Reads a saved report file anew. */
    static ReportDesignHandle read(final IFile file) throws Exception {
        return new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.US)
            .openDesign(file.getLocation().toOSString());
    }

    /** Executes the command in the workbench window, as its toolbar does. */
    static Object execute(final String commandId) throws CommandException {
        return page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    /** Runs the event loop until the condition holds; fails after 20 s. */
    static void waitFor(final BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            Assertions.assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** Presses the button once a dialog with the title shows, first recording its table rows. */
    void answer(final String title, final String button) {
        whenShown(title, shell -> {
            m_listed.clear();
            forEach(shell, c -> {
                if (c instanceof Table) {
                    for (TableItem item : ((Table)c).getItems()) {
                        m_listed.add(item.getText());
                    }
                }
            });
            press(shell, button);
        });
    }

    /** Runs the action on the dialog with the title once it shows. */
    void whenShown(final String title, final Consumer<Shell> action) {
        Display display = Display.getCurrent();
        int started = generation;
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                if (started != generation) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && title.equals(shell.getText())) {
                        m_answered.add(title);
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    static void press(final Composite parent, final String label) {
        List<Button> found = new ArrayList<>();
        forEach(parent, c -> {
            if (c instanceof Button && label.equals(((Button)c).getText().replace("&", ""))) {
                found.add((Button)c);
            }
        });
        found.get(0).notifyListeners(SWT.Selection, null);
    }

    static void forEach(final Control control, final Consumer<Control> action) {
        action.accept(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite)control).getChildren()) {
                forEach(child, action);
            }
        }
    }
}
