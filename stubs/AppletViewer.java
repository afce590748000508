/*
 * AppletViewer - a plain stand-in for the web browser that hosts the idksm
 * applet, since no browser here runs applets. It is no browser: it reads the
 * page's <applet> tag (code, width, height) and its <param> pairs, creates
 * the applet named by code from the class path, and gives it only what the
 * applet calls of its host. In place of a status bar it prints
 * "status: TEXT", and in place of opening a page "showDocument: URL TARGET".
 * Closing its window ends the program.
 *
 * usage: java -cp target/classes stubs/AppletViewer.java web/index.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements InvocationHandler {

	Hashtable<String, String> params = new Hashtable<String, String>();
	URL page;
	Applet applet;

	public static void main(String[] args) throws Exception {
		new AppletViewer(args[0]);
	}

	public AppletViewer(String path) throws Exception {
		File file = new File(path);
		String html = new String(Files.readAllBytes(file.toPath()));
		page = file.toURI().toURL();

		Matcher tag = Pattern.compile("<applet\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		tag.find();
		Hashtable<String, String> attributes = attributes(tag.group(1));
		Matcher param = Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (param.find()) {
			Hashtable<String, String> pair = attributes(param.group(1));
			params.put(pair.get("name"), pair.get("value"));
		}

		String code = attributes.get("code").replaceAll("\\.class$", "");
		applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletViewer.class.getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, this));
		applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
				Integer.parseInt(attributes.get("height"))));

		Frame frame = new Frame(path);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.add(applet);
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}

	// The name=value attributes of a tag, names in lower case
	static Hashtable<String, String> attributes(String tag) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		Matcher pair = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s\"]+))").matcher(tag);
		while (pair.find())
			result.put(pair.group(1).toLowerCase(), pair.group(2) != null ? pair.group(2) : pair.group(3));
		return result;
	}

	// AppletStub and AppletContext, as far as the applet calls them
	public Object invoke(Object host, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("getParameter"))
			return params.get(args[0]);
		if (name.equals("getDocumentBase"))
			return page;
		if (name.equals("getAppletContext"))
			return host;
		if (name.equals("showStatus"))
			System.out.println("status: " + args[0]);
		else if (name.equals("showDocument"))
			System.out.println("showDocument: " + args[0] + " " + args[1]);
		else
			throw new UnsupportedOperationException(name);
		return null;
	}
}
