/*
 * Runs StartAction and StopAction as the workbench would and waits on port 7700 for each to take
 * effect, then checks StartAction's message when the install path is back at its default.
 */
package com.sydarel.team.xpriori.actions;

import static com.sydarel.team.xpriori.TestSupport.answer;
import static com.sydarel.team.xpriori.TestSupport.preferences;
import static com.sydarel.team.xpriori.TestSupport.press;
import static com.sydarel.team.xpriori.TestSupport.runAction;
import static com.sydarel.team.xpriori.TestSupport.serverAnswers;
import static com.sydarel.team.xpriori.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sydarel.team.xpriori.TestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

public class ServerActionsIT {
	@Test
	public void startThenStopTheServer() {
		TestSupport.setInstallPath();
		runAction(new StartAction());
		waitUntil(() -> serverAnswers());
		runAction(new StopAction());
		waitUntil(() -> !serverAnswers());
	}

	@Test
	public void startWithoutInstallPathSaysSo() {
		// Resetting the path to its default must make StartAction show the dialog titled XPriori
		// Plug-in.
		preferences().setToDefault("XPrioriPath");
		List<String> message = answer("XPriori Plug-in", shell -> press(shell, "OK"));
		runAction(new StartAction());
		assertFalse(message.isEmpty());
	}
}
