/*
 * Builds two sample QX requests for repository "ilink-1": a find of one part by name, branch,
 * revision and version, and a folder tree listing. Each request gets a context that names its op
 * type.
 */
package zws.qx.service;

import zws.application.Names;
import zws.qx.QxContext;
import zws.qx.xml.QxXML;

public class Ilink3QxTest {
	
	private Ilink3QxTest() {
		
	}
	public static void main(String[] args) {
		
		new Ilink3QxTest().run();
		
	}
	
	private void run() {
		
		try {
			find();
		} catch (Exception e) {
			// The folder tree request is built only when building the find request throws, and a
			// failure there is dropped silently.
			try {
				listFolders();
			} catch (Exception ex) {
			}
		}
		
		
	}
	
	private static void find() throws Exception {
		
		// Each line ends with Names.NEW_LINE, so the document's line breaks follow that constant.
		String s = "<?xml version='1.0' encoding='latin1'?>" + nl;
		s += "<qx output-encoding='LATIN1'>" + nl;
		s += " <ilink-qx>" + nl;
		s += " <open-repository username='testuser' password='changeme'>" + nl;
		s += "  <find name='1490_shield.prt' branch='main' revision='A' version='0'/>" + nl;
		s += " </open-repository>" + nl;
		s += " </ilink-qx>" + nl;
		s += "</qx>" + nl;
		
		
		new QxXML(s);
		
		QxContext ctx = new QxContext();
		
		ctx.set("op-type", "find");
		ctx.set("repository-name", "ilink-1");
		
	}
	private static void listFolders() throws Exception {
		
		String s = "<?xml version='1.0' encoding='latin1'?>" + nl;
		s += "<qx output-encoding='LATIN1'>" + nl;
		s += " <ilink-qx>" + nl;
		s += " <open-repository username='testuser' password='changeme'>" + nl;
		s += "  <get-folder-tree/>" + nl;
		s += " </open-repository>" + nl;
		s += " </ilink-qx>" + nl;
		s += "</qx>" + nl;
		
		new QxXML(s);
		
		QxContext ctx = new QxContext();
		
		ctx.set("op-type", "folder-tree");
		ctx.set("repository-name", "ilink-1");
		
	}
	
	static String nl = Names.NEW_LINE;
}
