/*
 * Stand-in for a browser's applet viewer, which no package serves on this Java. It hosts
 * NextTrainApplet in a 640x480 window: each name=value argument is an applet parameter, and the
 * current folder is the document and code base.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import shin.tools.nexttrain.NextTrainApplet;

public class AppletHost {
	public static void main(String[] args) throws Exception {
		final Map parameters = new HashMap();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		final URL base = new File(".").getCanonicalFile().toURI().toURL();
		NextTrainApplet applet = new NextTrainApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return (String)parameters.get(name); }
			// Here it returns null, unlike a browser's applet viewer, which supplies a context.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame("NextTrainApplet");
		frame.add(applet);
		frame.setSize(640, 480);
		applet.init();
		frame.setVisible(true);
		applet.start();
	}
}
