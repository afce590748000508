/*
 * Applet that places one toggle button on the page and shows or hides a separate search frame,
 * which init builds once and hands a reference to itself. The button's label tracks the frame's
 * state: action dispatches on the label text, and ShowEngine and HideEngine switch it between the
 * two values. The frame calls back into CallURL, which resolves a path against the page's document
 * base and opens it in the window named by the window parameter.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.net.MalformedURLException;
import java.net.URL;

public class idksm extends Applet {

    Button SearchOpenClose;

    idksmeng SearchEngine;

	public String    theTitle;
    public String    placementWindow;
    public String    helpLocation;
    public URL topLevelDir;

    public void init() {
		
		theTitle = getParameter("title"); 
		placementWindow = getParameter("window"); 
		helpLocation = getParameter("help"); 
		
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setForeground(Color.black);
        topLevelDir = this.getDocumentBase();
		
        SearchOpenClose = new Button("Search Open");
        add(SearchOpenClose);
        // The frame reads theTitle while building its window, so the parameters must be read
        // before this line.
        SearchEngine = new idksmeng(this);
    }
 
    public boolean action(Event evt, Object obj) {

        boolean handled = true;
        if (evt.target instanceof Button) {
            if (obj == "Search Open")
                ShowEngine();
            else if (obj == "Search Close")
                HideEngine();
        } else {
            handled = false;
        }
        return handled;
    }
 
    public void ShowEngine() {
        if (!SearchEngine.isShowing()) {
            SearchEngine.show();
            // Runs after show, resizing the frame, placing the hit list and focusing the keyword
            // box.
            SearchEngine.initObjects();
            SearchOpenClose.setLabel("Search Close");
        }
    }

    public void HideEngine() {
        if (SearchEngine.isShowing()) {
            SearchEngine.hide();
            SearchOpenClose.setLabel("Search Open");
        }
    }

    public void CallURL(String s) {
        URL myurl = null;

        // A malformed path leaves myurl null, so only the status bar reports it and no document
        // opens.
        try {
           myurl = new URL(topLevelDir, s);
        } catch (MalformedURLException e) {
           showStatus("Bad URL: "+ s);
        }

        if ( myurl != null )
           getAppletContext().showDocument(myurl, placementWindow);
    }

    public void Trace(String s) {
        System.out.println(s);
    }

}  // end of idksm class
