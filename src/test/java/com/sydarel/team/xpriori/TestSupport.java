/*
 * Helpers that let integration tests work the workbench from its UI thread: they point the
 * preferences at the server's install folder, start and stop the server through StartAction and
 * StopAction while polling port 7700, and answer modal dialogs from timers. The timers fire inside
 * a dialog's own event loop, so answer must be called before the action that opens the dialog, and
 * its list is filled only once that action returns. waitUntil and answer use Display.getCurrent,
 * so they need the UI thread.
 */
package com.sydarel.team.xpriori;

import com.sydarel.team.xpriori.actions.StartAction;
import com.sydarel.team.xpriori.actions.StopAction;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/* Drives the workbench as a user does: the stand-in server through the actions, dialogs by their buttons */
public class TestSupport {
	public static final String PASSWORD = "<password>";

	public static IPreferenceStore preferences() {
		return XprioriPlugin.getDefault().getPreferenceStore();
	}

	public static void setInstallPath() {
		// When the xpriori.stubs property is unset, File treats the null parent as absent and the
		// path becomes a folder named xpriori under the working directory.
		preferences().setValue("XPrioriPath", new File(System.getProperty("xpriori.stubs"), "xpriori").getAbsolutePath());
	}

	/**
	 * Checks only that something accepts a TCP connection on localhost:7700; any failure counts as
	 * no answer.
	 */
	public static boolean serverAnswers() {
		try (Socket socket = new Socket("localhost", 7700)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void runAction(IWorkbenchWindowActionDelegate action) {
		action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		action.run(null);
	}

	public static void stopServer() {
		setInstallPath();
		runAction(new StopAction());
		waitUntil(() -> !serverAnswers());
	}

	/* Stops the stand-in server, starts it empty, stores the two documents. A stop with no server
	   running would still be under way and could end the server that the start launches */
	public static XprioriCommunicator restartServer() {
		setInstallPath();
		if (serverAnswers()) {
			stopServer();
		}
		runAction(new StartAction());
		waitUntil(TestSupport::serverAnswers);
		XprioriCommunicator comm = new XprioriCommunicator();
		comm.connect("localhost", 7700, "Administrator", PASSWORD);
		// DocID 1 goes to the book document and DocID 2 to the article, an order the tests rely
		// on.
		comm.storeXML("<book id=\"b1\"><title>Java</title><author>Ann</author></book>");
		comm.storeXML("<article><title>XML</title></article>");
		return comm;
	}

	public static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 30000;
		// The event loop is pumped between checks so that actions, dialogs and posted runnables
		// can progress; the 30 second deadline is checked only between calls, so a condition that
		// blocks is not cut short.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/* Waits for a shell with that title (or whose dialog has that class name) and hands it to the action;
	   the returned list receives the texts of its labels */
	public static List<String> answer(String title, Consumer<Shell> action) {
		List<String> seen = new ArrayList<>();
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + 30000;
		display.timerExec(100, new Runnable() {
			public void run() {
				// JFace windows store themselves as their shell's data, so a dialog can also be
				// matched by the simple name of its class, as ConnectInfoDialog is.
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && (title.equals(shell.getText()) || shell.getData() != null
							&& shell.getData().getClass().getSimpleName().equals(title))) {
						// Labels are read before the action runs, because the action usually
						// closes and disposes the shell.
						for (Label label : find(shell, Label.class)) {
							seen.add(label.getText());
						}
						action.accept(shell);
						// Each call answers one shell; returning stops the rescheduling, and once
						// the deadline passes the timer also stops, leaving the list empty.
						return;
					}
				}
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(100, this);
				}
			}
		});
		return seen;
	}

	public static void press(Shell shell, String label) {
		for (Button button : find(shell, Button.class)) {
			// Mnemonic ampersands are dropped, so "&OK" matches "OK".
			if (button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Depth first, with each child ahead of its own descendants, so the indexes that tests use
	 * follow the order of the controls.
	 */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
