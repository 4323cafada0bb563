/*
 * Drives the XMLViewPart through its toolbar actions and tree double-clicks against a server
 * restarted once for the class, with the connection preferences set so the connect dialog comes up
 * prefilled. Each test gets a newly opened view, and its dialogs are answered through
 * TestSupport.answer calls made before the step that opens them. The shared communicator reads the
 * server's state directly to check what edits and deletes did.
 */
package com.sydarel.team.xpriori;

import static com.sydarel.team.xpriori.TestSupport.PASSWORD;
import static com.sydarel.team.xpriori.TestSupport.answer;
import static com.sydarel.team.xpriori.TestSupport.find;
import static com.sydarel.team.xpriori.TestSupport.preferences;
import static com.sydarel.team.xpriori.TestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydarel.team.xpriori.querytree.QueryTree;
import com.sydarel.team.xpriori.querytree.QueryTreeTag;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class XMLViewPartIT {
	private static final String VIEW_ID = "com.sydarel.team.xpriori.XMLViewPart";
	private static XprioriCommunicator comm;
	private XMLViewPart view;
	/**
	 * Filled inside dialog callbacks and asserted after the action returns; JUnit creates a new
	 * instance, and so a new list, for each test.
	 */
	private final List<Object> seen = new ArrayList<>();

	@BeforeAll
	public static void startServer() {
		comm = TestSupport.restartServer();
		preferences().setValue("XPrioriServerName", "localhost");
		preferences().setValue("XPrioriServerPortNumber", 7700);
		preferences().setValue("XPrioriUserName", "Administrator");
	}

	@BeforeEach
	public void openView() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Hiding an existing view makes each test start from a newly created view with no tree
		// input.
		if (page.findView(VIEW_ID) != null) {
			page.hideView(page.findView(VIEW_ID));
		}
		view = (XMLViewPart) page.showView(VIEW_ID);
	}

	private IAction action(String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			// Assumes every toolbar item is an ActionContributionItem; any other kind of item
			// would fail the cast.
			if (((ActionContributionItem) item).getAction().getText().equals(text)) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no action " + text);
	}

	private TreeViewer viewer() throws Exception {
		// The viewer is a private field, so it is read by reflection.
		Field field = XMLViewPart.class.getDeclaredField("treeViewer");
		field.setAccessible(true);
		return (TreeViewer) field.get(view);
	}

	private void logIn() {
		// Connects with the password directly, then runs QueryTree so that the viewer holds the
		// QueryTree that doubleClick walks.
		assertTrue(view.open("localhost", 7700, "Administrator", PASSWORD));
		action("QueryTree").run();
	}

	/* Double-clicks the tag at that path of names; the document list then picks its first document */
	private void doubleClick(String button, String... path) throws Exception {
		// With no button given, the caller answers the document list itself.
		if (button != null) {
			answer("Document List", shell -> {
				find(shell, org.eclipse.swt.widgets.List.class).get(0).select(0);
				press(shell, button);
			});
		}
		// Each name picks the last matching tag among the current children: for "book", "title"
		// that is book among MetaData, book and article, then title among id and title. A first
		// name with no match leaves tag null, and reading its children then throws a
		// NullPointerException.
		List tags = ((QueryTree) viewer().getInput()).children;
		QueryTreeTag tag = null;
		for (String name : path) {
			for (Object child : tags) {
				if (((QueryTreeTag) child).name.equals(name)) {
					tag = (QueryTreeTag) child;
				}
			}
			tags = tag.children;
		}
		// Expanding first creates the tree items of nested tags, so that the selection can be
		// revealed.
		viewer().expandAll();
		viewer().setSelection(new StructuredSelection(tag), true);
		// DefaultSelection is the event SWT sends for a double-click, and JFace passes it on to
		// the viewer's double-click listeners.
		viewer().getTree().notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	public void toolbarHoldsQueryTreeAndLogoutWithIcons() {
		assertNotNull(action("QueryTree").getImageDescriptor().getImageData(100));
		assertNotNull(action("Logout").getImageDescriptor().getImageData(100));
	}

	@Test
	public void queryTreeConnectsThroughTheDialogAndShowsTheTree() throws Exception {
		// The dialog is matched by its class name; its first three texts hold the server, port and
		// user preferences set in startServer, and the fourth takes the password.
		answer("ConnectInfoDialog", shell -> {
			List<Text> texts = find(shell, Text.class);
			seen.add(texts.get(0).getText() + ":" + texts.get(1).getText() + ":" + texts.get(2).getText());
			texts.get(3).setText(PASSWORD);
			press(shell, "OK");
		});
		action("QueryTree").run();
		assertEquals(Arrays.asList("localhost:7700:Administrator"), seen);
		TreeItem[] items = viewer().getTree().getItems();
		// The top-level order follows the server's query-tree answer; book's first child is its id
		// attribute, whose icon differs from the element's.
		assertEquals("MetaData", items[0].getText());
		assertEquals("book", items[1].getText());
		assertEquals("article", items[2].getText());
		viewer().expandAll();
		assertEquals("id", items[1].getItem(0).getText());
		assertNotNull(items[1].getImage());
		assertNotSame(items[1].getImage(), items[1].getItem(0).getImage());
	}

	@Test
	public void connectDialogStaysOpenOnABadPortAndCancelDoesNothing() throws Exception {
		answer("ConnectInfoDialog", shell -> {
			// A port that is not a number must keep the dialog open on OK; Cancel then closes it
			// without giving the viewer any input.
			find(shell, Text.class).get(1).setText("port");
			press(shell, "OK");
			seen.add(shell.isDisposed());
			press(shell, "Cancel");
		});
		action("QueryTree").run();
		assertEquals(Arrays.asList(false), seen);
		assertNull(viewer().getInput());
	}

	@Test
	public void documentListShowsTheDocumentsHoldingThePath() throws Exception {
		logIn();
		List<String> labels = answer("Document List", shell -> {
			// View is pressed before any document is selected, and the dialog is expected to stay
			// open.
			press(shell, "View");
			seen.add(shell.isDisposed());
			seen.addAll(Arrays.asList(find(shell, org.eclipse.swt.widgets.List.class).get(0).getItems()));
			press(shell, "Close");
		});
		doubleClick(null, "MetaData");
		// Both stored documents hold MetaData, so both are listed, and the labels, read when the
		// dialog appeared, report 2 found.
		assertEquals(Arrays.asList(false, "DocID=1,SourceFileName=", "DocID=2,SourceFileName="), seen);
		assertTrue(labels.contains("2 found."), labels.toString());
	}

	@Test
	public void viewShowsTheDocumentsTopElement() throws Exception {
		logIn();
		answer("XML View", shell -> {
			seen.add(find(shell, Text.class).get(0).getText());
			press(shell, "Close");
		});
		// Only the article document holds /article/title, so the first list entry is that
		// document; endsWith leaves whatever the view shows before the element unchecked.
		doubleClick("View", "article", "title");
		assertTrue(seen.get(0).toString().endsWith("<article><title>XML</title></article>"), seen.toString());
	}

	@Test
	public void editModifiesTheNodeOnTheServer() throws Exception {
		logIn();
		answer("XML Edit", shell -> {
			List<Text> texts = find(shell, Text.class);
			// The first text shows the selected node, and the second takes its replacement.
			seen.add(texts.get(0).getText().trim());
			texts.get(1).setText("<title>Kotlin</title>");
			press(shell, "Update");
		});
		// The confirmation that follows Update is answered by a second timer, which matches its
		// own title.
		answer("更新確認", shell -> press(shell, "OK"));
		doubleClick("Edit", "book", "title");
		assertEquals(Arrays.asList("<title>Java</title>"), seen);
		// Checked on the server itself, through the shared communicator.
		assertEquals("<Query-Results>\n<title>Kotlin</title>\n</Query-Results>", comm.queryXML("/ND/book/title"));
	}

	@Test
	public void deleteRemovesTheNodeFromTheDocument() throws Exception {
		logIn();
		answer("削除確認", shell -> press(shell, "OK"));
		doubleClick("Delete", "book", "author");
		assertEquals("<Query-Results>\n</Query-Results>", comm.queryXML("/ND/book/author"));
		// The book document keeps its title, so exactly one document still matches.
		assertEquals(1, comm.getDocumentList("/ND/MetaData[../book/title]").length);
	}

	@Test
	public void logoutEmptiesTheTreeThenSaysNotLoggedIn() throws Exception {
		logIn();
		List<String> success = answer("ログアウト成功", shell -> press(shell, "OK"));
		action("Logout").run();
		assertEquals(0, viewer().getTree().getItemCount());
		// The first logout succeeded and emptied the tree; this second one, with no session left,
		// must bring up the error dialog whose message is checked below.
		List<String> error = answer("ログアウトエラー", shell -> press(shell, "OK"));
		action("Logout").run();
		assertTrue(success.contains("ログアウトに成功しました。"), success.toString());
		assertTrue(error.contains("ログインしていません。"), error.toString());
	}
}
