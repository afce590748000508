import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

// The applet as the browser's stand-in, stubs/AppletViewer.java, hosts it from web/index.html
public class idksmTest {

	static idksm start(String page) throws Exception {
		return (idksm) new AppletViewer(page).applet;
	}

	// the ActionEvent that a click on the button makes
	static void press(Button button) {
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
	}

	@Test
	public void startShowsSearchOpen() throws Exception {
		idksm applet = start("web/index.html");
		assertTrue(applet.SearchOpenClose.isShowing());
		assertEquals("Search Open", applet.SearchOpenClose.getLabel());
	}

	@Test
	public void searchOpenAndCloseShowAndHideTheWindow() throws Exception {
		idksm applet = start("web/index.html");
		press(applet.SearchOpenClose);
		assertTrue(applet.SearchEngine.isShowing());
		assertEquals("Sample Search Engine", applet.SearchEngine.getTitle());
		assertEquals("Search Close", applet.SearchOpenClose.getLabel());
		press(applet.SearchOpenClose);
		assertFalse(applet.SearchEngine.isShowing());
		assertEquals("Search Open", applet.SearchOpenClose.getLabel());

		press(applet.SearchOpenClose);
		applet.SearchEngine.dispatchEvent(new WindowEvent(applet.SearchEngine, WindowEvent.WINDOW_CLOSING));
		assertFalse(applet.SearchEngine.isShowing());
		assertEquals("Search Open", applet.SearchOpenClose.getLabel());
	}
}
