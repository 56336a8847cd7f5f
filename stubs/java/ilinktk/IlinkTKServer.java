package ilinktk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ilink3 repository server and its toolkit, which can't be had here. A server is
 * a folder on this machine, named by its path: its sub-folders are the repository's folders, and
 * each file in them is one object version named NAME,BRANCH,REVISION,VERSION whose content is the
 * object's file.
 */
public class IlinkTKServer {

    public IlinkTKServer(String path, String username, String password) throws IOException {

        root = new File(path);

        if (!root.isDirectory() || null == username || username.isEmpty()) {
            throw new IOException("cannot open server " + path + " as user " + username);
        }
    }

    /**
     * Returns null when the server holds no such object version.
     */
    public File find(String name, String branch, String revision, String version) {

        for (File folder : folders(root)) {

            File file = new File(folder, name + "," + branch + "," + revision + "," + version);

            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    public List<String> getFolders() {

        List<String> names = new ArrayList<String>();

        for (File folder : folders(root)) {
            names.add(folder.getName());
        }
        return names;
    }

    /**
     * FOLDER/NAME,BRANCH,REVISION,VERSION of each object version whose file changed after since.
     */
    public static List<String> getEvents(String server, long since) {

        List<String> events = new ArrayList<String>();

        for (File folder : folders(new File(server))) {
            for (File file : folder.listFiles(file -> file.lastModified() > since)) {
                events.add(folder.getName() + "/" + file.getName());
            }
        }
        return events;
    }

    private static File[] folders(File root) {

        File[] folders = root.listFiles(File::isDirectory);

        if (null == folders) {
            return new File[0];
        }
        Arrays.sort(folders);
        return folders;
    }

    private File root;
}
