import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

// The applet as the browser's stand-in, stubs/AppletViewer.java, hosts it from web/index.html
public class idksmTest {

	static idksm start(String page) throws Exception {
		// The viewer creates the applet from the page's code attribute, runs init and start, and
		// shows its frame before this returns, so buttons are showing at once.
		return (idksm) new AppletViewer(page).applet;
	}

	// runs on the event thread, as a person's clicks and keys do
	static void onEventThread(Runnable action) {
		try {
			// invokeAndWait returns only after the action has run, so a check on the next line
			// sees its effect; its checked exceptions are rethrown unchecked so the helpers need
			// no throws clause.
			EventQueue.invokeAndWait(action);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// the ActionEvent that a click on the button makes
	static void press(Button button) {
		onEventThread(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand())));
	}

	// the search window of the page, opened
	static idksmeng open(String page) throws Exception {
		idksm applet = start(page);
		press(applet.SearchOpenClose);
		return applet.SearchEngine;
	}

	// the hit list after a search for words
	static String[] search(idksmeng engine, String words) {
		onEventThread(() -> engine.KeyWords.setText(words));
		press(engine.Search);
		// Read after press has returned, so the list holds the result of this search, not the
		// previous one.
		return engine.HitList.getItems();
	}

	// the ItemEvent that a click on a line of the hit list makes
	static void pick(idksmeng engine, int line) {
		// The item is the line's index as an Integer, the form an AWT List gives its item
		// listeners.
		onEventThread(() -> engine.HitList.dispatchEvent(new ItemEvent(engine.HitList, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(line), ItemEvent.SELECTED)));
	}

	// what the host prints while the click runs
	static String printed(Runnable click) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, so all text is in the buffer when it is read; finally puts System.out back
		// even if the click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			click.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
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
		// the close box is pressed once the field has the focus, and its input method with it;
		// the field asks for it again, as a click on it would, where a window coming up took it
		for (int i = 0; i < 50 && !applet.SearchEngine.KeyWords.isFocusOwner(); i++) {
			Thread.sleep(100);
			applet.SearchEngine.KeyWords.requestFocus();
		}
		assertTrue(applet.SearchEngine.KeyWords.isFocusOwner());
		// WINDOW_CLOSING is the event the window's close box sends.
		onEventThread(() -> applet.SearchEngine.dispatchEvent(new WindowEvent(applet.SearchEngine, WindowEvent.WINDOW_CLOSING)));
		assertFalse(applet.SearchEngine.isShowing());
		assertEquals("Search Open", applet.SearchOpenClose.getLabel());
	}

	@Test
	public void searchListsTheTitlesOfThePagesFound() throws Exception {
		assertArrayEquals(new String[] { "Dogs", "Oak trees" }, search(open("web/index.html"), "park"));
	}

	@Test
	public void andOrNotJoinWords() throws Exception {
		idksmeng engine = open("web/index.html");
		assertArrayEquals(new String[] { "Dogs" }, search(engine, "park and pet"));
		assertArrayEquals(new String[] { "Dogs", "Cats", "Oak trees" }, search(engine, "pet or oak"));
		assertArrayEquals(new String[] { "Oak trees" }, search(engine, "park not dog"));
		assertArrayEquals(new String[] { "Dogs" }, search(engine, "park & pet"));
		assertArrayEquals(new String[] { "Oak trees", "Maps", "Birds" }, search(engine, "tree | map"));
		assertArrayEquals(new String[] { "Birds" }, search(engine, "tree ! park"));
		// Two words with no joiner act as "and": both Dogs and Cats match pet, but only Cats
		// matches milk.
		assertArrayEquals(new String[] { "Cats" }, search(engine, "pet milk"));
	}

	@Test
	public void wordsInNoPageFindNoRecords() throws Exception {
		idksmeng engine = open("web/index.html");
		String[] none = { "No records found" };
		// A longer word finds nothing even where its start, park, is in the sample.
		assertArrayEquals(none, search(engine, "parks"));
		assertArrayEquals(none, search(engine, "zebra"));
		assertArrayEquals(none, search(engine, ""));
		// DOG and DOT are the only DO... words of the sample
		assertArrayEquals(none, search(engine, "dof"));
	}

	@Test
	public void aVolumeThatCannotBeReadShowsItsError() throws Exception {
		File page = File.createTempFile("missing", ".html");
		page.deleteOnExit();
		String html = new String(Files.readAllBytes(new File("web/index.html").toPath()));
		// Only the quoted param value changes, so the page names a volume called missing that
		// cannot be read.
		Files.write(page.toPath(), html.replace("\"sample\"", "\"missing\"").getBytes());
		idksmeng engine = open(page.getPath());
		assertTrue(printed(() -> search(engine, "dog")).contains("status: java.io.FileNotFoundException"));
		// Even an empty search reads the volume, so it reports the same error.
		assertTrue(printed(() -> search(engine, "")).contains("status: java.io.FileNotFoundException"));
		assertArrayEquals(new String[] { "File errors!" }, engine.HitList.getItems());
	}

	@Test
	public void goOpensThePagePickedInTheWindowTarget() throws Exception {
		idksmeng engine = open("web/index.html");
		search(engine, "oak");
		assertEquals("status: pages/trees.html", printed(() -> pick(engine, 0)).trim());
		assertTrue(engine.Go.isEnabled());
		File page = new File("web/pages/trees.html");
		assertTrue(page.exists());
		// The picked path is resolved against the page, so pages/trees.html opens as
		// web/pages/trees.html in a new window.
		assertEquals("showDocument: " + page.getAbsoluteFile().toURI() + " _blank", printed(() -> press(engine.Go)).trim());
	}

	@Test
	public void pickingNoRecordsFoundLeavesGoDisabled() throws Exception {
		idksmeng engine = open("web/index.html");
		search(engine, "zebra");
		pick(engine, 0);
		assertFalse(engine.Go.isEnabled());
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		idksmeng engine = open("web/index.html");
		File help = new File("web/help.html");
		assertTrue(help.exists());
		assertEquals("showDocument: " + help.getAbsoluteFile().toURI() + " _blank", printed(() -> press(engine.Help)).trim());
	}
}
