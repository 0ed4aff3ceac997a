/*
 * Hosts the applet with an in-memory stub whose parameters name table files in the sample folder.
 * It then checks what init loads and how table change requests move between the loaded tables.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NextTrainAppletTest {
	@Test
	public void initReadsTheNamedTablesAndRequestsMoveBetweenThem() throws Exception {
		final URL base = new File(NextTimeTableWithTextIOTest.TIMETABLES).toURI().toURL();
		final Map parameters = new HashMap();
		parameters.put("data1", "oak.txt");
		parameters.put("data3", "elm.txt");
		// data2 is absent and data4 names no file, yet oak and elm are both loaded, so neither gap
		// stops init.
		parameters.put("data4", "no-such.txt");
		parameters.put("fontsize", "LARGE");
		parameters.put("mode", "BASIC");
		NextTrainApplet applet = new NextTrainApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return (String)parameters.get(name); }
			// No applet context is offered, and init is expected to manage without one.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		// init reads the file, font and mode parameters, and the files resolve against the shared
		// base folder.
		applet.init();
		assertEquals(2, applet.tables.length);
		assertEquals("Oak Line(Weekday)/(Holiday)", applet.tables[0].getUniqueTitle());
		assertEquals("Elm Line(Weekday)/(Holiday)", applet.tables[1].getUniqueTitle());
		assertSame(applet.tables[0], applet.countDownComp.ntt);
		assertEquals(NextTrainComponent.FONT_SIZE_LARGE, AWTNextTrainTest.privateInt(applet.countDownComp, "fontSize"));
		assertEquals(NextTrainComponent.BASIC, AWTNextTrainTest.privateInt(applet.countDownComp, "displayMode"));
		// Requests take key codes: RIGHT past the last table and LEFT before the first leave the
		// index where it is.
		int[] requests = {KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT};
		int[] indexes = {1, 1, 0, 0};
		for (int i = 0; i < requests.length; i++) {
			applet.receiveTableChangeRequest(requests[i]);
			assertEquals(indexes[i], applet.tableIndex);
			assertSame(applet.tables[indexes[i]], applet.countDownComp.ntt);
		}
	}
}
