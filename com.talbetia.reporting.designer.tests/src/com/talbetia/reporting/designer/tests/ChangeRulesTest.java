/*
 * Checks two synchronization rules. First, an Update Report run collects each kind of workflow
 * change with the right critical flag, and an applied run leaves nothing pending. Second, data set
 * parameter positions are renumbered and the report config file is written with per-parameter
 * variables. Each test builds a workflow project, runs its nodes with executed, and opens the
 * report. It sets the Confirm Changes answer with answer before each execute, because the dialog
 * only shows during the command. Answered dialog titles pile up in m_answered, so its size counts
 * how many dialogs each step raised.
 */
package com.talbetia.reporting.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.ConfigVariableHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSetParameterHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.elements.structures.OdaDataSetParameter;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.talbetia.reporting.designer.util.KnimeReportHandle;
import com.talbetia.reporting.designer.util.changes.IChange;

/** The rules the synchronization rests on. */
public class ChangeRulesTest extends TestSupport {

    @Test
    public void eachKindOfChangeIsCollectedAndAnAppliedSyncLeavesNone() throws Exception {
        // Two variables, a and b, and three nodes: node 1 named First reads one.csv, node 2 has no
        // name and reads two.csv, and node 3 reads one.csv again. Node 2 later appears as data set
        // toReport_2.
        IProject project = workflow("variable a string x\nvariable b integer 1\nnode 1 " + NODE + " one.csv First\n"
            + "node 2 " + NODE + " two.csv\nnode 3 " + NODE + " one.csv\n", "one.csv", "k\n1\n", "two.csv",
            "k,v\n1,2\n");
        executed(project);
        ReportEditorProxy report = openReport(project, "Apply");
        execute(UPDATE_REPORT);
        // The Apply answer given while opening the report accounts for the one dialog. The update
        // that follows raises none because nothing differs yet.
        assertEquals(1, m_answered.size());
        assertFalse(KnimeReportHandle.getInstance().hasChanges());
        // A display name set by hand; the check at the end expects the rename to replace it with
        // the new name.
        report.getModel().findDataSet("First").setDisplayName("Stock on hand");

        // The new workflow yields one change of each kind: a goes from string to double, c is new,
        // b and node 3 are gone, and node 1 is renamed.
        write(project.getFile("workflow.knime"), "variable a double 2.5\nvariable c string new\nnode 1 " + NODE
            + " one.csv Renamed\nnode 2 " + NODE + " two.csv\n");
        // Column v turns from numbers into text, so node 2's data set changes shape and not name.
        write(project.getFile("two.csv"), "k,v\n1,y\n");
        executed(project);
        // Skip leaves the collected changes pending on the handle so their classes and critical
        // flags can be read.
        answer("Confirm Changes", "Skip");
        execute(UPDATE_REPORT);
        // Keyed by simple class name; two changes of one class would collapse into one entry,
        // which holds here since each kind occurs once.
        Map<String, Boolean> critical = new LinkedHashMap<>();
        for (IChange change : KnimeReportHandle.getInstance().getChanges()) {
            critical.put(change.getClass().getSimpleName(), change.isCritical());
        }
        // Parameter updates and creations are not critical; every deletion, the rename and the
        // data set shape change are. Map equality ignores order.
        assertEquals(Map.of("UpdateReportParameterChange", false, "CreateReportParameterChange", false,
            "DeleteReportParameterChange", true, "UpdateDataSetNameChange", true, "UpdateDataSetChange", true,
            "DeleteDataSetChange", true), critical);

        answer("Confirm Changes", "Apply");
        execute(UPDATE_REPORT);
        // The second run finds nothing left, so it raises no dialog and the count reaches 3: open,
        // Skip and Apply.
        execute(UPDATE_REPORT);
        assertEquals(3, m_answered.size());
        assertFalse(KnimeReportHandle.getInstance().hasChanges());
        ModuleHandle model = report.getModel();
        assertEquals(List.of("Renamed", "toReport_2"),
            model.getAllDataSets().stream().map(d -> ((OdaDataSetHandle)d).getName()).sorted().toList());
        assertEquals("Renamed", model.findDataSet("Renamed").getDisplayName());
        ScalarParameterHandle a = (ScalarParameterHandle)model.findParameter("a");
        // A workflow double becomes a BIRT float parameter, with the value as its default text.
        assertEquals(List.of("float", "2.5"), List.of(a.getDataType(), a.getDefaultValue()));
        // Only a and c remain after b is deleted.
        assertEquals(2, model.getAllParameters().size());
    }

    /**
     * Adds two data set parameters that both claim position 0 and expects the update to renumber
     * them 1 and 2. Then reads the saved config back from disk.
     */
    @Test
    public void oldParameterPositionsAreRenumberedAndTheConfigIsWritten() throws Exception {
        IProject project = salesWorkflow();
        executed(project);
        ReportEditorProxy report = openReport(project, "Apply");
        PropertyHandle parameters = ((OdaDataSetHandle)report.getModel().getAllDataSets().get(0))
            .getPropertyHandle(OdaDataSetHandle.PARAMETERS_PROP);
        for (String name : List.of("p", "q")) {
            OdaDataSetParameter parameter = new OdaDataSetParameter();
            parameter.setName(name);
            parameter.setPosition(0);
            parameters.addItem(parameter);
        }
        execute(UPDATE_REPORT);
        List<Integer> positions = new ArrayList<>();
        for (Iterator<?> it = parameters.iterator(); it.hasNext();) {
            positions.add(((OdaDataSetParameterHandle)it.next()).getPosition());
        }
        assertEquals(List.of(1, 2), positions);

        // Config variable names join the parameter name with its element ID.
        String title = "title_" + report.getModel().findParameter("title").getID();
        String year = "year_" + report.getModel().findParameter("year").getID();
        Map<String, String> variables = new LinkedHashMap<>();
        for (Iterator<?> it = read(project.getFile("default_report.rptconfig")).configVariablesIterator();
                it.hasNext();) {
            ConfigVariableHandle variable = (ConfigVariableHandle)it.next();
            variables.put(variable.getName(), variable.getValue());
        }
        // The numeric suffixes count 0 to 3 across the value entries of both parameters. Map
        // equality does not check the insertion order.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("__isdisplay__" + title + "_0", "Q1");
        expected.put("__isdisplay__" + year + "_1", "2024");
        expected.put(title + "_2", "Q1");
        expected.put(title + "_type_", "string");
        expected.put(year + "_3", "2024");
        expected.put(year + "_type_", "integer");
        assertEquals(expected, variables);
    }
}
