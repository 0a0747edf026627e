/*
 * Seeds a workflow database with two states, two steps, two processes and one start menu item,
 * then drives the workflow service through Flow as the editor and the author. One test reads
 * process 7 and starts it on Page 103 through menu item 50. It then checks the single assignment
 * that results, from the editor's side and from the author's. The other test checks three
 * refusals: an unknown process, process 8 and an unknown menu item. Both tests share the rows
 * inserted once before all, and Flow.reset clears them after all.
 */
package com.ralbevex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.FutureTense.CS.LocalICS;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.beans.entity.AssignmentBean;
import com.ralbevex.services.beans.entity.WorkflowBean;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/** A workflow started on a page from a start menu item, then the assignments it made. */
class WorkflowServiceImplTest {

	@BeforeAll
	static void data() throws Exception {
		Flow.database("workflow");
		ICS ics = Flow.ics(Flow.EDITOR);
		// State 1 is named 'Editing', which is the workflow state the started assignment is
		// expected to report.
		LocalICS.sql(ics, "INSERT INTO WorkflowState VALUES (1, 'Editing', 'edit,checkout'), (2, 'Review', 'inspect')");
		// Step 10 carries 7 and 1, the ids of the Edit process and of the Editing state, matching
		// what the started workflow reports.
		LocalICS.sql(ics, "INSERT INTO WorkflowStep VALUES (10, 7, 3, 1), (20, 8, 0, 2)");
		// The third value is the step id that getWorkflow(7) returns as 10. The last value, '1' or
		// '2', is what separates process 7 from process 8, which the refusal test says is not open
		// to site 1.
		LocalICS.sql(ics, "INSERT INTO WorkflowProcess VALUES (7, 'Edit', 10, '1'), (8, 'Review', 20, '2')");
		// Item 50 is the only menu item, so the refusal test's id 51 matches no row.
		LocalICS.sql(ics, "INSERT INTO StartMenuItems (id, name, itemtype, assettype, participants) "
				+ "VALUES (50, 'New page', 'ContentForm', 'Page', 'Editor:u1,Reviewer:u2')");
	}

	@AfterAll
	static void reset() {
		Flow.reset();
	}

	@Test
	void startWorkflowThenAssignments() throws Exception {
		WorkflowService workflows = Flow.services(Flow.ics(Flow.EDITOR)).getWorkflowService();
		WorkflowBean edit = workflows.getWorkflow(7);
		assertEquals(Long.valueOf(10), edit.getStepId());
		// Process 7 reads back with the ASK action.
		assertEquals(WorkflowBean.Action.ASK, edit.getAction());

		// The last argument is passed as null in both tests.
		assertTrue(workflows.startWorkFlow(new AssetIdImpl("Page", 103), 50L, edit, "please edit", null));
		List<AssignmentBean> mine = workflows.getAssignments();
		assertEquals(1, mine.size());
		AssignmentBean a = mine.get(0);
		assertEquals(new AssetIdImpl("Page", 103), a.getAsset());
		assertEquals("Editing", a.getWorkflowState());
		assertEquals("please edit", a.getComment());
		assertEquals("editor", a.getAssigner().getName());
		assertFalse(a.isDeadlocked());
		// The author's own service also sees exactly one assignment, the one the editor just made.
		assertEquals(1, Flow.services(Flow.ics(Flow.AUTHOR)).getWorkflowService().getAssignments().size());
	}

	@Test
	void refusals() throws Exception {
		WorkflowService workflows = Flow.services(Flow.ics(Flow.EDITOR)).getWorkflowService();
		assertNull(workflows.getWorkflow(99));
		// Process 8 exists, unlike 99, so this refusal comes from the process itself and not from
		// a failed lookup.
		assertFalse(workflows.startWorkFlow(new AssetIdImpl("Page", 102), 50L, workflows.getWorkflow(8), "", null),
				"the process is not open to site 1");
		assertFalse(workflows.startWorkFlow(new AssetIdImpl("Page", 102), 51L, workflows.getWorkflow(7), "", null),
				"no such start menu item");
	}
}
